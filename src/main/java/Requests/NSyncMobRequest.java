/*
 * Movement sync message for mobs: on top of the shared location, view and speed fields it carries
 * the walk direction, and applyData moves a character to match.
 */
package Requests;

import Entity.GameCharacter;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class NSyncMobRequest extends NSyncRequest {

    private NVector3f walkDirection = new NVector3f();

    public NSyncMobRequest() {
    }

    @Override
    public final void set(GameCharacter character) {
        super.set(character);
        // Directions are stored at DIR_ACCURACY, so 0.7071 travels as 707 and reads back as 0.707.
        walkDirection = new NVector3f(character.getWalkDirection(), NVector3f.DIR_ACCURACY);
    }

    public Vector3f getWalkDirection() {
        // The accuracy must be passed again because NVector3f's accuracy field is transient; a
        // received vector otherwise divides by LOC_ACCURACY.
        return walkDirection.toVector3f(NVector3f.DIR_ACCURACY);
    }

    public void setWalkDirection(Vector3f walkDirection) {
        this.walkDirection.set(walkDirection, NVector3f.DIR_ACCURACY);
    }

    @Override
    public String toString() {
        return "NSyncMobRequest{" + "walkDirection=" + walkDirection + '}';
    }

    @Override
    public void applyData(GameCharacter character) {
        // snap to the synced location only when too far off
        if (character.getRange(getLocation()) >= 2) {
            character.setLoc(getLocation());
        }
        character.getMoveControl().setDir(walkDirection.toVector3f(NVector3f.DIR_ACCURACY));
        // The height from the synced location is applied on every call; the horizontal position
        // only snaps past the range check above.
        character.getMoveControl().setActualY(location.getY());
    }

}
