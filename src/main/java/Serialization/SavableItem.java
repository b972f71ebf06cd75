/*
 * Savable game object for an item that adds a slot index and six permission flags, canBeStuffed,
 * canBeDroped, canBeTraded, canBeArcanised, canBeSold and canBeDestroyed. All six flags start
 * true. printMe lists the name, slot and user data but none of the flags.
 */
package Serialization;

/**
 * Use to create a savable Item
 */
public class SavableItem extends SavableGameObject{

	protected int slotIndex;
	protected boolean canBeStuffed = true;
	protected boolean canBeDroped = true;
	protected boolean canBeTraded = true;
        protected boolean canBeArcanised=true;
	protected boolean canBeSold = true;
	protected boolean canBeDestroyed = true;

	/**
	 * Leaves the name null and sets no level entry in userData.
	 */
	public SavableItem() {
	}

	public SavableItem(String name, float lvl, int slotIndex) {
            
            super(name,lvl);
            
            this.slotIndex = slotIndex;

            // Sets five flags to true, which they already hold; canBeArcanised is not touched here
            // and keeps its initial true.
            this.canBeDestroyed = true;
            this.canBeDroped = true;
            this.canBeSold = true;
            this.canBeStuffed = true;
            this.canBeTraded = true;
	}
	
    public SavableItem(String name) {
        // Uses level 1 and slot 0.
        this(name, 1, 0);
    }
    
    @Override
    public String printMe() {
        return "name=" + name + ", slotIndex=" + slotIndex + ", userData=" + userData;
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

    public boolean isCanBeArcanised() {
        return canBeArcanised;
    }

    public void setCanBeArcanised(boolean canBeArcanised) {
        this.canBeArcanised = canBeArcanised;
    }
}
