package Entity;

import Enum.KeyTypeEnum;

import com.jme3.asset.AssetManager;

import java.util.logging.Level;

/**
 * World object that opens once (chest, rack, door, loot bag), possibly with a key of its type.
 */
public abstract class AbstractGameWorldOpenableObject extends AbstractGameWorldObject {

    protected boolean open = false;
    protected boolean broken = false;
    protected KeyTypeEnum typeEnum; // null : no key type
    protected int keySerial; // key type ordinal, as GameKey and RessourceManager count it; 0 without a key type

    /**
     * meshIdx is not read : the path already names the mesh of the type.
     */
    public AbstractGameWorldOpenableObject(String name, String path, AssetManager assetManager, int meshIdx, KeyTypeEnum typeEnum, boolean shared) {
        super(name, path, assetManager);
        this.typeEnum = typeEnum;
        // Set once from the type; changing typeEnum later does not update it.
        this.keySerial = typeEnum == null ? 0 : typeEnum.ordinal();
        this.shared = shared;
    }

    /**
     * Opens with no character and plays the opening animation, with its sound if playFx. A shared
     * object (a door) stops blocking once open, as createGWO gives an open door no physics.
     */
    @Override
    public void forceInteract(boolean playFx) {
        // The object is marked open before its animation is started.
        setOpen(true);
        customControl.interact(playFx);
        // Nulling the capsule makes a second call skip the removal, so the physics space never
        // gets the same capsule removed twice.
        if (shared && capsule != null) {
            space.remove(capsule);
            capsule = null;
        }
        tl("forceInteract() : " + getLogName() + " opened", Level.FINEST);
    }

    /**
     * Opens with no character and no sound.
     */
    public void forceInteract() {
        forceInteract(false);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isBroken() {
        return broken;
    }

    public boolean isNeedKey() {
        // A null type never needs a key.
        return typeEnum != null && typeEnum.isNeedKey();
    }

    public int getKeySerial() {
        return keySerial;
    }
}
