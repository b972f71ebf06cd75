/*
 * Plays named animations on a world object's mesh model and can play an optional sound with them.
 * setupAnimationController must run first. It finds the model's AnimControl, registers this
 * control as its listener and creates a channel that starts on "idle". interact and doAnim both
 * work through that channel. Failures are logged through LoggerManager and not thrown.
 * cloneForSpatial builds a new control for the same object, and that control needs its own setup
 * call.
 */
package Controls;

import Entity.AbstractGameWorldObject;

import Logger.LoggerManager;
import Logger.LoggerUser;

import com.jme3.animation.AnimChannel;
import com.jme3.animation.AnimControl;
import com.jme3.animation.AnimEventListener;
import com.jme3.animation.LoopMode;
import com.jme3.audio.AudioNode;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.control.Control;

import java.util.logging.Level;

public class WorldObjectAnimationControl extends AbstractControl implements LoggerUser, AnimEventListener {

    protected AnimChannel animationChannel;
    protected AnimControl animationControl;
    protected AbstractGameWorldObject object;
    protected AudioNode audio;

    public WorldObjectAnimationControl(AbstractGameWorldObject object) {
        this.object = object;
    }

    public void setupAnimationController() {
        // A failure here is caught and logged as a warning. Examples are a model with no
        // AnimControl, where getControl returns null, or a model with no "idle" animation. The
        // channel can then be left null.
        try {
            animationControl = (AnimControl) object.getMeshModel().getControl(AnimControl.class);
            animationControl.addListener(this);
            animationChannel = animationControl.createChannel();
            animationChannel.setAnim("idle");
        } catch (Exception e) {
            tl("setupAnimationController() : cannot create controller for " + object.getLogName(), Level.WARNING);
        }
    }

    public void interact(boolean playAudio) {
        // This uses a 0.3 second blend at normal speed and does not loop. If "interact" is already
        // playing, the animation is left as it is, but the audio step below still runs.
        doAnim("interact", LoopMode.DontLoop, 0.3f, 1f);
        // Audio plays only when it is requested and set. If it is requested but missing, a warning
        // is logged. If it is not requested, nothing happens.
        if (audio != null && playAudio) {
            audio.play();
        } else if (playAudio) {
            tl("interact() : no audio found for " + object, Level.WARNING);
        }
    }

    public void doAnim(String animName, LoopMode mode, float blendTime, float speed) {
        try {
            String currentName = animationChannel.getAnimationName();
            // A name that matches the current animation, ignoring case, returns early so the
            // running animation is not restarted. If setup has not run, the channel is null and
            // the exception is logged below as SEVERE.
            if (currentName != null && currentName.equalsIgnoreCase(animName)) {
                return;
            } else {
                animationChannel.setLoopMode(LoopMode.DontLoop);
                animationChannel.setSpeed(speed);
                animationChannel.setAnim(animName, blendTime);
                // The requested loop mode is set only after setAnim has switched to the new
                // animation.
                animationChannel.setLoopMode(mode);
            }
        } catch (Exception e) {
            tl("doAnim() : cannot find animation [" + animName + "] for model " + object.getName(), Level.SEVERE);
        }
    }

    /**
     * Nothing happens when an animation ends, so a finished "interact" stays on its last pose
     * until another doAnim call.
     */
    public void onAnimCycleDone(AnimControl ac, AnimChannel ac1, String string) {
    }

    public void onAnimChange(AnimControl ac, AnimChannel ac1, String string) {
        //no event
    }

    @Override
    protected void controlUpdate(float tpf) {
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    @Override
    public Control cloneForSpatial(Spatial spatial) {
        // A new control for the same object is added and returned; it gets its own channel when
        // setupAnimationController runs for it.
        WorldObjectAnimationControl control = new WorldObjectAnimationControl(object);
        spatial.addControl(control);
        return control;
    }

    public AnimChannel getAnimationChannel() {
        return animationChannel;
    }

    public void setAnimationChannel(AnimChannel animationChannel) {
        this.animationChannel = animationChannel;
    }

    public AnimControl getAnimationControl() {
        return animationControl;
    }

    public void setAnimationControl(AnimControl animationControl) {
        this.animationControl = animationControl;
    }

    public AudioNode getAudio() {
        return audio;
    }

    public void setAudio(AudioNode audio) {
        this.audio = audio;
    }

    @Override
    public void tl(Object o) {
        // Calls with one argument are logged at FINEST level.
        tl(o, Level.FINEST);
    }

    @Override
    public void tl(Object o, Level level) {
        LoggerManager.tl(o, level);
    }
}
