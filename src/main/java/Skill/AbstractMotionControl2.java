/*
 * Drives a skill effect's moving scene object as a jME control, from launch through a timed
 * fade-out to removal. buildUp positions and attaches the spatial, plays the optional sound and
 * adds the optional point light. After that, each controlUpdate asks the subclass whether to stop:
 * while it answers false, fireUpdate moves the effect. Once it answers true, preStop mutes the
 * direct-child particle emitters and disables the collision ghost. stop then detaches everything
 * once fadeOutTime has elapsed. The control must already be added to a spatial, since buildUp and
 * buildGhost use the spatial field.
 */
package Skill;

import Entity.GameCharacter;

import Logger.LoggerManager;

import Main.Storage;

import com.jme3.audio.AudioNode;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.collision.shapes.SphereCollisionShape;
import com.jme3.bullet.control.GhostControl;
import com.jme3.effect.ParticleEmitter;
import com.jme3.light.PointLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.control.LightControl;

import java.util.List;
import java.util.logging.Level;

public abstract class AbstractMotionControl2 extends AbstractControl implements Cloneable {

    protected Spatial nextTarget;
    /**
     * setDir computes its result from targetLoc, so targetLoc must be set before setDir is called.
     */
    protected Vector3f targetLoc, dir, dirParam;
    protected float range;
    protected long lifeTime = 500;
    protected long fadeOutTime = 3000;
    /**
     * faster and slower step speed by speedOffSet, so with the defaults one faster call turns 30
     * into 31.
     */
    protected float speed = 30, speedOffSet = 1;
    protected AudioNode sound;
    /**
     * stopSequence is false until checkStopCondition first returns true; after that, updates only
     * wait for scheduledStopTime.
     */
    protected boolean stopSequence = false;
    /**
     * startTime is stamped by the four-argument buildUp and is what getElapsedTime measures from.
     */
    protected long scheduledStopTime, startTime;
    protected AbstractSkill skill;
    /**
     * Compared with the ordinal of a character's realm enum in checkCollisionCondition.
     */
    protected int realmOrdinalTarget;
    protected boolean collateralUsage;
    protected GhostControl ghost;
    protected PointLight light;
    protected ColorRGBA lightColor;
    /**
     * When true, buildUp needs lightColor and worldNode to be set already, because it reads both.
     */
    protected boolean useDynLight;
    protected Node worldNode;
    protected Vector3f startLoc;
    protected float radValue;
    protected double intensity = 85;
    protected float tick;

    /**
     * Build effect, motion, impact usage
     */
    protected abstract void buildUp(Node caster, Spatial spatial, Spatial nextTarget, Vector3f startLoc, Vector3f targetLoc, AbstractSkill skill);

    /**
     * Polled once per update until it first returns true, which starts the fade-out exactly once.
     */
    protected abstract boolean checkStopCondition();

    /**
     * Receives the frame time and runs only while the effect is enabled and not fading out.
     */
    protected abstract void fireUpdate(float tbf);

    /**
     * The ghost sits in group 04 and detects groups 02 and 03; setCollideWithGroups replaces the
     * mask before addCollideWithGroup widens it.
     */
    protected void buildGhost(PhysicsSpace space, Vector3f extent) {

        ghost = new GhostControl(new BoxCollisionShape(extent));
        spatial.addControl(ghost);
        ghost.setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_02);
        ghost.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_03);
        ghost.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_04);
        space.add(ghost);
    }

    /**
     * Same setup as the box variant but with a sphere shape; the ghost is both added to the
     * spatial and registered in the space.
     */
    public void buildGhost(PhysicsSpace space, float radius) {

        ghost = new GhostControl(new SphereCollisionShape(radius));
        spatial.addControl(ghost);
        ghost.setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_02);
        ghost.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_03);
        ghost.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_04);
        space.add(ghost);
    }

    /**
     * Throws before touching any state if skill is null. A null starLoc falls back to a copy of
     * the spatial's own translation.
     */
    protected void buildUp(Node target, Spatial spatial, Vector3f starLoc, AbstractSkill skill) {

        if (skill != null) {
            startTime = System.currentTimeMillis();
            this.skill = skill;
        } else {
            throw new NullPointerException("Skill cannot be null");
        }

        if (starLoc != null) {
            // Cloned so that later moves of the spatial do not change the caller's vector.
            this.startLoc = starLoc.clone();
        } else {
            this.startLoc = spatial.getLocalTranslation().clone();
        }

        this.spatial.setLocalTranslation(this.startLoc);

        // Enabled before attaching, so the first controlUpdate after attachment already runs.
        this.setEnabled(true);
        /**
         * Play sound
         */
        if (sound != null) {
            ((Node) this.spatial).attachChild(sound);
            sound.setPositional(false);
            sound.playInstance();
        }

        /**
         * Dynamic Light
         */
        if (useDynLight) {
            light = new PointLight();
            // Scales every colour channel by two, so (0.5, 0.25, 0, 1) becomes (1, 0.5, 0, 2).
            light.setColor(lightColor.mult(2));
            light.setRadius(40);
            worldNode.addLight(light);
            // LightControl keeps the light placed with the moving spatial, while the light itself
            // lights worldNode.
            LightControl lightControl = new LightControl(light);
            this.spatial.addControl(lightControl);
        }
        target.attachChild(this.spatial);
    }

    /**
     * The spatial's name must parse as an integer character id. Parse or lookup failures of any
     * kind land in the catch and yield false, the same result as a realm mismatch.
     */
    public boolean checkCollisionCondition(Spatial spatial) {

        try {
            GameCharacter compilerChar = Storage.getGameManager().getGameCharacter(Integer.valueOf(spatial.getName()));
            if (compilerChar.getRealmEnum().ordinal() == this.realmOrdinalTarget) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    protected void controlUpdate(float tpf) {
        if (enabled) {
            if (stopSequence) {
                // For example, preStop at 10 000 ms with the default 3000 ms fade means stop runs
                // on the first update after 13 000 ms.
                if (System.currentTimeMillis() > scheduledStopTime) {
                    stop();
                }
            } else {
                if (checkStopCondition()) {
                    preStop();
                    stopSequence = true;
                } else {
                    fireUpdate(tpf);
                }

            }
        }
    }

    /**
     * Setting the rate to zero lets already emitted particles finish during the fade; disabling
     * the ghost stops further collisions.
     */
    public void preStop() {
        this.scheduledStopTime = System.currentTimeMillis() + fadeOutTime;
        this.changeParticlePerSec((Node) spatial, 0);
        if (ghost != null) {
            this.ghost.setEnabled(false);
        }

    }

    /**
     * Disables the control before detaching, so no further updates run on a removed spatial.
     */
    public void stop() {
        /**
         * Stop sound
         */
        if (sound != null) {
            this.sound.removeFromParent();
            this.sound.stop();
        }
        this.setEnabled(false);
        this.spatial.removeFromParent();
        worldNode.removeLight(light);
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {

    }

    /**
     * Only direct children are scanned, so emitters nested deeper keep their rate.
     */
    public void changeParticlePerSec(Node root, int value) {
        for (Spatial child : root.getChildren()) {
            if (child instanceof ParticleEmitter) {
                ((ParticleEmitter) child).setParticlesPerSec(value);
            }
        }
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Getter-Setter
     */
    public float getSpeed() {
        return speed;
    }

    public Vector3f getDirParam() {
        return dirParam;
    }

    public void setDirParam(Vector3f dirParam) {
        this.dirParam = dirParam;
    }

    /**
     * Despite the name, returns the offset from the current position to targetLoc and assigns
     * nothing.
     */
    public Vector3f setDir() {
        return targetLoc.subtract(this.spatial.getLocalTranslation());
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setSound(AudioNode sound) {
        this.sound = sound;
    }

    public void faster() {
        this.speed += speedOffSet;
    }

    public void slower() {
        this.speed -= speedOffSet;
    }

    public Vector3f getTargetLoc() {
        return targetLoc;
    }

    public void setTargetLoc(Vector3f targetLoc) {
        this.targetLoc = targetLoc;
    }

    public Spatial getNextTarget() {
        return nextTarget;
    }

    public void setNextTarget(Spatial nextTarget) {
        this.nextTarget = nextTarget;
    }

    public boolean isCollateralUsage() {
        return collateralUsage;
    }

    public void setCollateralUsage(boolean usage) {
        this.collateralUsage = usage;
    }

    public GhostControl getGhost() {
        return ghost;
    }

    public PointLight getLight() {
        return light;
    }

    public void setLight(PointLight light) {
        this.light = light;
    }

    public void setLightColor(ColorRGBA lightColor) {
        this.lightColor = lightColor;
    }

    public boolean isUseDynLight() {
        return useDynLight;
    }

    public void setUseDynLight(boolean useDynLight) {
        this.useDynLight = useDynLight;
    }

    public float getRange() {
        return range;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public void setFadeOutTime(long time) {
        fadeOutTime = time;
    }

    /**
     * Defaults to the FINEST level.
     */
    public void tl(Object text) {
        this.tl(text, Level.FINEST);
    }

    public void tl(Object text, Level level) {
        LoggerManager.tl(text, level);
    }
}
