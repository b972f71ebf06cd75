package Controls;

import Entity.GameCharacter;

import com.jme3.bullet.control.CharacterControl;
import com.jme3.math.Vector3f;

import java.util.logging.Level;

/**
 * a special control handle a specific purpose by moving the object
 * onto the target which can be a static geometry or a moving target,
 * using the CharacterControl of the object.
 *
 */
public class SpecialControl extends ObjectControl {

    //maximum distance at which the object can stick to its target
    public static final int STICK_RANGE = 50;
    //distance under which the object stops moving toward its target.
    public static final int STICK_CLOSERANGE = 5;
    //the character control of the object.
    public CharacterControl control;

    public SpecialControl(GameCharacter character) {
        super(character);
        this.control = character.getCharacterControl();
        // Starts disabled; it is enabled from outside once a target is chosen.
        this.enabled = false;
    }

    /**
     * use this method every tpf time to update the model.
     * Moves the object toward its target while the target is in range.
     *
     * @param tpf
     */
    @Override
    protected void controlUpdate(float tpf) {
        if (isEnabled()) {
            if (object.getTarget() != null) {
                // Targeting itself would always be at distance 0, so it is refused and the control
                // turns off.
                if (object.getTarget().equals(object)) {
                    this.tl("You cannot stick yourself !", Level.INFO);
                    setEnabled(false);
                    return;
                }
                targetLoc = object.getTarget().getLoc();
                // Moves only between STICK_CLOSERANGE and STICK_RANGE, 5 to 50 units; closer or
                // farther stops the control.
                if (object.getLoc().distance(targetLoc) <= (STICK_RANGE)) {
                    if (object.getLoc().distance(targetLoc) >= STICK_CLOSERANGE) {
                        dir = targetLoc.subtract(object.getLoc());
                        // Height is dropped so the object moves only on the ground plane.
                        dir.y = 0;
                        // The step is run speed times tpf, so movement per frame follows frame
                        // time.
                        dir.normalizeLocal().multLocal(object.getRealRunSpeed() * tpf);
                        control.setWalkDirection(dir);
                        object.up = true;
                    } else {
                        reset();
                    }
                } else {
                    tl(object.getTarget().getName() + " is too far away !", Level.WARNING);
                    reset();
                }
            } else {
                tl("You must select a valid target !", Level.WARNING);
                reset();
            }
        }
    }

    public void reset() {
        // Uses the shared ZERO constant, so dir must not be changed in place after a reset.
        dir = Vector3f.ZERO;
        targetLoc = null;
        object.up = false;
        setEnabled(false);
    }
}
