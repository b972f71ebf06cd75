/*
 * Represents a door whose state is shared between players. Every interaction forces it open
 * through the base class without checking keys, and clients attach an opening sound to it.
 */
package Entity;

import Enum.KeyTypeEnum;

import Main.Storage;

import Manager.GameManager;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;

public class GameDoor extends AbstractGameWorldOpenableObject {

    public GameDoor(final String _name, final String _path, final AssetManager _assetManager, final int _meshIdx, final KeyTypeEnum _typeEnum) {
        super(_name, _path, _assetManager, _meshIdx, _typeEnum, true);
        this.shared = true;
        this.objectClassId = (byte) ObjectClassId.DOOR.ordinal();

        if (GameManager.isClient) {
            customControl.setAudio(Storage.getSoundsManager().getRegSound("Herse_open").clone());
            model.attachChild(customControl.getAudio());
        }
    }

    public GameDoor(final AssetManager _assetManager) {
        this("Herse", "Herse/Herse", _assetManager, 0, KeyTypeEnum.COMMON);
    }

    @Override
    public void interactWith(final GameCharacter _gameCharacter) {
        // The character is ignored; interacting always forces the interaction with the flag set to
        // true.
        forceInteract(true);
    }

    @Override
    public void forceInteract(boolean _flag) {
        super.forceInteract(_flag);
        // After the base interaction runs, the mesh is renamed with an "_FX" suffix.
        meshModel.setName(name + "_FX");
    }

    @Override
    public void createCapsuleGeometry() {
        yOffSet = 3.7F;
        // The box half extents are 1.8 wide, 3.7 high and 0.3 deep, and the offset equals the half
        // height.
        selectBox = new Geometry(name, new Box(1.8F, yOffSet, 0.3F));
        selectBox.setMaterial(mat);
    }
}
