/*
 * A shared book: a character's interaction plays the base interact animation with its sound, then
 * hands the book and the character to the Interaction given at construction.
 */
package Entity;

import Interaction.Interaction_2;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;

/**
 * Shared book whose text is given by its Interaction (an ActionDialog).
 */
public class GameBook extends AbstractGameWorldObject {

    public GameBook(final AssetManager _assetManager, final Interaction_2 _interaction) {
        super("Book", "Book/Book", _assetManager);
        // Shared, so the book's state goes through the server to all players.
        this.shared = true;
        this.interaction = _interaction;
        this.objectClassId = (byte) ObjectClassId.BOOK.ordinal();
    }

    @Override
    public void interactWith(final GameCharacter _gameCharacter) {
        super.interactWith(_gameCharacter);
        interaction.use(this, _gameCharacter);
    }

    @Override
    public void createCapsuleGeometry() {
        // A jME Box takes half extents, so this box is 1.2 by 1 by 1.2; createPhy lifts it by
        // yOffSet, so its bottom sits at the mesh origin.
        yOffSet = 0.5F;
        selectBox = new Geometry(name, new Box(0.6F, yOffSet, 0.6F));
        selectBox.setMaterial(mat);
    }
}
