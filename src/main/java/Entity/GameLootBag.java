/*
 * Models a bag of given items that any player opens without a key and empties into their
 * inventory. interactWith opens and enables the bag, then pick polls items into the player until
 * the queue is empty or the inventory is full. Unlike a chest, a bag never generates items. Once
 * it is emptied, setEnabled(false) detaches the model from its parent, which removes the bag from
 * the scene.
 */
package Entity;

import Enum.KeyTypeEnum;

import Item.AbstractItem;

import Logger.LoggerManager;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

public class GameLootBag extends AbstractGameWorldOpenableObject {

    private final ConcurrentLinkedQueue<AbstractItem> itemList;

    public GameLootBag(final AssetManager _assetManager, final AbstractItem... _item) {
        // Default bag: mesh index 0 and no key type.
        this("Bag", "Bag/Bag", _assetManager, 0, null, false, _item);
    }

    public GameLootBag(final String _name, final String _path, final AssetManager _assetManager, final int _meshIdx, final KeyTypeEnum _typeEnum, final boolean _shared, final AbstractItem... _item) {
        super(_name, _path, _assetManager, _meshIdx, _typeEnum, _shared);
        // The bag is always unshared, whatever _shared value was passed to the base constructor.
        this.shared = false;

        this.itemList = new ConcurrentLinkedQueue<>();
        // Items are copied into a fresh concurrent queue in argument order, so pick hands them out
        // in that same order.
        this.itemList.addAll(Arrays.asList(_item));
        this.broken = false;
        this.objectClassId = (byte) ObjectClassId.BAG.ordinal();
    }

    @Override
    public void interactWith(final GameCharacter _gameCharacter) {
        final Player character = (Player) _gameCharacter;
        setOpen(true);
        super.interactWith(_gameCharacter);
        this.setEnabled(true);
        this.pick(character);
    }

    @Override
    public void forceInteract() {
        // Only sets the open flag; unlike the chest, no control interaction is triggered.
        if (!this.isOpen()) {
            this.setOpen(true);
        }
    }

    @Override
    public void createCapsuleGeometry() {
        final float sizeX = 0.125F;
        final float sizeY = 0.100F;
        final float sizeZ = 0.100F;

        yOffSet = sizeY;
        selectBox = new Geometry(name, new Box(sizeX, sizeY, sizeZ));
        selectBox.setMaterial(mat);
    }

    @Override
    public void createPhy() {
        //no physics
    }

    @Override
    public String toString() {
        return "GameLootBag [itemList=" + itemList + "]";
    }

    public void pick(final Player _creature) {
        if (itemList.isEmpty()) {
            // An empty bag returns at once and stays enabled.
            return;
        }

        while (!itemList.isEmpty()) {
            // With a full inventory, the remaining items stay in the bag for a later pick, and
            // nothing is recorded on the player.
            if (_creature.getItemManager().isFull()) {
                tl("Your inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            }

            final AbstractItem item = itemList.poll();
            _creature.getItemManager().add(item);
            tl("You found " + item.getDisplayName() + " !", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
        }
        this.setEnabled(false);
    }

    @Override
    public void setEnabled(final boolean _enable) {
        super.setEnabled(_enable);
        if (!_enable) {
            this.model.removeFromParent();
        }
    }

    @Override
    public String getName() {
        return "lootBag#" + getId();
    }

    public boolean isEmpty() {
        return this.getItemList().isEmpty();
    }

    public ConcurrentLinkedQueue<AbstractItem> getItemList() {
        return itemList;
    }
}
