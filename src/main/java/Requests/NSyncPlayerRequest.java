/*
 * Movement sync message for players: applyData turns the sent animation index into a speed factor
 * and a looping animation, applies run speed and celerity on the client only, sets the view
 * direction, steers the move control toward the synced location and copies the mezzed flag.
 */
package Requests;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;

import Manager.GameManager;

import com.jme3.animation.LoopMode;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class NSyncPlayerRequest extends NSyncRequest {

    private NVector3f walkDirection = new NVector3f();

    public NSyncPlayerRequest() {
    }

    /**
     * set is final, so this call cannot reach a subclass override before the subclass is
     * constructed.
     */
    public NSyncPlayerRequest(GameCharacter character) {
        set(character);
    }

    @Override
    public final void set(GameCharacter character) {
        super.set(character);
        walkDirection = new NVector3f(character.getWalkDirection(), NVector3f.DIR_ACCURACY);
    }

    public Vector3f getWalkDirection() {
        return walkDirection.toVector3f(NVector3f.DIR_ACCURACY);
    }

    public void setWalkDirection(Vector3f walkDirection) {
        this.walkDirection.set(walkDirection, NVector3f.DIR_ACCURACY);
    }

    @Override
    public String toString() {
        return "NSyncPlayerRequest{" + "id=" + id + ", viewDirection=" + view + ", walkDirection=" + walkDirection + ", location=" + location + '}';
    }

    @Override
    public void applyData(GameCharacter character) {
        //speed
        String moveAnim = "";
        // An index outside the character's move-animation list leaves the name empty, which gives
        // full speed and plays no animation.
        if (info >= 0 && info < character.getCustomAnimControl().getMoveAnimList().size()) {
            moveAnim = (String) character.getCustomAnimControl().getMoveAnimList().get(info);
        }
        // Speed factor by name: any name containing "strafe" gives 0.66, exactly "back" in any
        // case gives 0.33, all others 1.
        float f = 1;
        if (moveAnim.contains("strafe")) {
            f = 0.66f;
        } else if (moveAnim.equalsIgnoreCase("back")) {
            f = 0.33f;
        }
        character.setMoveSpeedModif(f);
        // Only the client takes the sent run speed and celerity, refreshing the move animation
        // speed right after the run speed changes.
        if (GameManager.isClient) {
            character.setValue(ObjectStateEnum.RUNSPEED, getRunSpeed());
            character.getCustomAnimControl().updateMoveAnimChannelSpeed();
            character.setValue(ObjectStateEnum.CELERITY, getCelerity());
        }
        //view
        character.setViewDirection(getViewDirection());
        //walk
        if (character.isAlive()) {
            character.getMoveControl().setEnabled(true);
        }
        // The target location is set even for dead characters; only enabling the move control
        // depends on being alive.
        character.getMoveControl().setTargetLoc(getLocation());
        // Plays the move animation as a loop with a 0.3 blend, and only when the animation control
        // reports itself free.
        if(!moveAnim.equalsIgnoreCase("") && character.getCustomAnimControl().getMoveAnimList().contains(moveAnim) && character.getCustomAnimControl().isAnimFree()){
            character.getCustomAnimControl().doAnim(moveAnim, LoopMode.Loop, 0.3f, 0);
        }              
        character.setMezzed(mezzed);
    }

}
