/*
 * Names four template role categories as plain constants without fields.
 */
package Enum;

public enum TemplateTypeEnum {

    TANK,
    HEAL,
    DPS_RANGED,
    DPS_CAC;
}
