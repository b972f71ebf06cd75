/*
 * Opens the black market screen of the HUD, placed at the caller's location, when the
 * two-character use overload is called. The target is not read, and 0 is returned whether or not a
 * GUI exists.
 */
package Interaction;

import Entity.Entity_2;
import Entity.GameCharacter;

import Main.Storage;

import Requests.ActionRequest;

public class BlackMarket_2 extends Interaction_2 {

    @Override
    public Byte use(GameCharacter caller, GameCharacter target) {
        
        // With no Nifty manager nothing is shown and nothing is logged.
        if (Storage.getNiftyManager() != null) {
            Storage.getNiftyManager().hudScreenController.blackMarket(caller.getLoc());
        }
        return 0;
        
    }

    @Override
    public void fireCD() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter caller, GameCharacter target, ActionRequest ro) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(Class<? extends Entity_2> targetClass, GameCharacter caller) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <H> Byte use(H target, GameCharacter caller) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
