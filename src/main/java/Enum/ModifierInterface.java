/*
 * Gives modifier implementers a single float value to report.
 */
package Enum;

public interface ModifierInterface {
    float getValue();
}
