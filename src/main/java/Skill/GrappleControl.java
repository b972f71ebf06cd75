/*
 * Pulls a character horizontally toward a point for about two seconds of accumulated frame time,
 * with a jump on the first update. fire applies the grapple run-speed buff, disables the
 * character's AI and sets its walk direction. stop undoes these steps and detaches the control
 * from the character's model, so the control must be added to that model for its updates to run.
 */
package Skill;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

/**
 * Moves the owner toward a target for a fixed duration, then removes itself
 * from the owner's model.
 */
public class GrappleControl extends AbstractControl {

    GameCharacter owner;
    Vector3f targetLoc = new Vector3f();
    float duration = 2f;

    public GrappleControl(GameCharacter owner) {
        this.owner = owner;
    }

    public void fire(Vector3f targetLoc, float t) {
        this.targetLoc.set(targetLoc);
        Vector3f dir = targetLoc.subtract(owner.getLoc()).normalize();

        owner.addBuff(ObjectStateEnum.RUNSPEED, SkillEnum.Grapple.ordinal(), SkillEnum.Grapple.getValue(SkillStateEnum.Speed));
        // The buff is added first so that the run speed read here already includes it.
        float speed = owner.getRealRunSpeed() * t;

        // Y is zeroed after normalizing, so a target above or below shortens the push: a direction
        // of (0.6, 0.8, 0) becomes (0.6, 0, 0) times speed.
        dir.setY(0);
        dir.multLocal(speed);
        owner.getAiControl().setEnabled(false);
        owner.getCharacterControl().setWalkDirection(dir);
        setEnabled(true);

    }

    public void stop() {
        owner.addBuff(ObjectStateEnum.RUNSPEED, SkillEnum.Grapple.ordinal(), 0);
        setEnabled(false);
        owner.getAiControl().setEnabled(true);
        owner.getModel().removeControl(this);
        owner.setAutoControl(false);
        owner.setAutoControlDir(null);
    }

    @Override
    protected void controlUpdate(float tpf) {

        // Duration equals its starting value of 2 only before the first decrement, so the jump
        // happens on the first update alone.
        if (duration == 2) {
            owner.getCharacterControl().jump();
        }
        duration -= tpf;

        if (duration <= 0) {
            stop();
        }
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }
}
