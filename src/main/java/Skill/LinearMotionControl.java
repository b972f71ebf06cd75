/*
 * Moves a skill effect spatial in a straight line at a fixed speed until it goes past its range
 * from the start point or outlives its lifetime. buildUp picks the heading from a target spatial,
 * else from a direction, else from a target point. It stores that heading as moveOffSet, a
 * velocity whose length is speed, and fireUpdate moves the spatial by that velocity times the
 * frame time. The control is created disabled, and cloneForSpatial copies only its configuration.
 */
package Skill;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

public class LinearMotionControl extends AbstractMotionControl2 {

    Vector3f moveOffSet;

    /**
     *
     * @param worldNode The node the Ghost is added to
     * @param speed The speed of the ghost
     * @param lifeTime Time of life for the ghost
     * @param durationTime The fade out time of the ghost
     */
    public LinearMotionControl(Node worldNode, float speed, long lifeTime, long durationTime) {
        this.speed = speed;
        this.worldNode = worldNode;
        this.lifeTime = lifeTime;
        this.fadeOutTime = durationTime;
        // Starts disabled; updates run only after something enables the control.
        setEnabled(false);
    }

    public LinearMotionControl(Node worldNode, float speed, long lifeTime) {
        this(worldNode, speed, lifeTime, 3000);
    }

    public LinearMotionControl(Node worldNode) {
        // Defaults are speed 20, a lifetime of 3000 ms and a fade-out of 3000 ms.
        this(worldNode, 20, 3000, 3000);
    }

    @Override
    protected void buildUp(Node worldNode, Spatial ghostSRC, Spatial nextTarget, Vector3f dirParam, Vector3f targetLoc, AbstractSkill skill) {
        super.buildUp(worldNode, ghostSRC, dirParam, skill);
        dir = new Vector3f(0, 0, 0);
        this.targetLoc = new Vector3f(0, 0, 0);

        this.nextTarget = nextTarget;
        if (skill.getStt().isTargetNeeded()) {
            if (targetLoc == null && nextTarget == null) {
                // A skill that needs a target fails here when neither a target point nor a target
                // spatial was given.
                throw new NullPointerException(skill + " target is null !");
            }
        }

        // A target spatial takes priority over a direction, and a direction over a bare target
        // point.
        if (nextTarget != null) {
            this.nextTarget = nextTarget;
            setNextTargetLoc(nextTarget.getWorldTranslation());
        } else if (this.dirParam != null) //en debut on utilise dir vu que target n'as pas de loc pour finir ^^
        {
            // normalizeLocal changes the stored direction in place; with speed 20 the offset is
            // that unit vector times 20.
            moveOffSet = this.dirParam.normalizeLocal().mult(speed);
        } else {
            setNextTargetLoc(targetLoc);
        }
    }

    @Override
    public void fireUpdate(float tpf) {

        // A zero offset means no heading was set, so the spatial stays put and a message is
        // logged.
        if (moveOffSet.length() == 0) {
            tl("targetLoc need to be initialised");
        } else {
            // The step per frame is the offset times tpf: at speed 20 and a tpf of 0.05, the
            // spatial moves 1 unit.
            spatial.move(moveOffSet.mult(tpf));
        }
    }

    @Override
    public boolean checkStopCondition() {
        // Lifetime is checked in milliseconds from the start time, and range in world units from
        // the start location.
        return (spatial.getLocalTranslation().distance(startLoc) > range) || (System.currentTimeMillis() - startTime > lifeTime);
    }

    @Override
    public LinearMotionControl cloneForSpatial(Spatial spatial) {
        LinearMotionControl control = new LinearMotionControl(worldNode);
        control.setSpeed(speed);
        control.setLifeTime(lifeTime);
        control.setFadeOutTime(fadeOutTime);
        control.setRange(range);
        if (sound != null) {
            control.setSound(sound.clone());
        }
        control.setUseDynLight(useDynLight);
        return control;
    }

    public void setNextTargetLoc(Vector3f vec) {
        // Keeps the caller's vector rather than a copy, so later changes to that vector also
        // change targetLoc.
        this.targetLoc = vec;
        dir = setDir();
        moveOffSet = dir.normalize().multLocal(speed);
    }

    public void setNextTargetLoc() {
        // Each coordinate is drawn from 0 up to 60, and the current targetLoc vector is
        // overwritten in place.
        targetLoc.set(FastMath.nextRandomFloat() * 60, FastMath.nextRandomFloat() * 60, FastMath.nextRandomFloat() * 60);
        dir = setDir();
    }

    public long getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(long lifeTime) {
        this.lifeTime = lifeTime;
    }

}
