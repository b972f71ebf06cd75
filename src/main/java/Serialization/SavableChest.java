/*
 * Inventory snapshot of a chest that also records its gold.
 */
package Serialization;

import Item.AbstractItem;

import Manager.ChestManager;

public class SavableChest extends SavableInventory{

	private int gold;

    public SavableChest(){}
    
    public SavableChest(ChestManager manager){
        // Sets the slot count to the current item count, so every item fits: five items give five
        // slots and all five are added.
        this("MyChest",manager.getItemList().size(),manager.getGold());
        
        for( AbstractItem item : manager.getItemList().values() ){
            this.addItem(item.getSavableItem());
        }        
    }
    
	public SavableChest(String name, int nbSlot, int gold) {
        super(name,nbSlot);
		this.gold = gold;
	}

    @Override
    public String toString() {
        return super.toString()+" SavableChest{" + "gold=" + gold + '}';
    }

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}
}
