/*
 * Drives a character model's animation channel from the character's state. Each frame,
 * controlUpdate picks a movement or rest animation while no action animation holds the channel;
 * action, skill and death requests play one-off animations that set animFree false until
 * onAnimCycleDone releases it. doAnim is the central path: it switches only when the requested
 * name differs from the current one, scales playback from celerity for attacks or from run speed
 * against the race default for movement, and records non-action names as the character's move
 * animation. setupAnimationController must run first, because it takes the AnimControl from the
 * model, registers this listener and creates the channel; until then controlUpdate returns at
 * once. Death plays "wipe", and the end of that cycle disables this control and the character's
 * other controls.
 */
package Controls;

import Effect.SpawnEffect;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.RaceEnum;
import Enum.SkillEnum;

import Main.Storage;

import Manager.GameManager;

import Tools.Tools_2;

import com.jme3.animation.AnimChannel;
import com.jme3.animation.AnimControl;
import com.jme3.animation.AnimEventListener;
import com.jme3.animation.LoopMode;
import com.jme3.audio.AudioNode;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;

import java.util.ArrayList;
import java.util.logging.Level;

public class CharacterAnimationControl extends ObjectControl implements AnimEventListener {

    protected AnimChannel animationChannel;
    protected AnimControl animationControl;
    /**
     * Static, so every instance shares it; each constructor call appends the names below again.
     */
    public static ArrayList<String> moveAnimList = new ArrayList<String>();
    /**
     * Names here lock the channel in doAnim and unlock it in onAnimCycleDone; any other name
     * passed to doAnim is stored as the character's move animation name.
     */
    public static ArrayList<String> actionAnimList = new ArrayList<String>();
    /**
     * Cleared by dead and set by alive; within this class it is read only through isCanMove.
     */
    private boolean canMove = true;
    /**
     * True while no action animation holds the channel; only then does controlUpdate choose
     * movement and rest animations.
     */
    private boolean animFree = true;
    /**
     * Seconds before another step sound may play: playStep sets it to 0.22 and controlUpdate
     * counts it down by tpf while the channel is free.
     */
    private float lastStepSound;

    public CharacterAnimationControl(GameCharacter spatial) {
        super(spatial);

        moveAnimList.add("walk");
        moveAnimList.add("strafe_left");
        moveAnimList.add("strafe_right");
        moveAnimList.add("back");
        moveAnimList.add("idle");
        moveAnimList.add("idle_fight");
        moveAnimList.add("crowdcontrol");
        moveAnimList.add("hit");

        actionAnimList.add("defense");
        actionAnimList.add("jump");
        actionAnimList.add("attack1");
        actionAnimList.add("attack1.1");
        actionAnimList.add("attack2");
        actionAnimList.add("attack2.1");
        actionAnimList.add("attack3");
        actionAnimList.add("attack3.1");
        actionAnimList.add("attack4");
        actionAnimList.add("attack5");
        actionAnimList.add("attack6");
        actionAnimList.add("attack_auto1");
        actionAnimList.add("attack_auto2");
        actionAnimList.add("Protect");
        actionAnimList.add("wipe");
        actionAnimList.add("interaction");

        spatial.setMoveAnimName("idle");

    }

    /**
     * If the model has no AnimControl, the failure is logged at FINER and the channel stays null,
     * so controlUpdate does nothing and doAnim drops into its idle fallback.
     */
    public void setupAnimationController() {
        try {
            animationControl = ((AnimControl) object.getModel().getControl(AnimControl.class));
            animationControl.addListener(this);
            animationChannel = animationControl.createChannel();
            animationChannel.setAnim("idle");
        } catch (Exception ex) {
            tl("cannot create controller for " + object.getLogName(), Level.FINER);
        }
    }

    /**
     * The jump animation plays whenever the character is alive, even in mid-air or without a
     * physics control; the physical jump needs ground contact. Returns whether the character was
     * alive.
     */
    public boolean jump() {
        if (object.isAlive()) {
            if (object.getCharacterControl() != null) {
                if (object.getCharacterControl().onGround()) {
                    object.getCharacterControl().jump();
                }
            }
            doAnim("jump");
            return true;
        }

        return false;
    }

    public void interact() {
        if (object.isAlive()) {
            doAnim("idle");
        }
    }

    /**
     * Out of combat (neither aggro nor aggressive) plays "idle"; in combat, a character that is
     * not action free gets "crowdcontrol", otherwise "idle_fight".
     */
    public void rest() {
        if ((!object.isAggro() && !object.isAggressive())) {
            doAnim("idle");
        } else {
            if (!object.isActionFree()) {
                doAnim("crowdcontrol");
            } else {
                doAnim("idle_fight");
            }
        }
    }

    /**
     * Runs only when the channel is free and the model has a "defense" animation; the lock is
     * lifted by onAnimCycleDone because "defense" is in actionAnimList.
     */
    public void defense() {
        if (isAnimFree()) {
            try {
                // test if an anim is present
                if (animationControl.getAnim("defense") != null) {
                    animFree = false;

                    animationChannel.setLoopMode(LoopMode.DontLoop);
                    animationChannel.setAnim("defense");
                    updateAttackAnimChannelSpeed();
                    animationChannel.setLoopMode(LoopMode.Loop);

                }

            } catch (Exception ex) {
                Tools_2.exceptionToLogger(ex);
                tl("doSkillAnim() : cannot find defense", Level.WARNING);
                tl("doSkillAnim() : " + object.getSkills(),
                        Level.FINEST);
            }
        }
    }

    public void hurt() {
        if (object.isAlive()) {
            if (isAnimFree()) {
                // "hit" is not an action animation, so it does not lock the channel, and rest()
                // then blends on toward the resting animation it picks.
                doAnim("hit", LoopMode.DontLoop, 0.3f, 1f);
                rest(); // default anim
            }
        }
    }

    public void dead() {

        // A running "wipe" means death is already under way, so repeated calls neither restart the
        // animation nor replay its sound.
        if (getAnimationChannel() != null
                && getAnimationChannel().getAnimationName().equalsIgnoreCase("wipe")) {
            return;
        }

        object.applyMaterialToCharacter(null, false);
        // Unstunning and enabling the animation controls lets "wipe" actually advance on a
        // character that was stunned or frozen.
        if (object.getCustomAnimControl() != null) {
            object.setStunned(false);
            object.getCustomAnimControl().setEnabled(true);
            if (object.getCustomAnimControl().getAnimationControl() != null) {
                object.getCustomAnimControl().getAnimationControl().setEnabled(true);
            }
        }

        canMove = false;
        object.setWalkDirection(Vector3f.ZERO);
        // Holding animFree false stops controlUpdate from replacing "wipe" with movement or rest
        // animations.
        animFree = false;
        object.setAggressive(false);
        if (object.isSpawn()) {
            doAnim("wipe");

            // do sound 
            try {
                // Sounds play only on the client; any failure here is logged as a warning and does
                // not stop the death sequence.
                if (GameManager.isClient) {
                    if (object.getRace().getAudioWipe() != null) {
                        object.getRace().getAudioWipe().play();
                    }

                    if (object.getAudioStep() != null) {
                        object.getAudioStep().stop();
                    }
                }
            } catch (Exception ex) {
                tl("dead() : " + ex.getLocalizedMessage(), Level.WARNING);
            }

        } else {
            tl("dead() : " + object.getLogName() + " is not spawned. Ignored");
        }
    }

    /**
     * Undoes the flags set by dead, then reactivates the character and puts it back in game;
     * exceptions are logged.
     */
    public void alive() {
        canMove = true;
        object.setWalkDirection(Vector3f.ZERO);
        animFree = true;
        try {
            object.activated(true, true);
            object.setOutOfGame(false);
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);

        }
    }

    /**
     * Defaults: 0.3 s blend, Loop, speed 1 and freeAnim true.
     */
    public void doAnim(String animName) {

        doAnim(animName, 0.3f);
    }

    public void doAnim(String animName, float blendTime) {

        doAnim(animName, LoopMode.Loop, blendTime, 1f);
    }

    public void doAnim(String animName, LoopMode mode, float blendTime, float speed) {
        doAnim(animName, mode, blendTime, speed, true);
    }

    /**
     * Calling this every frame is cheap, because nothing happens when the channel already plays
     * animName (compared case-insensitively). Example: doAnim("attack2") with a celerity value of
     * 150 sets speed 1.5 and locks the channel; doAnim("walk") instead stores "walk" as the move
     * animation name. Passing freeAnim false plays an action animation without locking.
     */
    public void doAnim(String animName, LoopMode mode, float blendTime, float speed, boolean freeAnim) {

        try {
            if (!animationChannel.getAnimationName().equalsIgnoreCase(animName)) {

                animationChannel.setLoopMode(LoopMode.DontLoop);
                animationChannel.setAnim(animName, blendTime);
                if (animName.contains("attack")) {
                    updateAttackAnimChannelSpeed();
                } else if (animName.contains("walk")
                        || animName.contains("back")
                        || animName.contains("strafe_left")
                        || animName.contains("strafe_right")) {
                    updateMoveAnimChannelSpeed();
                } else {
                    animationChannel.setSpeed(1);
                }

                // A frozen character gets DontLoop, so the animation stops after one cycle instead
                // of repeating.
                if (object.isFrozen()) {
                    animationChannel.setLoopMode(LoopMode.DontLoop);
                } else {
                    animationChannel.setLoopMode(LoopMode.Loop);
                }

                if (actionAnimList.contains(animName)) {

                    // lock the single action animation for interaction animation
                    if (freeAnim) {
                        animFree = false;
                    }

                } else {
                    object.setMoveAnimName(animName);
                }
            }
        } catch (Exception ex) {
            // fall back to idle, but never retry idle itself
            if (!"idle".equalsIgnoreCase(animName)) {
                doAnim("idle", mode, blendTime, speed);
            }
        }
    }

    public void updateAttackAnimChannelSpeed() {
        // Celerity is a percentage: 100 gives normal speed 1.0, 50 gives half speed.
        float speed = object.getValueAndBuff(ObjectStateEnum.CELERITY) / 100f;
        if (animationChannel.getSpeed() != speed) {
            animationChannel.setSpeed(speed);
        }
    }

    public void updateMoveAnimChannelSpeed() {
        // The race name must exactly match a RaceEnum constant, or valueOf throws. Example: run
        // speed 12 against a race default of 8 gives 1.5; a default of 0 or less keeps speed 1.
        float defaultRunSpeed = RaceEnum.valueOf(object.getRace().getName()).getDefaultRunSpeed();
        if (defaultRunSpeed > 0) {
            float speed = object.getRunSpeed() / defaultRunSpeed;
            if (animationChannel.getSpeed() != speed) {
                animationChannel.setSpeed(speed);
            }
        } else {
            animationChannel.setSpeed(1);
        }
    }

    /**
     * Falls back to "attack1" when the model lacks the animation. Unlike doAnim, it restarts the
     * animation even if it is already playing, always locks the channel and records no move name;
     * the lock is lifted only if the played name is in actionAnimList.
     */
    public void doSpecialAnim(String animName) {
        String s = animName;
        try {

            // test if an anim is present
            if (animationControl.getAnim(s) == null) {

                // if special anim doesn't exist
                s = "attack1";
            }

            animFree = false;

            animationChannel.setLoopMode(LoopMode.DontLoop);
            animationChannel.setAnim(s);
            updateAttackAnimChannelSpeed();
            animationChannel.setLoopMode(LoopMode.Loop);
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
            tl("doAnim() : cannot find [" + s + "] for model " + object.getName(), Level.FINE);
        }
    }

    /**
     * combo indexes skill.getAnim() before the try block, so an out-of-range combo throws to the
     * caller. With locked false the channel stays free, and controlUpdate may replace the skill
     * animation on the next frame.
     */
    public void doSkillAnim(SkillEnum skill, int combo, boolean locked) {
        String s = skill.getAnim()[combo];
        try {

            // test if an anim is present
            if (animationControl.getAnim(s) == null) {

                if (animationControl.getAnim(s) == null) {
                    // if special anim doesn't exist
                    s = "attack1";
                }
            }

            // the animFree become true after the anim is played
            if (locked) {
                animFree = false;
            } else {
                animFree = true;
            }

            animationChannel.setLoopMode(LoopMode.DontLoop);

            animationChannel.setAnim(s);
            updateAttackAnimChannelSpeed();
            animationChannel.setLoopMode(LoopMode.Loop);
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
            tl("doAnim() : cannot find [" + s + "] for model " + object.getName(), Level.SEVERE);
        }

    }

    public void doSkillAnim(SkillEnum skill, int combo) {
        doSkillAnim(skill, combo, true);
    }

    /**
     * At the end of a "wipe" cycle this control, the AI, the AnimControl, the move control and the
     * billboard control are disabled, and non-human characters get a SpawnEffect built with false.
     * For other animations an action animation releases the lock, and the AnimControl stays
     * enabled only while the character is not frozen.
     */
    @Override
    public void onAnimCycleDone(AnimControl control, AnimChannel channel, String animName) {

        if (animName.equalsIgnoreCase("wipe")) {

            try {
                setEnabled(false);

                if (object.getAiControl() != null) {
                    object.getAiControl().setEnabled(false);
                }

                if (getAnimationControl() != null) {
                    getAnimationControl().setEnabled(false);
                }

                if (object.getMoveControl() != null) {
                    object.getMoveControl().setEnabled(false);
                }

                if (object.getBillBoardControl() != null) {
                    object.getBillBoardControl().setEnabled(false);
                }

                if (!object.isHuman()) {
                    object.addEffect(new SpawnEffect(object, false));
                }
            } catch (Exception ex) {
                Tools_2.exceptionToLogger(ex);
            }

        } else {

            if (actionAnimList.contains(animName)) {
                animFree = true;
            }
            animationControl.setEnabled(!object.isFrozen());

        }

    }

    @Override
    public void onAnimChange(AnimControl control, AnimChannel channel, String animName) {
    }

    public void playSound(String trackName) {
        Storage.getSoundsManager().playSoundFromList(trackName);
    }

    /**
     * Picks one entry at random from the index range 0 to length-1; an empty array or a missing
     * sound manager only logs a warning.
     */
    public void playSound(AudioNode[] audioList) {
        if (audioList.length > 0) {
            if (Storage.getSoundsManager() != null) {
                Storage.getSoundsManager().playSound(audioList[Tools_2.rand(0, (audioList.length - 1))]);
            } else {
                tl("playSound() : ignored - SoundsManager is missing.", Level.WARNING);
            }
        } else {
            tl("playSound() : ignored - audioList is empty.", Level.WARNING);
        }
    }

    /**
     * Direction flags are checked in priority order: right, left, down, then forward,
     * pan-with-rotate or auto-run. Movement with none of these set keeps the current animation.
     */
    @Override
    protected void controlUpdate(float tpf) {

        if (animationChannel == null) {
            return;
        }
        if (isAnimFree()) {

            if (lastStepSound > 0) {
                lastStepSound -= tpf;
            }
            if (object.getWalkDirection().length() != 0) {

                // This runs every frame because doAnim does not touch the speed when the name is
                // unchanged, so run speed changes would otherwise never reach a movement animation
                // that is already playing.
                updateMoveAnimChannelSpeed();

                if (object.right) {
                    doAnim("strafe_right", LoopMode.Loop, 0.3f, 0);
                    playStep();

                } else if (object.left) {

                    doAnim("strafe_left", LoopMode.Loop, 0.3f, 0);
                    playStep();

                } else if (object.down) {

                    doAnim("back", LoopMode.Loop, 0.3f, 0);
                    playStep();

                } else if (object.up || (object.panView && object.rotate) || object.autoRun) {

                    doAnim("walk", LoopMode.Loop, 0.3f, 0);
                    playStep();

                }

            } else {

                rest();

            }

        } else {

            // While an action holds the channel, celerity changes are applied to it as they
            // happen.
            updateAttackAnimChannelSpeed();

        }

    }

    /**
     * Plays only on the client, for a human character that is the local player, has a physics
     * control and stands on the ground.
     */
    public void playStep() {

        if (!GameManager.isClient) {
            return;
        }

        if (!object.isHuman()) {
            return;
        }

        if (object.getCharacterControl() == null) {
            return;
        }


        if (object.getId() != Storage.getPlayer().getId()) {
            return;
        }


        if (!object.getCharacterControl().onGround()) {
            return;
        }

        if ((animationChannel.getAnimationName().contains("walk")
                || animationChannel.getAnimationName().contains("strafe")
                || animationChannel.getAnimationName().contains("back"))) {
            // Steps sound in two windows of the cycle, 40 to 50% and 90 to 100% of the maximum
            // time. With a 1.0 s cycle each window lasts 0.1 s, shorter than the 0.22 s cooldown,
            // so each window gives at most one step.
            if ((animationChannel.getTime() > 0.4f * animationChannel.getAnimMaxTime()
                    && animationChannel.getTime() < 0.5f * animationChannel.getAnimMaxTime())
                    || (animationChannel.getTime() > 0.9f * animationChannel.getAnimMaxTime()
                    && animationChannel.getTime() < animationChannel.getAnimMaxTime())) {

                if (lastStepSound <= 0) {
                    Storage.getSoundsManager().getRegSound("Step").playInstance();
                    lastStepSound = 0.22f;
                }

            }
        }

    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    @Override
    public Control cloneForSpatial(Spatial spatial) {
        // A new control for the same character is added and returned; it gets its own channel when
        // setupAnimationController runs for it.
        CharacterAnimationControl control = new CharacterAnimationControl(object);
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

    public boolean isAnimFree() {
        return animFree;
    }

    public void setAnimFree(boolean animFree) {
        this.animFree = animFree;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public ArrayList<String> getActionAnimList() {
        return actionAnimList;
    }

    /**
     * Replaces the static list for every instance, not just this one.
     */
    public void setActionAnimList(ArrayList<String> actionAnimList) {
        CharacterAnimationControl.actionAnimList = actionAnimList;
    }

    public ArrayList<String> getMoveAnimList() {
        return moveAnimList;
    }

    /**
     * Replaces the static list for every instance, not just this one.
     */
    public void setMoveAnimList(ArrayList<String> moveAnimList) {
        CharacterAnimationControl.moveAnimList = moveAnimList;
    }
}
