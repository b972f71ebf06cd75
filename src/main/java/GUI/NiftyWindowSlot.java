/*
 * Extends the window base with item slots keyed by integer index, and keeps each slot's icon,
 * halo, tooltip, lock overlay and usability flag in step with the item it holds. Slots are
 * registered while the layout is built. updateWindowAbstractItemSlot fills or empties one slot,
 * while resetLockedInvSlot and openAction sweep every registered slot. Equipment counts as usable
 * only when the saved player is eligible for its template list.
 */
package GUI;

import Item.AbstractItem;
import Item.QuestItem;
import Item.Stuff;

import Main.Storage;

import de.lessvoid.nifty.elements.render.ImageRenderer;

import java.util.HashMap;

public abstract class NiftyWindowSlot extends NiftyWindow {

    /**
     * Maps index to slot; registering the same index again replaces the earlier entry.
     */
    protected HashMap<Integer, NiftyBackedItem> slotList = new HashMap<>();

    public NiftyWindowSlot(String id, String x, String y) {
        super(id, x, y);
    }

    public NiftyWindowSlot(String id, String x, String y, String buttonX, String buttonY) {
        super(id, x, y, buttonX, buttonY);
    }

    public NiftyWindowSlot(String id, final String windowTitle, final String title, String extra, String x, String y) {
        super(id, windowTitle, title, extra, x, y);
    }

    public NiftyBackedItem registerBackedItem(NiftyBackedItem item, int index) {
        return registerBackedItem(item, index, -1, -1);
    }

    /**
     * -1 means keep the slot's own position. Example: registerBackedItem(item, 4, 120, -1) sets x
     * to "120" and leaves y unchanged.
     */
    public NiftyBackedItem registerBackedItem(NiftyBackedItem item, int index, int x, int y) {
        slotList.put(index, item);
        //override button position
        if (x != -1) {
            item.x("" + x);
        }
        if (y != -1) {
            item.y("" + y);
        }
        return item;
    }

    /**
     * hasItem picks the branch. With hasItem false, newItem is not read, and the slot gets the
     * empty icon, the base halo, an N/A tooltip, a hidden lock and a usable flag.
     */
    public void updateWindowAbstractItemSlot(NiftyBackedItem item, boolean hasItem, AbstractItem newItem) {
        if (!hasItem) {
            item.getImageElement().getRenderer(ImageRenderer.class).setImage(NiftyModule.emptySlot);
            item.getHaloElement().getRenderer(ImageRenderer.class).setImage(NiftyModule.nifty.createImage("/Interface/Hud/Item/ICO-halo_0.png", false));
            item.setBackedItem(null);
            updateToolTip(item.getImageElement(), "N/A");
            item.getLockedElement().hide();
            item.setNotUsable(false);
        } else {
            item.setBackedItem(newItem);
            item.getLockedElement().setVisible(newItem.isLocked());
            item.getImageElement().getRenderer(ImageRenderer.class).setImage(NiftyModule.getAbstractItemHudIco(newItem));
            // Quest items are tested first, so a quest item that is also unique still gets the
            // base halo. Other items pick a halo by rank, so a rank with ordinal 2 loads
            // ICO-halo_2.png.
            if (item.getAbstractItem() instanceof QuestItem) {
                item.getHaloElement().getRenderer(ImageRenderer.class).setImage(NiftyModule.nifty.createImage("/Interface/Hud/Item/ICO-halo_0.png", false));
            } else if (item.getAbstractItem().isUniqueItem()) {
                item.getHaloElement().getRenderer(ImageRenderer.class).setImage(NiftyModule.nifty.createImage("/Interface/Hud/Item/ICO-halo_unique.png", false));
            } else {
                item.getHaloElement().getRenderer(ImageRenderer.class)
                        .setImage(NiftyModule.nifty.createImage("/Interface/Hud/Item/ICO-halo_" + newItem.getRank().ordinal() + ".png", false));
            }
            // The tooltip text is built for the current player's level.
            updateToolTip(item.getImageElement(), newItem.printMe(Storage.getPlayer().getLvl()));
            // Only Stuff can be marked not usable, which happens when the player fails the
            // template check; any other item is usable.
            if (item.getAbstractItem() instanceof Stuff) {
                Stuff abstractItem = (Stuff) item.getAbstractItem();
                item.setNotUsable(!NiftyModule.savablePlayer.isTemplateElligible(abstractItem.getTemplateList()));
            } else {
                item.setNotUsable(false);
            }
        }
    }

    /**
     * Unlocks every held item, hides every lock overlay and recomputes usability, so no slot is
     * left showing a lock.
     */
    public void resetLockedInvSlot() {
        for (NiftyBackedItem item : slotList.values()) {
            item.getLockedElement().hide();
            if (item.getAbstractItem() != null) {
                item.getAbstractItem().setLocked(false);
                if (item.getAbstractItem() instanceof Stuff) {
                    Stuff abstractItem = (Stuff) item.getAbstractItem();
                    item.setNotUsable(!NiftyModule.savablePlayer.isTemplateElligible(abstractItem.getTemplateList()));
                } else {
                    item.setNotUsable(false);
                }
            } else {
                item.setNotUsable(false);
            }
        }
    }

    /**
     * Replaces the base openAction without calling it, so slot windows skip the default open
     * sound. Instead, each slot's lock overlay follows the slot's own isLocked flag and its
     * usability is recomputed.
     */
    @Override
    public void openAction() {
        for (NiftyBackedItem item : slotList.values()) {
            if (!item.isLocked()) {
                item.getLockedElement().setVisible(false);
            } else {
                item.getLockedElement().setVisible(true);
            }
            if (item.getAbstractItem() != null) {
                if (item.getAbstractItem() instanceof Stuff) {
                    Stuff abstractItem = (Stuff) item.getAbstractItem();
                    item.setNotUsable(!NiftyModule.savablePlayer.isTemplateElligible(abstractItem.getTemplateList()));
                } else {
                    item.setNotUsable(false);
                }
            } else {
                item.setNotUsable(false);
            }
        }
    }

    public HashMap<Integer, NiftyBackedItem> getSlotList() {
        return slotList;
    }

    public void setSlotList(HashMap<Integer, NiftyBackedItem> slotList) {
        this.slotList = slotList;
    }

    /**
     * Returns null for an index that was never registered.
     */
    public NiftyBackedItem getNiftyBackedItem(int index) {
        return slotList.get(index);
    }

}
