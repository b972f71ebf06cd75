/*
 * Bullet character control that also holds timed run-speed modifiers keyed by an id. Each update
 * counts them down and pushes the remainder into the owner's RUNSPEED buff before the normal
 * physics update runs.
 */
package Controls;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;

import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.control.CharacterControl;

import java.util.concurrent.ConcurrentHashMap;

public class CustomCharacterControl extends CharacterControl {

    /**
     * Maps an id to {remaining value, blockTime, initial checkDistance}; only index 0 is read in
     * this class.
     */
    private ConcurrentHashMap<Integer, Float[]> skillOrdinal = new ConcurrentHashMap<Integer, Float[]>();
    private GameCharacter owner;

    public CustomCharacterControl(GameCharacter owner, CollisionShape shape, float stepHeight) {
        super(shape, stepHeight);
        this.owner = owner;
    }

    @Override
    public void update(float tpf) {
        
        // count each modifier down and apply what is left as a run speed buff
        if (!skillOrdinal.isEmpty()) {
            // ConcurrentHashMap lets entries be removed during this loop without a
            // ConcurrentModificationException.
            for (Integer i : skillOrdinal.keySet()) {


                // An entry whose value is already 0 or less is skipped: it is neither applied nor
                // removed here. Example: a value of 3 at 60 fps drops by 1 each frame, giving
                // buffs of 2, 1 and 0, and the entry is removed on the third frame.
                if (skillOrdinal.get(i)[0] > 0) {

                    Float[] speedData = skillOrdinal.get(i);
                    speedData[0] -= 60 * tpf;
                    skillOrdinal.put(i, speedData);
                    owner.changeBuff(ObjectStateEnum.RUNSPEED, i, Math.max(speedData[0], 0));

                    if (skillOrdinal.get(i)[0] <= 0) {
                        skillOrdinal.remove(i);
                    }
                }
            }
        }
        super.update(tpf);
    }    

    /**
     * Removes the entry and sets the buff for this id back to 0 at once.
     */
    public void resetSpeedModifier(int id) {
        skillOrdinal.remove(id);
        owner.changeBuff(ObjectStateEnum.RUNSPEED, id, 0);
    }

    /**
     * Adding an id that is already present replaces its entry and restarts the countdown from
     * checkDistance.
     */
    public void addBumpingModifier(int id, float checkDistance, float blockTime) {
        skillOrdinal.put(id, new Float[]{checkDistance, blockTime, checkDistance});
    }

    public void setStepHeight(float stepHeight) {
        this.stepHeight = stepHeight;
    }
}
