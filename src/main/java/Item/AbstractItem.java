/*
 * Base for items. It holds a level, rank and quality, a map of named float stats, flags saying
 * which actions an item allows, and inventory and shortcut slot indices. Subclasses supply the
 * cost, short name, icon name and save form. Level-scaling helpers turn a user's level into a
 * coefficient between 0 and 1, and cut or round the scaled stat values for display.
 */
package Item;

import Enum.RankEnum;

import Interaction.Interaction_2;

import Serialization.SavableItem;

import com.jme3.math.FastMath;

import java.util.HashMap;

public abstract class AbstractItem extends Interaction_2 {

    protected int lvl;
    protected RankEnum rank;
    protected float qual;
    protected String uniqueName = null;
    protected boolean tradeLocked = false;
    protected boolean canBeStuffed = true;
    protected boolean canBeDroped = true;
    protected boolean canBeTraded = true;
    protected boolean canBeArcanised = true;
    protected boolean canBeSold = true;
    protected boolean canBeDestroyed = true;
    protected boolean uniqueItem;
    /**
     * Starts at -1 until a slot index is assigned; shortCutSlotIndex follows the same convention.
     */
    protected int slotIndex = -1;
    protected HashMap<String, Float> stats = new HashMap<>();
    protected int shortCutSlotIndex = -1;
    protected boolean locked;

    public AbstractItem() {
    }

    protected AbstractItem(String name, int lvl, RankEnum rank, float qual) {
        super();
        this.name = name;
        this.lvl = lvl;
        this.qual = qual;
        this.rank = rank;
    }

    public abstract int getCost(boolean realPrice);

    public abstract String getShortName();

    public abstract String getFormatedIcoName();

    public abstract SavableItem getSavableItem();

    public String getDisplayName() {
        // A unique name, when set, takes precedence over the base name.
        if (uniqueName != null) {
            return uniqueName;
        }
        return super.getName();
    }

    public int getSellPrice() {
        // The sell price is 8% of the non-real cost, truncated; for example, a cost of 250 sells
        // for 20.
        return (int) (getCost(false) * 0.08f);
    }

    public void setValue(String key, float value) {
        stats.put(key, value);
    }

    public float getValue(String key) {
        // A missing stat reads as 0 instead of null.
        if (stats.containsKey(key)) {
            return stats.get(key);
        }
        return 0;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public boolean isCanBeStuffed() {
        return canBeStuffed;
    }

    public void setCanBeStuffed(boolean canBeStuffed) {
        this.canBeStuffed = canBeStuffed;
    }

    public boolean isCanBeArcanised() {
        return canBeArcanised;
    }

    public void setCanBeArcanised(boolean canBeArcanised) {
        this.canBeArcanised = canBeArcanised;
    }

    public boolean isCanBeDroped() {
        return canBeDroped;
    }

    public void setCanBeDroped(boolean canBeDroped) {
        this.canBeDroped = canBeDroped;
    }

    public boolean isCanBeTraded() {
        return canBeTraded;
    }

    public void setCanBeTraded(boolean canBeTraded) {
        this.canBeTraded = canBeTraded;
    }

    public boolean isCanBeSold() {
        return canBeSold;
    }

    public void setCanBeSold(boolean canBeSold) {
        this.canBeSold = canBeSold;
    }

    public boolean isCanBeDestroyed() {
        return canBeDestroyed;
    }

    public void setCanBeDestroyed(boolean canBeDestroyed) {
        this.canBeDestroyed = canBeDestroyed;
    }

    public boolean isTradeLocked() {
        return tradeLocked;
    }

    public void setTradeLocked(boolean tradeLocked) {
        this.tradeLocked = tradeLocked;
    }

    public int getLvl() {
        return lvl;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public HashMap<String, Float> getStats() {
        return stats;
    }

    public void setStats(HashMap<String, Float> stats) {
        this.stats = stats;
    }

    public RankEnum getRank() {
        return rank;
    }

    public void setRank(RankEnum rank) {
        this.rank = rank;
    }

    public float getQual() {
        return qual;
    }

    public void setQual(float qual) {
        this.qual = qual;
    }

    public float getScaleLaddderLvl() {
        // Maps level to a 0–1 scale; level 45 gives 0.45.
        return (float) getLvl() / 100;
    }

    public float getHeritedCoef(int levelUser) {
        // Uses the item's level, or the user's level when it is lower, then clamps the result to
        // 0–1. For example, item level 60 with user 40 gives 0.4; with user 80 it gives 0.6; item
        // level 150 with user 200 is clamped to 1.
        float coef = getScaleLaddderLvl();

        if (levelUser < getLvl()) {
            coef = (float) levelUser / 100;
        }

        coef = FastMath.clamp(coef, 0f, 1f);
        return coef;
    }

    public float getCutValue(float value) {
        return getCutValue(value, 10f);
    }

    public float getCutValue(float value, float cutN) {
        // Truncates toward zero in steps of 1/cutN; with cutN 10, 12.37 becomes 12.3 and -1.25
        // becomes -1.2.
        return (int) (value * cutN) / cutN;
    }

    public int getRoundedValue(float value) {
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
        // Setting a unique name always marks the item as unique; clearing the name later does not
        // reset the flag.
        setUniqueItem(true);
    }

    public boolean isUniqueItem() {
        return uniqueItem;
    }

    public void setUniqueItem(boolean uniqueItem) {
        this.uniqueItem = uniqueItem;
    }

    public int getShortCutSlotIndex() {
        return shortCutSlotIndex;
    }

    public void setShortCutSlotIndex(int shortCutSlotIndex) {
        this.shortCutSlotIndex = shortCutSlotIndex;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
