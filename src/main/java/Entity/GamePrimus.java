/*
 * World object the player can interact with but not fight. It loads a scaled model, gives itself a
 * box selection shape, and opens a fixed action dialog when used.
 */
package Entity;

import Enum.ActionDialogEnum;

import Interaction.ActionDialog;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;

/**
 * An object that can be interacted with without being combat-able object
 */
public class GamePrimus extends AbstractGameWorldObject {

    public GamePrimus(String name,String modelPath ,AssetManager manager) {
        super(name,modelPath , manager);
        // Applied after the parent constructor has loaded the model.
        model.scale(0.8f);
        objectClassId = (byte) ObjectClassId.PRIMUS.ordinal();
        interaction = new ActionDialog(ActionDialogEnum.Primus_Tomb);
    }

    public GamePrimus(AssetManager manager) {
        this("Primus","Primus/Primus", manager);
    }

    @Override
    public void createCapsuleGeometry() {
        yOffSet = 1.5f;
        // Box takes half-extents, so the selection box measures 3.6 by 4 by 7.
        selectBox = new Geometry(name, new Box(1.8f, 2, 3.5f));
        selectBox.setMaterial(mat);
    }

    @Override
    public void interactWith(GameCharacter character) {
        super.interactWith(character);
        // The parent's handling runs first, then the dialog opens for this character.
        interaction.use(this, character);
    }

    @Override
    public void forceInteract(boolean force) {
    }
}
