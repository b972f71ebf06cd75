package Enum;

/**
 * Kind of interaction an effect has on its target; read by EffectDefinitionEnum.
 */
public enum InteractionEnum {
    I_NULL,
    I_DMG, //Damage
    I_SDMG, //Special
    I_HEAL,
    I_BUFF, //all type
    I_DEBUFF, //all type
    I_CC, //only crowd control
    I_REZ,
    I_DEAD,
    I_DEFENSE
}
