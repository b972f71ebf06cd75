/*
 * Saved form of an equipment item. Its stuff and material choices are kept as enum names,
 * alongside rank, quality, durability, trade and arcanise flags, a unique name, and a stats map
 * written into the inherited value storage. The no-argument constructor leaves every field at its
 * default value; the full constructor sets them all.
 */
package Serialization;

import Skill.AbstractSkill;

import java.util.HashMap;

public class SavableStuff extends SavableItem {

    protected String stuffEnumName;
    protected String materialEnumName;
    protected String uniqueName;
    protected int rank;
    protected float qual, durability;

    public SavableStuff() {
    }

    public SavableStuff(String name, float wearLvl, String stuffEnumName, String materialEnumName, HashMap<String, Float> stats, int slotIndex, float qual, int rank, float durability, boolean canBeTraded, boolean canBeArcanised, String uniqueName) {
        super(name, wearLvl, slotIndex);
        this.canBeTraded = canBeTraded;
        this.canBeArcanised = canBeArcanised;
        this.qual = qual;
        this.rank = rank;
        this.durability = durability;
        this.stuffEnumName = stuffEnumName;
        this.materialEnumName = materialEnumName;
        this.uniqueName = uniqueName;

        // Stats are copied entry by entry through setValue, so later changes to the caller's map
        // do not reach this item.
        for (String statId : stats.keySet()) {
            setValue(statId, stats.get(statId));
        }
    }

    @Override
    public String printMe() {
        // Durability is truncated to an int for display, so 87.9 shows as 87; name, slotIndex and
        // userData come from the superclass.
        return "SavableStuff{"
                + "name=" + name
                + ", slotIndex=" + slotIndex
                + ", userData=" + userData
                + ", stuffEnumName=" + stuffEnumName
                + ", materialEnumName=" + materialEnumName
                + ", rank=" + rank
                + ", qual=" + qual
                + ", dura=" + (int) durability
                + '}';
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public float getQual() {
        return qual;
    }

    public void setQual(float qual) {
        this.qual = qual;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getStuffEnumName() {
        return stuffEnumName;
    }

    public void setStuffEnumName(String stuffEnumName) {
        this.stuffEnumName = stuffEnumName;
    }

    public String getMaterialEnumName() {
        return materialEnumName;
    }

    public void setMaterialEnumName(String materialEnumName) {
        this.materialEnumName = materialEnumName;
    }

    /**
     * Always returns null in this class.
     */
    public AbstractSkill getSkill() {
        return null;
    }

    public float getDurability() {
        return durability;
    }

    public void setDurability(float durability) {
        this.durability = durability;
    }
}
