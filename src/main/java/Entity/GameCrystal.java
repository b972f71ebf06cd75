/*
 * Represents a crystal world object whose interaction behaviour is delegated to an Interaction_2
 * instance, by default the one supplied by the Crystal NPC entry.
 */
package Entity;

import Enum.NpcEnum;

import Interaction.Interaction_2;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Cylinder;

public class GameCrystal extends AbstractGameWorldObject {

    public GameCrystal(final String _name, final String _path, final AssetManager _assetManager, final Interaction_2 _interaction) {
        super(_name, _path, _assetManager);

        this.interaction = _interaction;
        this.objectClassId = (byte) ObjectClassId.CRYSTAL.ordinal();
    }

    public GameCrystal(final AssetManager _assetManager, final Interaction_2 _interaction) {
        this("Crystal", "Crystal/Crystal", _assetManager, _interaction);
    }

    public GameCrystal(final AssetManager _assetManager) {
        this("Crystal", "Crystal/Crystal", _assetManager, NpcEnum.Crystal.getIntertaction());
    }

    @Override
    public void interactWith(final GameCharacter _gameCharacter) {
        // The base interaction runs first, then the stored interaction is used with this crystal
        // and the character.
        super.interactWith(_gameCharacter);

        interaction.use(this, _gameCharacter);
    }

    @Override
    public void forceInteract(boolean _flag) {
        //Need nothing.
    }

    @Override
    public void createCapsuleGeometry() {
        yOffSet = 11.0F;
        // Selection cylinder with 16 axis samples and 16 radial samples, radius 4 and height 30;
        // the offset of 11 is set independently of that height.
        selectBox = new Geometry(name, new Cylinder(16, 16, 4.0F, 30.0F));
        selectBox.setMaterial(mat);
    }
}
