/*
 * Carries one inventory change to NiftyInventory.update. The first constructor describes a slot
 * change, an item plus a display flag; the second names a single stat to refresh. The receiver
 * checks the item first, so an event that has an item never refreshes e.
 */
package GUI;

import Enum.ObjectStateEnum;

import Item.AbstractItem;

/**
 * event sent to the inventory to update a slot or a stat
 */

public class NiftyInventoryUpdateEvent {
    AbstractItem item;
    boolean toBeDisplayed;
    ObjectStateEnum e;

    public NiftyInventoryUpdateEvent(AbstractItem item, boolean toBeDisplayed) {
        this.item = item;
        this.toBeDisplayed = toBeDisplayed;
    }

    public NiftyInventoryUpdateEvent(ObjectStateEnum e) {
        this.e = e;
    }

    @Override
    public String toString() {
        // Prints only the item and the display flag; e is left out.
        return "NiftyInventorySlotUpdateEvent{" +
                "item=" + (item != null ? item.printMe() : null) +
                ", toBeDisplayed=" + toBeDisplayed +
                '}';
    }

    public AbstractItem getItem() {
        return item;
    }

    public void setItem(AbstractItem item) {
        this.item = item;
    }

    public boolean isToBeDisplayed() {
        return toBeDisplayed;
    }

    public void setToBeDisplayed(boolean toBeDisplayed) {
        this.toBeDisplayed = toBeDisplayed;
    }

    public ObjectStateEnum getE() {
        return e;
    }

    public void setE(ObjectStateEnum e) {
        this.e = e;
    }
}
