/*
 * Savable list of items with a fixed slot count. addItem enforces the limit by dropping any extra
 * item and printing a notice instead of failing. It can be built from an inventory manager, or
 * empty with a given or default size of 34 slots.
 */
package Serialization;

import Item.AbstractItem;

import Manager.InventoryManager;

import java.util.ArrayList;

/**
 * Use to create a savable Inventory
 */
public class SavableInventory extends SavableEntity{

	private int nbSlot;
	/**
	 * Inventory array
	 */
	private ArrayList<SavableItem> inventory;


	/**
	 * Leaves the list null until setInventory or deserialization supplies one.
	 */
	public SavableInventory() {

	}

	public SavableInventory(InventoryManager manager){
            // A manager with more than 34 items loses the rest, and the iteration order of its
            // values decides which items are kept.
            this("inventory",34);

            for( AbstractItem item : manager.getItemList().values() ){
                this.addItem(item.getSavableItem());
            }
	}

	public SavableInventory(String name, int nbSlot) {
            super(name);
            // Sets only the initial capacity, so the list starts empty.
            this.inventory = new ArrayList<SavableItem>(nbSlot);
            this.nbSlot = nbSlot;
	}

    public SavableInventory(String name) {
        this(name,34);
    }

	/**
	 * Add an item to the inventory
	 */
	public final void addItem(SavableItem item) {

		// With 34 slots, the first 34 items are kept and the 35th is refused.
		if (inventory.size() < nbSlot) {
			inventory.add(item);
		}else {
                    tl("Inventory is full !");
                }
	}
        
    public void clearInventory(){
        inventory.clear();
    }
    
    @Override
    public String printMe() {

        String result = "printMe() : inventory" + System.lineSeparator();

            for( SavableItem item : inventory ){
                result+=item.printMe()+System.lineSeparator();
            }

        return result;
    }

    @Override
    public String toString() {
        return "Inventory [name=" + name + ", itemList=" + inventory + "]";
    }

    public ArrayList<SavableItem> getInventory() {
        return inventory;
    }

    public void setInventory(ArrayList<SavableItem> inventory) {
        this.inventory = inventory;
    }

    public int getNbSlot() {
        return nbSlot;
    }
}
