/*
 * Three state keys for ObjectStateUser, every one with a null default value.
 */
package Enum;

import CustomListener.ObjectStateUser;

public enum ModifierStateEnum implements ObjectStateUser {
    SPE,
    COEF,
    ACTIVE,
    ;


    @Override
    public Object getDefaultValue() {
        return null;
    }
}
