/*
 * Named range tiers held as float values for ModifierInterface, with INFINITE as -1 and NONE as 0.
 */
package Enum;

public enum RangeEnum implements ModifierInterface {
    INFINITE(-1),
    NONE(0),
    VSHORT(5),
    SHORT(20),
    MEDIUM(32),
    LONG(44),
    VLONG(56),
    EXTREM(68),
    ;

    private final float value;

    RangeEnum(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }


}
