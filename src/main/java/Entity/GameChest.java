/*
 * Models a lootable chest or weapon rack whose contents are generated lazily and moved into a
 * player's inventory. Interaction goes through interactWith, which opens the chest (consuming a
 * matching key when one is needed), then pick, which fills the queue through generate if it is
 * empty and polls items into the player until the queue is empty or the inventory is full. The
 * item queue, the open flag and the enabled state are shared between these steps: an open chest
 * stays enabled only while items remain, and setEnabled also toggles the control and the particle
 * emitter. Whether the object counts as a rack is decided once from its name, and that choice
 * drives the box size, the item kind and the item count.
 */
package Entity;

import CustomListener.CustomStateEvent;
import CustomListener.ObservableObject;

import Enum.KeyTypeEnum;
import Enum.QuestEventEnum;
import Enum.QuestItemEnum;
import Enum.StuffEnum;

import Item.AbstractItem;
import Item.QuestItem;

import Logger.LoggerManager;

import Main.Storage;

import Manager.AbstractItemManager;
import Manager.GameManager;

import com.jme3.asset.AssetManager;
import com.jme3.effect.ParticleEmitter;
import com.jme3.math.FastMath;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

public final class GameChest extends AbstractGameWorldOpenableObject {

    /**
     * Items still inside, polled one at a time by pick; chests built as broken by the
     * single-AssetManager constructor get null here.
     */
    private final ConcurrentLinkedQueue<AbstractItem> itemList;
    private ParticleEmitter emitter;
    /**
     * When set, generate puts the single quest item for questItemEnum in the queue instead of
     * random loot.
     */
    private boolean containsArtefact;
    private QuestItemEnum questItemEnum;
    private QuestEventEnum questEventEnum;

    public GameChest(final String _name, final String _path, final AssetManager _assetManager, final int _meshIdx, final KeyTypeEnum _typeEnum, final ConcurrentLinkedQueue<AbstractItem> _itemList, final boolean _broken) {
        super(_name, _path, _assetManager, _meshIdx, _typeEnum, false);
        this.shared = false;
        this.itemList = _itemList;
        this.broken = _broken;

        //--------chest--------//
        if (_name.contains("Rack")) {
            // A name containing "Rack" makes this a rack: it gets a fixed larger box, one weapon
            // per generation, and no key check when opened.
            this.objectClassId = (byte) ObjectClassId.RACK.ordinal();
        } else {
            this.objectClassId = (byte) ObjectClassId.CHEST.ordinal();
        }

        // A broken chest starts open and disabled, so interactWith takes the open branch and does
        // nothing while it stays disabled; it gets no opening sound or observable.
        if (_broken) {
            open = true;
            this.setEnabled(false);
        } else {
            // Only clients attach the cloned opening sound to the model and create the observable.
            if (GameManager.isClient) {
                customControl.setAudio(Storage.getSoundsManager().getRegSound("Chest_open").clone());
                this.model.attachChild(customControl.getAudio());
                this.observable = new ObservableObject(_name);
            }
        }
    }

    public GameChest(final String _name, final AssetManager _assetManager, final int _meshIdx, final KeyTypeEnum _typeEnum) {
        this(_name, "Chest/Chest_" + _typeEnum.name(), _assetManager, _meshIdx, _typeEnum, new ConcurrentLinkedQueue<AbstractItem>(), false);
    }

    public GameChest(final String _name, final AssetManager _assetManager, final KeyTypeEnum _typeEnum) {
        this(_name, "Chest/Chest_" + _typeEnum.name(), _assetManager, _typeEnum.ordinal(), _typeEnum, new ConcurrentLinkedQueue<AbstractItem>(), false);
    }

    public GameChest(final String _name, final AssetManager _assetManager) {
        // Picks a uniformly random key type: the floor of random times the type count gives an
        // index from 0 to count minus one, for example 0 to 2 with three types.
        this(_name, _assetManager, KeyTypeEnum.values()[(int) Math.floor(Math.random() * KeyTypeEnum.values().length)]);
    }

    public GameChest(final AssetManager _assetManager) {
        // Broken crate: its name is numbered by the instance counter, it uses mesh index 0 and the
        // common type, and it has no item queue.
        this("broken_chest " + nbInstance, "Crate/Crate", _assetManager, 0, KeyTypeEnum.COMMON, null, true);
    }

    public GameChest(final AssetManager _assetManager, final KeyTypeEnum _typeEnum) {
        this(_typeEnum.name() + " chest " + nbInstance, "Chest/Chest_" + _typeEnum.name(), _assetManager, _typeEnum.ordinal(), _typeEnum, new ConcurrentLinkedQueue<AbstractItem>(), false);
    }

    /**
     * Notify events.
     */
    @Override
    public <T> void notifyEventObserver(final CustomStateEvent<T> _evt) {
        // Forwards every event to the quest item enum, so questItemEnum must be set before any
        // event arrives.
        this.questItemEnum.fireEventNotify(_evt);
    }

    @Override
    public void interactWith(final GameCharacter _gameCharacter) {
        // Only players can open chests, because the cast requires a Player.
        final Player character = (Player) _gameCharacter;
        // An already open chest only hands out its remaining loot, and only while it is still
        // enabled, that is, not yet emptied.
        if (isOpen()) {
            // is open
            if (isEnabled()) {
                this.pick(character);
            }
        } else {
            // not open
            if (isNeedKey() && !name.contains("Rack")) {
                // The open state becomes the result of consuming a key with this chest's serial,
                // so without a matching key the chest stays closed.
                setOpen(character.getRessource().consumeKey(getKeySerial()));
                if (isOpen()) {
                    // has key
                    super.interactWith(_gameCharacter);
                    // Enabling must come before pick, because pick disables the chest once it is
                    // emptied; reversing the two would leave an empty chest enabled.
                    this.setEnabled(true);
                    this.pick(character);
                } else {
                    //no key
                    tl("You need a key to open this treasure chest !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                }

            } else {
                //open
                setOpen(true);
                super.interactWith(_gameCharacter);
                this.setEnabled(true);
                this.pick(character);
            }
        }
    }

    @Override
    public void forceInteract() {
        // Only a closed chest is opened and has its control played, so repeated calls do nothing.
        if (!this.isOpen()) {
            this.setOpen(true);
            customControl.interact(false);
        }
    }

    @Override
    public void createCapsuleGeometry() {
        float sizeX = 0.0F;
        float sizeY = 0.0F;
        float sizeZ = 0.0F;

        // Half extents of the selection box: racks and key type ordinal 2 get 1.0 x 0.8 x 0.8,
        // ordinals 0 and 1 get smaller boxes, and any other ordinal leaves all three sizes at
        // zero.
        if (name.contains("Rack")) {
            sizeX = 1.0F;
            sizeY = 0.8F;
            sizeZ = 0.8F;
        } else {
            switch (typeEnum.ordinal()) {
                case 0 -> {
                    sizeX = 0.5F;
                    sizeY = 0.4F;
                    sizeZ = 0.4F;
                }
                case 1 -> {
                    sizeX = 0.75F;
                    sizeY = 0.6F;
                    sizeZ = 0.6F;
                }
                case 2 -> {
                    sizeX = 1.0F;
                    sizeY = 0.8F;
                    sizeZ = 0.8F;
                }
                default -> {
                }
            }
        }

        // The vertical offset is the box's half height, for example 0.6 for ordinal 1, whose full
        // box is 1.5 x 1.2 x 1.2.
        yOffSet = sizeY;
        selectBox = new Geometry(name, new Box(sizeX, sizeY, sizeZ));
        selectBox.setMaterial(mat);
    }

    @Override
    public void createPhy() {
        super.createPhy();
        // Divides each axis by the mesh's local scale, so a mesh scaled 2 on x gives the box an x
        // factor of 0.5.
        selectBox.scale(1.0F / meshModel.getLocalScale().x, 1.0F / meshModel.getLocalScale().y, 1.0F / meshModel.getLocalScale().z);
    }

    @Override
    public String toString() {
        return "LootableChest [id=" + gameId + ", open=" + open + ", typeEnum=" + typeEnum + ", keySerial=" + keySerial + ", itemList=" + itemList + "]";
    }

    public final void generate(final int playerLevel, final int itemNb) {
        AbstractItem item;
        int instanceTier;

        // An artefact chest gets exactly one quest item, whatever itemNb is.
        if (isContainsArtefact()) {
            itemList.add(new QuestItem(questItemEnum));

        } else {
            // The loot tier comes from the chest's height in the world.
            instanceTier = GameManager.getInstanceTierFromY(getLoc().y);

            for (int i = 0; i < itemNb; i++) {
                if (objectClassId == (byte) ObjectClassId.RACK.ordinal()) {

                    // Racks yield one random weapon per slot. The lower level bound is raised by 3
                    // per type step, so a tier minimum of 10 with ordinal 1 gives a range from 16
                    // to the tier maximum.
                    item = AbstractItemManager.genWeapon(StuffEnum.getRandomWeapon(), null, typeEnum.ordinal(),
                            (FastMath.nextRandomInt(
                                    (int) GameManager.getMinLvl(instanceTier, GameManager.GAME_DIFFICULTY) + 3 * (typeEnum.ordinal() + 1),
                                    (int) GameManager.getMaxLvl(instanceTier, GameManager.GAME_DIFFICULTY))));

                } else {
                    // Other chests get general loot with the same level range, and the type
                    // ordinal is passed along as well.
                    item = AbstractItemManager.genLoot(null, typeEnum.ordinal(),
                            (FastMath.nextRandomInt(
                                    (int) GameManager.getMinLvl(instanceTier, GameManager.GAME_DIFFICULTY) + 3 * (typeEnum.ordinal() + 1),
                                    (int) GameManager.getMaxLvl(instanceTier, GameManager.GAME_DIFFICULTY))));
                }
                itemList.add(item);
            }
        }
    }

    public void pick(final Player _creature) {
        // An empty queue is regenerated on every pick, so an enabled chest with no items produces
        // a fresh batch of getObjectCount items.
        if (itemList.isEmpty()) {
            this.generate(_creature.getLvl(), getObjectCount());
        }

        while (!itemList.isEmpty()) {
            if (_creature.getItemManager().isFull()) {
                // Records the remaining count under this chest's id and returns with the chest
                // still enabled, so a later interaction resumes picking.
                _creature.getOpenedChest().put(getId(), itemList.size());
                tl("Your inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            }

            final AbstractItem item = itemList.poll();
            _creature.getItemManager().add(item);
            // The map is updated after each item, so its value ends at 0 once the chest is
            // emptied.
            _creature.getOpenedChest().put(getId(), itemList.size());

            tl("You found " + item.getDisplayName() + " !", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
        }
        // Reached only when every item has been taken; disabling makes later interactions on the
        // open chest do nothing.
        this.setEnabled(false);
    }

    public QuestItemEnum getQuestItemEnum() {
        return questItemEnum;
    }

    public void setQuestItemEnum(QuestItemEnum questItemEnum) {
        this.questItemEnum = questItemEnum;
    }

    public QuestEventEnum getQuestEventEnum() {
        return questEventEnum;
    }

    public void setQuestEventEnum(QuestEventEnum questEventEnum) {
        this.questEventEnum = questEventEnum;
    }

    public boolean isContainsArtefact() {
        return containsArtefact;
    }

    public void setContainsArtefact(boolean containsArtefact) {
        this.containsArtefact = containsArtefact;
    }

    @Override
    public void setEnabled(final boolean _enable) {
        // Beyond the base state, the control and any emitter follow the flag. The emitter is
        // detached when disabled and reattached under the mesh's "Emitter" child when enabled, so
        // that child must be a Node.
        super.setEnabled(_enable);

        customControl.setEnabled(_enable);
        if (emitter != null) {
            emitter.setEnabled(_enable);
            if (!_enable) {
                this.emitter.removeFromParent();
            } else {
                ((Node) meshModel.getChild("Emitter")).attachChild(emitter);
            }
        }
    }

    @Override
    public String getName() {
        // The display name is built from the key type and the id, ignoring the name given to the
        // constructor.
        return typeEnum.name() + "_Chest#" + getId();
    }

    public boolean isEmpty() {
        return this.getItemList().isEmpty();
    }

    public final int getObjectCount() {
        // Racks always generate one item; chests take the count defined by their key type.
        if (objectClassId == ObjectClassId.RACK.ordinal()) {
            return 1;
        } else {
            return typeEnum.getObjectCount();
        }
    }

    public ConcurrentLinkedQueue<AbstractItem> getItemList() {
        return itemList;
    }
}
