/*
 * Lists equipment slots, each with a maximum power coefficient, the item class it accepts and the
 * slot indices it covers. The ten single slots use indices 0 to 9. RING and AMBIDEXTRY each cover
 * two of those indices, pairing the right and left positions.
 */
package Enum;

import Item.Armor;
import Item.Weapon;

public enum SlotEnum {

    HEAD(1f, Armor.class, new int[]{0}),
    ARMOR(1f, Armor.class, new int[]{1}),
    BOOTS(1f, Armor.class, new int[]{2}),
    RRING(1f, Armor.class, new int[]{3}),
    RHAND(1f, Weapon.class, new int[]{4}),
    NECKLACE(1f, Armor.class, new int[]{5}),
    SHOULDERS(1f,  Armor.class, new int[]{6}),
    GLOVES(1f, Armor.class, new int[]{7}),
    LRING(1f, Armor.class, new int[]{8}),
    LHAND(1f, Weapon.class, new int[]{9}),
    /**
     * Covers index 3 (RRING) and index 8 (LRING). AMBIDEXTRY likewise covers 4 (RHAND) and 9
     * (LHAND).
     */
    RING(1f, Armor.class, new int[]{3,8}),
    AMBIDEXTRY(1f, Weapon.class, new int[]{4,9});
    private final float maxPowerCoef;
    private final Class stuffInstanceClass;
    private final int[] id;

    private SlotEnum(float maxPowerCoef, Class stuffInstanceClass, int[] id) {
        this.maxPowerCoef = maxPowerCoef;
        this.stuffInstanceClass = stuffInstanceClass;
        this.id = id;
    }

    /**
     * Returns 10, the number of distinct indices from 0 to 9, not values().length, which is 12.
     */
    public static int getNbSlot() {
        return 10;
    }

    public float getMaxPowerCoef() {
        return maxPowerCoef;
    }

    public Class getStuffInstanceClass() {
        return stuffInstanceClass;
    }

    /**
     * Returns the constant's own array, so any change a caller makes is seen by every later
     * caller.
     */
    public int[] getId() {
        return id;
    }

    /**
     * True for RHAND, LHAND and AMBIDEXTRY, which are exactly the constants whose item class is
     * Weapon.
     */
    public boolean isWeapon() {
        return equals(AMBIDEXTRY) || equals(LHAND) || equals(RHAND);
    }
}
