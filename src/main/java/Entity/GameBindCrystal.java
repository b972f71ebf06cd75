package Entity;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;

/**
 * Crystal that binds the soul of the player who touches it to his current location.
 */
public class GameBindCrystal extends AbstractGameWorldObject {

    public GameBindCrystal(final AssetManager _assetManager) {
        super("BindCrystal", "BindCrystal/BindCrystal", _assetManager);
        // Each player binds for himself, so the interaction stays local.
        this.shared = false;
        this.objectClassId = (byte) ObjectClassId.BIND_CRYSTAL.ordinal();
    }

    @Override
    public void interactWith(final GameCharacter _gameCharacter) {
        // The cast takes only a Player; any other GameCharacter throws ClassCastException.
        super.interactWith(_gameCharacter);
        ((Player) _gameCharacter).copyLocForBind();
    }

    @Override
    public void createCapsuleGeometry() {
        // Box takes half extents: a pick box 1.6 wide, 3 high and 1.6 deep.
        yOffSet = 1.5F;
        selectBox = new Geometry(name, new Box(0.8F, yOffSet, 0.8F));
        selectBox.setMaterial(mat);
    }
}
