/*
 * An interaction that, when one character uses it on another, opens the HUD chest screen at the
 * user's location if a GUI manager exists, and returns 0. The remaining use overloads and fireCD
 * throw UnsupportedOperationException.
 */
package Interaction;

import Entity.Entity_2;
import Entity.GameCharacter;

import Main.Storage;

import Requests.ActionRequest;

public class Vault extends Interaction_2 {

    @Override
    public Byte use(GameCharacter pc, GameCharacter target) {
        // Without a GUI manager the call does nothing visible and still returns 0.
        if (Storage.getNiftyManager() != null) {
            Storage.getNiftyManager().hudScreenController.chest(pc.getLoc());
        }
        return 0;
    }

    @Override
    public <H> Byte use(H a, GameCharacter character) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void fireCD() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter pc, GameCharacter hauntedEntity, ActionRequest interactionR) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(Class<? extends Entity_2> entity, GameCharacter character) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
