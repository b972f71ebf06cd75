/*
 * Base engine control that runs a timed visual effect on the Node it is attached to: buildUp()
 * places that node under a parent, optionally adds a point light on the root node, fires one-shot
 * emitters and plays a sound, then initialiseEffect() sets the starting light level. Each frame
 * controlUpdate() disables an expired collision ghost and drives the light brightness as the
 * cosine of an angle held in intensity. Once expiredTime passes, endEffect() stops new particles
 * and schedules stop() selfTiming milliseconds later, and stop() removes the light, ghost and
 * sound and detaches the node. rootNode and the attached spatial must be set before buildUp();
 * motionUpdate() is left to subclasses.
 */
package FX;

import Logger.LoggerManager;
import Logger.LoggerUser;

import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioNode;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.SphereCollisionShape;
import com.jme3.bullet.control.GhostControl;
import com.jme3.effect.ParticleEmitter;
import com.jme3.light.PointLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.control.LightControl;

import java.util.List;
import java.util.logging.Level;

/**
 * Control for all simple visual effect like emissions and nothing else, it can
 * manipulate the intensity of a light controlled by a calculation. It is called
 * in the render loop. The controlUpdate() method lets the spatial control by
 * this Control perform actions every frame.
 */
public abstract class AbstractFxControl extends AbstractControl implements Cloneable, FxControlInterface, LoggerUser {

    //Creation Timing Parameters
    protected String name;
    /**
     * Angle in degrees fed to a cosine; 85 gives about 0.087, a dim starting light.
     */
    protected double initialIntensity = 85;
    protected float initialRadius = 1;
    /**
     * Controlling expireTime Time of End in Milliseconds
     */
    protected long expiredTime;
    /**
     * Set by endEffect(); it keeps checkEndConditions() false afterwards, so the end is scheduled
     * once instead of being pushed back every frame.
     */
    protected boolean stopSequence = false;
    /**
     * Absolute millisecond time after which controlUpdate() calls stop(); only read while
     * stopSequence is true.
     */
    protected long scheduledStopTime;
    protected boolean spawned = false;
    protected Node j3o;
    protected AudioNode sound;
    protected Node rootNode;
    //Light
    protected PointLight light;
    protected ColorRGBA lightColor;
    protected boolean useLighting, endLess = false, useColorInterpolation = true;
    //Update Timing Parameters
    protected AssetManager assetManager;
    /**
     * selfTiming is read as milliseconds by buildUp() and endEffect() and as the length of the
     * light cycle in intensityUpdate(); radValue is the cosine of intensity and gates further
     * updates.
     */
    protected float selfTiming, lightFadeOutTime, lightFadeInTime, progress, radValue;
    protected long startTime;
    protected double intensity;
    protected float tick;
    protected GhostControl ghost;
    /**
     * Absolute millisecond time after which controlUpdate() disables the ghost.
     */
    protected long ghostExpiredTime;
    protected Material dynamicMat;

    public AbstractFxControl() {
    }

    @Override
    public void buildUp(Node rootNode, Node parent) {
        buildUp(rootNode, parent, 1);
    }

    /**
     * Use this to move the FX on the root node
     *
     * @param rootNode
     * @param parent
     * @param localTranslation the position to move
     */
    public void buildUp(Node rootNode, Node parent, Vector3f localTranslation) {
        buildUp(rootNode, parent, 1, localTranslation);
    }

    public void buildUp(Node rootNode, Node parent, float fxScale) {
        buildUp(rootNode, parent, fxScale, null);
    }

    public void buildUp(Node rootNode, Node parent, float fxScale, Vector3f localTranslation) {
        buildUp(rootNode, parent, fxScale, localTranslation, (long) selfTiming);
    }

    public void buildUp(Node rootNode, Node parent, float fxScale, Vector3f localTranslation, long duration) {
        startTime = System.currentTimeMillis();
        // expiredTime is absolute: with a duration of 2000 it is now plus two seconds, the moment
        // checkEndConditions() turns true.
        expiredTime = System.currentTimeMillis() + duration;
        // the root node has to be set beforehand; the parameter is not used
        if (this.rootNode == null) {
            throw new NullPointerException("buildUp() : root Node is null !");
        }
        // The node attached here is the spatial this control is added to (see setSpatial), so the
        // control must already be added to it.
        if (parent != null) {
            parent.attachChild(j3o);
        } else {
            throw new NullPointerException("buildUp() : target Node is null !");
        }
        if (localTranslation != null) {
            j3o.setLocalTranslation(localTranslation);
        }
        // scale() multiplies the current scale instead of replacing it, so each buildUp() on the
        // same node multiplies its size by fxScale again.
        j3o.scale(fxScale);
        // The LightControl keeps the light at the node's position, while the light itself is added
        // to rootNode so it lights everything under it; stop() removes it from there.
        if (useLighting) {
            light = new PointLight();
            light.setColor(lightColor);
            light.setRadius(20);
            LightControl lc = new LightControl(light);
            j3o.addControl(lc);
            this.rootNode.addLight(light);

        }
        // An emitter with a rate of zero never emits on its own, so it is fired once as a single
        // burst.
        for (Spatial child : j3o.getChildren()) {
            if (child instanceof ParticleEmitter) {
                ParticleEmitter emitter = (ParticleEmitter) child;
                if (emitter.getParticlesPerSec() == 0) {
                    emitter.emitAllParticles();
                }
            }
        }
        // enabled belongs to AbstractControl; while it is false the engine skips controlUpdate().
        enabled = true;
        spawned = true;
        if (sound != null) {
            j3o.attachChild(sound);
            sound.playInstance();
            sound.setPositional(true);
        }
        this.initialiseEffect();
    }

    public void buildGhost(PhysicsSpace physicsSpace, float radius) {
        this.buildGhost(physicsSpace, radius, 100);
    }

    /**
     * The x component of the vector is used as the sphere radius, with the default timeout of 100
     * ms.
     */
    public void buildGhost(PhysicsSpace physicsSpace, Vector3f localTranslation) {
        this.buildGhost(physicsSpace, localTranslation.getX(), 100);
    }

    /**
     * @param physicsSpace
     * @param radGhost
     * @param timeout
     */
    public void buildGhost(PhysicsSpace physicsSpace, float radGhost, long timeout) {
        ghost = new GhostControl(new SphereCollisionShape(radGhost));
        j3o.addControl(ghost);
        // Collision groups are bit masks: overlaps are reported with groups 2 and 4, while the
        // ghost itself sits in group 8.
        ghost.setCollideWithGroups(2);
        ghost.addCollideWithGroup(4);
        ghost.setCollisionGroup(8);
        physicsSpace.add(ghost);
        // timeout is in milliseconds from now; controlUpdate() only disables the ghost at that
        // point, while stop() also drops it.
        ghostExpiredTime = System.currentTimeMillis() + timeout;
    }

    /**
     * Sets the same rate on every direct ParticleEmitter child, leaving deeper descendants alone;
     * a rate of 0 stops new particles while live ones finish their life.
     */
    public void changeParticlePerSec(Node fx, int intensity) {
        for (Spatial child : fx.getChildren()) {
            if (child instanceof ParticleEmitter) {
                ParticleEmitter emitter = (ParticleEmitter) child;
                emitter.setParticlesPerSec(intensity);
            }
        }
    }

    /**
     * Method used to initialize the effect. It sets the intensity (for light) to
     * the initial intensity and applies it to the light color.
     */
    protected void initialiseEffect() {
        intensity = initialIntensity;
        // Example: initialIntensity 85 gives radValue of about 0.087, so the light colour is
        // scaled by about 0.87.
        radValue = (float) Math.cos(intensity * FastMath.DEG_TO_RAD);
        if (useLighting) {
            light.setColor(lightColor.mult(radValue * 10));
        }
    }

    /**
     * This method is called once per frame by the engine when the control is
     * attached. It disables an expired ghost, stops the effect when its
     * scheduled stop time is reached, and updates intensity and motion.
     *
     * @param tpf the time interval between frames
     */
    @Override
    protected void controlUpdate(float tpf) {
        if (ghost != null) {
            if (System.currentTimeMillis() > ghostExpiredTime) {
                ghost.setEnabled(false);
            }
        }
        // Fires once the delay scheduled by endEffect() has passed.
        if (stopSequence && System.currentTimeMillis() > scheduledStopTime) {
            this.stop();
        }
        intensityUpdate(tpf);
        this.motionUpdate(tpf);
    }

    public void intensityUpdate(float tpf) {
        if (checkUpdateConditions()) {
            // Degrees per frame, scaled so the angle moves about 180 degrees over selfTiming
            // milliseconds; tpf 0.016 with selfTiming 1000 gives a tick of 2.88.
            tick = 180 * tpf * (1000 / selfTiming);
            // Three phases by elapsed milliseconds: below lightFadeOutTime the angle falls and the
            // light brightens, in the middle it is set to 90, and after selfTiming -
            // lightFadeOutTime it rises and the light dims. An elapsed time exactly on a boundary
            // matches no branch and leaves intensity unchanged for that frame.
            if (getElapsedTime() < lightFadeOutTime) {
                intensity -= tick;
            } else if (getElapsedTime() > lightFadeOutTime && getElapsedTime() < selfTiming - lightFadeOutTime) {
                intensity = 90;
            } else if (getElapsedTime() > selfTiming - lightFadeOutTime) {
                intensity += tick;
            }
            // Once the angle passes 90 degrees the cosine is no longer positive, and
            // checkUpdateConditions() stops further changes to intensity.
            radValue = (float) Math.cos(intensity * FastMath.DEG_TO_RAD);
            if (useLighting && useColorInterpolation) {
                light.setColor(lightColor.mult(radValue * 3));
            }

        }
        // Checked every frame whatever radValue is, so the end is still reached after the light
        // has stopped changing.
        if (checkEndConditions()) {
            endEffect();
        }
    }

    /**
     * Milliseconds since the last buildUp().
     */
    public long getElapsedTime() {
        // startTime is a long, so the millisecond timestamp keeps its full precision.
        return System.currentTimeMillis() - startTime;
    }

    public long getTimeLeft() {
        return expiredTime - System.currentTimeMillis();
    }

    public boolean checkUpdateConditions() {
        return radValue > 0;
    }

    public boolean checkEndConditions() {
        return !stopSequence && System.currentTimeMillis() >= expiredTime;
    }

    /**
     * Calls when end condition is satisfied
     */
    public void endEffect() {
        // selfTiming doubles as the linger time, letting live particles die out before stop()
        // detaches the node.
        scheduledStopTime = System.currentTimeMillis() + (long) selfTiming;
        changeParticlePerSec(j3o, 0);
        stopSequence = true;
    }

    /**
     * Afterwards j3o is null, so buildUp() needs a spatial set again before it can run.
     */
    public void stop() {
        if (useLighting) {
            rootNode.removeLight(light);
        }
        if (ghost != null) {
            ghost.setEnabled(false);
            ghost = null;
        }
        spawned = false;
        enabled = false;
        if (sound != null) {
            sound.stop();
            sound.removeFromParent();
            sound = null;
        }
        j3o.removeFromParent();
        j3o = null;
    }

    @Override
    public void setSpatial(Spatial spat) {
        // The control must be added to a Node, because the cast throws ClassCastException for any
        // other spatial; removal passes null, which clears j3o.
        super.setSpatial(spat);
        j3o = (Node) spatial;
    }

    public boolean isEndLess() {
        return endLess;
    }

    public void setEndLess(boolean endLess) {
        this.endLess = endLess;
    }

    public boolean isUseColorInterpolation() {
        return useColorInterpolation;
    }

    public void setUseColorInterpolation(boolean useColorInterpolation) {
        this.useColorInterpolation = useColorInterpolation;
    }

    public Material getDynamicMat() {
        return dynamicMat;
    }

    public void setDynamicMat(Material dynamicMat) {
        this.dynamicMat = dynamicMat;
    }

    public float getSelfTiming() {
        return selfTiming;
    }

    public void setSelfTiming(float selfTiming) {
        this.selfTiming = selfTiming;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getInitialIntensity() {
        return initialIntensity;
    }

    public void setInitialIntensity(double initialIntensity) {
        this.initialIntensity = initialIntensity;
    }

    public float getInitialRadius() {
        return initialRadius;
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    /**
     * Absolute Time of End in Milliseconds
     *
     * @return
     */
    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * Absolute Time of End in Milliseconds
     */
    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public boolean isSpawned() {
        return spawned;
    }

    public void setSpawned(boolean spawned) {
        this.spawned = spawned;
    }

    public Node getJ3o() {
        return j3o;
    }

    public void setJ3o(Node j3o) {
        this.j3o = j3o;
    }

    public AudioNode getSound() {
        return sound;
    }

    public void setSound(AudioNode sound) {
        this.sound = sound;
    }

    public Node getRootNode() {
        return rootNode;
    }

    public void setRootNode(Node rootNode) {
        this.rootNode = rootNode;
    }

    public PointLight getLight() {
        return light;
    }

    public void setLight(PointLight light) {
        this.light = light;
    }

    public ColorRGBA getLightColor() {
        return lightColor;
    }

    public void setLightColor(ColorRGBA lightColor) {
        this.lightColor = lightColor;
    }

    public boolean isUseLighting() {
        return useLighting;
    }

    public void setUseLighting(boolean useLighting) {
        this.useLighting = useLighting;
    }

    public float getLightFadeOutTime() {
        return lightFadeOutTime;
    }

    public void setLightFadeOutTime(float lightFadeOutTime) {
        this.lightFadeOutTime = lightFadeOutTime;
    }

    public float getLightFadeInTime() {
        return lightFadeInTime;
    }

    public void setLightFadeInTime(float lightFadeInTime) {
        this.lightFadeInTime = lightFadeInTime;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = (long) startTime;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getRadValue() {
        return radValue;
    }

    public void setRadValue(float radValue) {
        this.radValue = radValue;
    }

    public double getIntensity() {
        return intensity;
    }

    public void setIntensity(double intensity) {
        this.intensity = intensity;
    }

    public float getTick() {
        return tick;
    }

    public void setTick(float tick) {
        this.tick = tick;
    }

    public GhostControl getGhost() {
        return ghost;
    }

    @Override
    final public void tl(Object message, Level level) {
        // INFO messages are logged as given, and any other level gets the effect name as a prefix,
        // so name "Heal" and message "start" become "Heal.start".
        String levelFlag = message.toString();
        if (!level.equals(Level.INFO)) {
            levelFlag = getName() + "." + message.toString();
        }
        LoggerManager.tl(levelFlag, level);
    }

    @Override
    final public void tl(Object message) {
        // The one-argument form logs at FINEST, so it always carries the name prefix.
        tl(message, Level.FINEST);
    }
}
