/*
 * Base class for a scene control that moves a spatial toward a target point. It uses a sphere
 * ghost in the physics space for collision, plus optional particle effects while moving and when
 * stopping. fire arms it: it builds the subclass's temporary control, attaches and enables the
 * ghost, records origin, direction and distance, and enables the control. Each frame,
 * controlUpdate refreshes the distance and asks the subclass whether to stop; otherwise it applies
 * acceleration or deceleration and the subclass's update step. Stopping is two-phase: prepareStop
 * starts a timed sequence, then stop resets the motion state so the control can be fired again.
 */
package Skill;

import Logger.LoggerUser;

import com.jme3.asset.AssetManager;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.SphereCollisionShape;
import com.jme3.bullet.control.GhostControl;
import com.jme3.effect.ParticleEmitter;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.control.AbstractControl;

import java.util.logging.Level;

public abstract class AbstractMotionControl extends AbstractControl implements LoggerUser {

    /**
     * Power grows linearly with the ordinal: LOW gives 6.05, MEDIUM 12.1 and HIGH 18.15.
     */
    public static enum MotionPowerEnum {

        LOW, MEDIUM, HIGH;

        public float getPower() {
            return (6.05f * (ordinal() + 1));
        }
    }
    /**
     * fire sets this to distance / 40, and stop resets it to 1.
     */
    protected float coef;
    protected float tpf;
    /**
     * The position offset when comparing if destination location has been
     * reached
     */
    protected float matchDistanceOffSet = 2f;
    protected float distance;
    /**
     * Nonzero only during a stop sequence, when it holds the wall-clock millisecond at which stop
     * will run.
     */
    protected long stopTime = 0;
    protected boolean needEmit = true;
    /*
     * Activate Special variation of motion over time
     */
    protected boolean accelerated = false;
    protected boolean decelerated = false;
    protected boolean stopOnImpact = false;
    protected boolean hasImpact = false;
    /**
     * Milliseconds between prepareStop and the actual stop, while the stop emitter plays.
     */
    protected long stopTimeDelay = 1000;
    /**
     * Wall-clock start of the current motion in milliseconds; set by fire and cleared to 0 by
     * stop.
     */
    protected long startTime;
    /*
     * The maximum number of milliseconds for given spatial control time
     */
    protected long maxControlTime = 10000;
    protected MotionEnum motionSetting;
    /**
     * Unit direction from the spatial's position at fire time toward the target; null while idle.
     */
    protected Vector3f dir;
    protected Vector3f targetLoc;
    /**
     * Copy of the position at fire time, so later movement of the spatial does not change it.
     */
    protected Vector3f origin;
    protected ParticleEmitter motionEmitter;
    protected ParticleEmitter stopEmitter;
    protected PhysicsSpace space;
    protected GhostControl ghost;
    protected float ghostRadius;

    public AbstractMotionControl(AssetManager assetManager, MotionEnum motionSetting, float ghostRadius,
            PhysicsSpace space, int collideGroups) {
        this.motionSetting = motionSetting;
        // The control stays disabled until fire is called, so controlUpdate does nothing before
        // then.
        this.enabled = false;
        if (motionSetting.getMotionEmitterName() != null) {
            // Each effect is loaded only when the motion setting names its model. Both emitters
            // take the child named by getEmitterName from the loaded model and cast it to
            // ParticleEmitter.
            this.motionEmitter = (ParticleEmitter) ((Node) assetManager.loadModel("Models/FX/" + motionSetting.getMotionEmitterName() + ".j3o"))
                    .getChild(motionSetting.getEmitterName());
            this.motionEmitter.setParticlesPerSec(50f);
        }
        if (motionSetting.getStopEmitterName() != null) {
            this.stopEmitter = (ParticleEmitter) ((Node) assetManager.loadModel("Models/FX/" + motionSetting.getStopEmitterName() + ".j3o"))
                    .getChild(motionSetting.getEmitterName());
            this.stopEmitter.setNumParticles(5);
        }
        this.space = space;
        // The ghost sphere sits in collision group 8 and collides with the groups passed in.
        this.ghost = new GhostControl(new SphereCollisionShape(ghostRadius));
        this.ghost.setCollideWithGroups(collideGroups);
        this.ghost.setCollisionGroup(8);
        this.ghostRadius = ghostRadius;
    }

    /**
     * Called once per frame while moving and not stopping, after any acceleration or deceleration
     * step; tpf holds that frame's time.
     */
    protected abstract void update();

    /**
     * Called before update only when decelerated is set and accelerated is not.
     */
    protected abstract void deceleration();

    protected abstract void acceleration();

    /*
     * Build temporary control for needed state
     */
    protected abstract void buildTempControl();

    /*
     * remove temporary control for needed state
     */
    protected abstract void removeTempControl();

    /*
     * Check stop condition
     *
     * @return boolean if stop condition are met
     */
    protected abstract boolean checkStopCondition();

    /**
     * Needs the control to be added to a spatial already, since it reads the spatial's position
     * and attaches the ghost to it. The ghost joins both the spatial and the physics space before
     * it is enabled.
     */
    public void fire(Vector3f targetLoc, float coef) {
        buildTempControl();
        this.spatial.addControl(ghost);
        this.space.add(ghost);
        this.ghost.setEnabled(true);
        this.origin = this.spatial.getLocalTranslation().clone();
        this.targetLoc = targetLoc;
        this.coef = coef;
        if (this.motionEmitter != null) {
            // Restores the emission rate that prepareStop set to zero on an earlier run.
            this.motionEmitter.setParticlesPerSec(50f);
        }
        // A spatial at 0,0,0 fired at 0,0,80 gets dir 0,0,1, distance 80 and coef 2, whatever coef
        // was passed in.
        this.dir = ((targetLoc.subtract(this.spatial.getLocalTranslation()))).normalize();
        this.distance = origin.distance(this.targetLoc);
        this.coef = distance / 40;
        tl(distance);
        this.startTime = System.currentTimeMillis();
        this.enabled = true;
    }

    /**
     * prepareStop attaches the stop emitter through this cast, so the spatial has to be a Node
     * when a stop emitter exists; otherwise a ClassCastException is thrown.
     */
    public Node getSpatialAsNode() {
        return (Node) this.spatial;
    }

    /**
     * True from prepareStop until stop, because only prepareStop sets a nonzero stopTime and stop
     * clears it.
     */
    public boolean checkStopSequenceCondition() {
        boolean ret = (stopTime != 0);
        return ret;
    }

    /**
     * Stops on the first frame whose clock reaches stopTime. A prepareStop at 5000 ms with the
     * default 1000 ms delay stops on the first frame at or after 6000 ms.
     */
    public void stopSequence() {
        if (System.currentTimeMillis() >= stopTime) {
            stop();
        }
    }

    /**
     * stopTime and startTime go back to 0, so the next fire does not start inside a stop sequence.
     * removeTempControl runs last, after the ghost is disabled and detached.
     */
    public void stop() {
        this.enabled = false;
        this.targetLoc = null;
        this.dir = null;
        this.coef = 1;
        if (this.motionEmitter != null) {
            this.motionEmitter.removeFromParent();
            this.motionEmitter.killAllParticles();
        }
        if (this.stopEmitter != null) {
            this.stopEmitter.removeFromParent();
            this.stopEmitter.killAllParticles();
        }
        this.needEmit = true;
        this.stopTime = 0;
        this.startTime = 0;
        this.ghost.setEnabled(false);
        this.spatial.removeControl(ghost);
        removeTempControl();
    }

    /**
     * The stop emitter is attached and releases all its particles at once. The motion emitter's
     * rate drops to zero, so no new particles appear while existing ones live out their lifetime.
     */
    public void prepareStop() {
        this.stopTime = System.currentTimeMillis() + stopTimeDelay;
        if (this.stopEmitter != null) {
            this.getSpatialAsNode().attachChild(this.stopEmitter);
            this.stopEmitter.emitAllParticles();
        }
        if (this.motionEmitter != null) {
            this.motionEmitter.setParticlesPerSec(0);
        }
    }

    /**
     * Needs a non-null targetLoc. It is only called from controlUpdate while enabled, and fire
     * sets the target before enabling.
     */
    public void updateParam() {
        this.distance = this.spatial.getLocalTranslation().distance(this.targetLoc);
    }

    @Override
    protected void controlUpdate(float tpf) {
        // A running stop sequence takes priority over movement. Otherwise the distance is
        // refreshed before checkStopCondition, so the subclass sees the current distance. If
        // accelerated is set, deceleration is skipped even when decelerated is also set.
        if (enabled) {
            this.tpf = tpf;
            if (checkStopSequenceCondition()) {
                stopSequence();
            } else {
                updateParam();
                if (checkStopCondition()) {
                    prepareStop();
                } else {
                    if (isAccelerated()) {
                        acceleration();
                    } else if (isDecelerated()) {
                        deceleration();
                    }
                    update();
                }
            }
        }
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    public boolean isAccelerated() {
        return accelerated;
    }

    public boolean isDecelerated() {
        return decelerated;
    }

    public float getCoef() {
        return coef;
    }

    public void setCoef(float coef) {
        this.coef = coef;
    }

    public float getTpf() {
        return tpf;
    }

    public void setTpf(float tpf) {
        this.tpf = tpf;
    }

    public float getMatchDistanceOffSet() {
        return matchDistanceOffSet;
    }

    public void setMatchDistanceOffSet(float matchLocationOffSet) {
        this.matchDistanceOffSet = matchLocationOffSet;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float fDistance) {
        this.distance = fDistance;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public boolean isNeedEmit() {
        return needEmit;
    }

    public void setNeedEmit(boolean needEmit) {
        this.needEmit = needEmit;
    }

    public long getStopTimeDelay() {
        return stopTimeDelay;
    }

    public void setStopTimeDelay(long stopTimeDelay) {
        this.stopTimeDelay = stopTimeDelay;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getMaxControlTime() {
        return maxControlTime;
    }

    public void setMaxControlTime(long maxControlTime) {
        this.maxControlTime = maxControlTime;
    }

    public MotionEnum getMotionSetting() {
        return motionSetting;
    }

    public void setMotionSetting(MotionEnum motionSetting) {
        this.motionSetting = motionSetting;
    }

    public Vector3f getDir() {
        return dir;
    }

    public void setDir(Vector3f dir) {
        this.dir = dir;
    }

    public Vector3f getTargetLoc() {
        return targetLoc;
    }

    public void setTargetLoc(Vector3f targetLoc) {
        this.targetLoc = targetLoc;
    }

    public ParticleEmitter getMotionEmitter() {
        return motionEmitter;
    }

    public void setMotionEmitter(ParticleEmitter motionEmitter) {
        this.motionEmitter = motionEmitter;
    }

    public ParticleEmitter getStopEmitter() {
        return stopEmitter;
    }

    public void setStopEmitter(ParticleEmitter stopEmitter) {
        this.stopEmitter = stopEmitter;
    }

    public GhostControl getGhost() {
        return ghost;
    }

    public void setGhost(GhostControl ghost) {
        this.ghost = ghost;
    }

    public boolean isStopOnImpact() {
        return stopOnImpact;
    }

    /**
     * @return the hasImpact
     */
    public boolean isHasImpact() {
        return hasImpact;
    }

    /**
     * @return the origin
     */
    public Vector3f getOrigin() {
        return origin;
    }

    /**
     * @return the space
     */
    public PhysicsSpace getSpace() {
        return space;
    }

    /**
     * @return the ghostRadius
     */
    public float getGhostRadius() {
        return ghostRadius;
    }

    @Override
    public void tl(Object toLog) {
        // Both logging methods print to standard output and ignore the level; fire uses this to
        // print the distance.
        System.out.println(toLog.toString());
    }

    @Override
    public void tl(Object toLog, Level level) {
        System.out.println(toLog.toString());
    }
}
