/*
 * Boss AI that starts passive and phase-shifted. Once it is no longer phase-shifted and is in
 * phase 0, it plays a timed intro of fades, camera control and three text lines broadcast to all
 * clients, ending by activating the boss against the nearest player. Movement, special actions and
 * the special sequence stay idle until the script reaches step 5. Hp thresholds then alternate
 * ChaosEnergy casts with warp phases, in which the boss is immune and unselectable until a
 * summoned Wraith of Chaos dies. During a warp, a blood storm cycle marks a random player's spot
 * and, 2.5 s later, hits players within 8 units of it.
 */
package AI;

import CustomListener.CustomStateEvent;

import Entity.GameCharacter;
import Entity.Npc;

import Enum.NpcEnum;
import Enum.ScriptedEventEnum;
import Enum.SkillEnum;

import Main.Storage;

import Manager.GameManager;

import Requests.ActionRequest;

import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;

public class AvatarControl extends AiBossControl implements Observer {

    /**
     * Seconds of warp time before a player is marked; the timer only runs while the boss is
     * unselectable.
     */
    private float bloodStormCycle = 8.0f;
    private float bloodStormNextTime = bloodStormCycle;
    /**
     * Delay between marking a spot and the strike; it counts down only after the mark.
     */
    private float bloodStormNotifyCycle = 2.5f;
    private float bloodStormNotifyNextTime = bloodStormNotifyCycle;
    /**
     * True between marking and striking; it stops a second mark and gates the notify timer.
     */
    private boolean hasNotified;
    /**
     * Copy of the marked player's position taken when marking, so the strike lands where they
     * stood even if they move.
     */
    private Vector3f bloodStormLoc;

    public AvatarControl(GameCharacter object) {
        super(object);
        setPassiveMode(true);
        object.setPhaseShift(true);
        // Every Wraith of Chaos state event reaches update(), which ends the warp phase on a
        // death.
        NpcEnum.Wraith_of_Chaos.getObservable().addObserver(this);
    }

    /**
     * Plays the intro script, then runs the usual ai update.
     *
     * @param tpf time per frame
     */
    @Override
    protected void controlUpdate(float tpf) {
        // Each step waits for timeElapsed to reach 0, does its broadcast, reloads the delay and
        // advances scriptOrder, so one step runs per expiry. From step 0 the delays are 2, 2, 2,
        // 4, 4, 2, 2, 1 s: step 3 fires at +6 s, step 7 (activation) at +18 s and step 8 at +20 s.
        if (!object.isPhaseShift() && getPhase() == 0) {
            timeElapsed -= tpf;
            switch (scriptOrder) {
                case 0:
                    if (this.timeElapsed <= 0) {
                        // launch script
                        scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_FADEIN_OUT.ordinal());
                        scriptedEventRequest.setValue(true);
                        Storage.getRequestManager().sendToAll(scriptedEventRequest);
                        this.timeElapsed = 2.0f;
                        scriptOrder++;
                    }
                    break;
                case 1:
                    if (this.timeElapsed <= 0) {
                        scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_CAMCONTROL.ordinal());
                        scriptedEventRequest.setGameCharacterId(object.getId());
                        scriptedEventRequest.setValue(true);
                        Storage.getRequestManager().sendToAll(scriptedEventRequest);
                        this.timeElapsed = 2.0f;
                        scriptOrder++;
                    }
                    break;
                case 2:
                    if (this.timeElapsed <= 0) {
                        scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_FADEIN_OUT.ordinal());
                        scriptedEventRequest.setValue(false);
                        Storage.getRequestManager().sendToAll(scriptedEventRequest);
                        this.timeElapsed = 2.0f;
                        scriptOrder++;
                    }
                    break;
                case 3:
                    if (this.timeElapsed <= 0) {
                        // The attack2 animation plays alongside the first text line.
                        object.getCustomAnimControl().doSpecialAnim("attack2");
                        sendTextLine("You arrive far too late.");
                        this.timeElapsed = 4.0f;
                        scriptOrder++;
                    }
                    break;
                case 4:
                    if (this.timeElapsed <= 0) {
                        sendTextLine("The Gods themselves betrayed the Men by releasing me...");
                        this.timeElapsed = 4.0f;
                        scriptOrder++;
                    }
                    break;
                case 5:
                    if (this.timeElapsed <= 0) {
                        sendTextLine("And there will be no salvation for any of you !");
                        this.timeElapsed = 2.0f;
                        scriptOrder++;
                    }
                    break;
                case 6:
                    if (this.timeElapsed <= 0) {
                        scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_FADEIN_OUT.ordinal());
                        scriptedEventRequest.setValue(true);
                        Storage.getRequestManager().sendToAll(scriptedEventRequest);
                        this.timeElapsed = 2.0f;
                        scriptOrder++;
                    }
                    break;
                case 7:
                    if (this.timeElapsed <= 0) {
                        scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_CAMCONTROL.ordinal());
                        scriptedEventRequest.setGameCharacterId(object.getId());
                        scriptedEventRequest.setValue(false);
                        Storage.getRequestManager().sendToAll(scriptedEventRequest);

                        // launch logic
                        setPassiveMode(false);
                        object.setAggro();
                        // Nearest player over the whole list, with no alive or tier filter; with
                        // an empty list the target stays null.
                        float closest = Float.MAX_VALUE;
                        GameCharacter target = null;
                        for (GameCharacter gc : Storage.getGameManager().getPlayerList().values()) {
                            float range = object.getRange(gc);
                            if (range < closest) {
                                closest = range;
                                target = gc;
                            }
                        }
                        object.setTarget(target);
                        // Clients receive the new passive, aggro and target state.
                        stateRequest.set(object);
                        Storage.getRequestManager().sendToAll(stateRequest);
                        this.timeElapsed = 2.0f;
                        scriptOrder++;
                    }
                    break;
                case 8:
                    if (this.timeElapsed <= 0) {
                        scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_FADEIN_OUT.ordinal());
                        scriptedEventRequest.setValue(false);
                        Storage.getRequestManager().sendToAll(scriptedEventRequest);

                        this.timeElapsed = 1f;
                        scriptOrder++;
                    }
                    break;
            }
        }
        // The parent update runs every frame, including while the script plays.
        super.controlUpdate(tpf);
    }

    @Override
    protected void movementControlUpdate(float tpf) {
        // scriptOrder reaches 5 only after the second text line, about 10 s after step 0; until
        // then the boss stays put.
        if (scriptOrder < 5) {
            return;
        }

        // During a warp the boss is pinned in place, and passive mode is cleared each frame.
        if (!object.isSelectable()) {
            targetLoc.set(object.getLoc());
            dir.set(0, 0, 0);
            object.up = false;
            this.setPassiveMode(false);
            changeLeaderOrderUp = false;
            return;
        }
        super.movementControlUpdate(tpf);
    }

    /*
     * Counts down the blood storm timers while the boss is unselectable.
     *
     */
    @Override
    public void runSpecialAction(float tpf) {
        if (scriptOrder < 5) {
            return;
        }

        super.runSpecialAction(tpf);
        if (!object.isSelectable()) {
            // Worked timing: entering a warp resets both timers, the mark happens after 8 s
            // unselectable, and the strike follows 2.5 s later, about 10.5 s in. The next mark
            // follows 8 s after that.
            bloodStormNextTime -= tpf;
            if (hasNotified) {
                bloodStormNotifyNextTime -= tpf;
            }
        }
    }

    /*
     * Manages the phases from the boss hp, then the blood storm.
     * 0 - normal fight
     * 1 - below 85 % hp, fire chaos energy
     * 2 - below 70 % hp, warp and summon a Wraith of Chaos
     * 3 - below 60 % hp, fire chaos energy
     * 4 - below 45 % hp, warp and summon a Wraith of Chaos
     * 5 - below 30 % hp, fire chaos energy
     *
     */
    @Override
    public ActionRequest doSpecialSequence() {
        if (scriptOrder < 5) {
            return null;
        }

        // Warp phases 2 and 4 return no action: runPhase does the work and the call falls through
        // to the blood storm check. ChaosEnergy phases return at once instead.
        switch (getPhase()) {
            case 0:
                if (object.getPercentHp() < .85f) {
                    setPhase(1);
                    return runChaosEnergy();
                }
                break;
            case 1:
                if (object.getPercentHp() < .7f) {
                    runPhase(2);
                }
                break;
            case 2:
                if (object.getPercentHp() < .6f) {
                    setPhase(3);
                    return runChaosEnergy();
                }
                break;
            case 3:
                if (object.getPercentHp() < .45f) {
                    runPhase(4);
                }
                break;
            case 4:
                if (object.getPercentHp() < .3f) {
                    setPhase(5);
                    return runChaosEnergy();
                }
                break;
            case 5:
                break;
            default:
                tl("doSpecialSequence() : error, phase not handled for " + object.getLogName(), Level.WARNING);
        }

        // This check is not gated on selectability, but the timer only falls while unselectable,
        // so storms come only during warps.
        if (bloodStormNextTime < 0) {
            if (!hasNotified) {
                // launch notify
                notifyForBloodStorm();
            }
            // Right after marking, the notify timer still holds 2.5 s, so the strike always comes
            // on a later call.
            if (bloodStormNotifyNextTime < 0) {
                bloodStormNotifyNextTime = bloodStormNotifyCycle;
                bloodStormNextTime = bloodStormCycle;
                hasNotified = false;
                return runBloodStorm();
            }
        }
        return null;
    }

    /*
     * Sets the aggro of every attacker to 1, makes the boss immune and unselectable
     * and summons a Wraith of Chaos; its death ends the phase.
     *
     */
    private void runPhase(int phase) {
        // Resetting the storm timers gives every warp a fresh 8 s before its first mark.
        setPhase(phase);
        bloodStormNextTime = bloodStormCycle;
        bloodStormNotifyNextTime = bloodStormNotifyCycle;
        hasNotified = false;
        Set<Integer> set = object.getAggroManager().getAggroList().keySet();
        for (Integer g : set) {
            object.getAggroManager().updateAggro(g, 1.0f);
        }

        togglePhase(true);
        // summon the wraith
        try {
            // If the summon throws, the warp is undone, so the boss is not left immune with no
            // wraith to end it.
            invoke(NpcEnum.Wraith_of_Chaos, 1, 0);
        } catch (Exception e) {
            e.printStackTrace();
            togglePhase(false);
        }

    }

    /*
     * Turns the warp phase on or off.
     *
     */
    private void togglePhase(boolean onOff) {
        // visual
        object.getCustomAnimControl().doAnim("attack3");
        // boss state
        object.setSelectable(!onOff);
        // Selectable and immune are always opposite: turning the warp on makes the boss
        // unselectable and immune.
        object.setImmune(onOff);

        // Passive mode is cleared both when entering and when leaving the warp.
        this.setPassiveMode(false);
        // notify clients of the warp
        scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.AVATAR_WARP.ordinal());
        scriptedEventRequest.setGameCharacterId(object.getId());
        scriptedEventRequest.setValue(onOff);
        // AVATAR_WARP carries the on/off flag, and the state request that follows sends the new
        // selectable and immune flags.
        Storage.getRequestManager().sendToAll(scriptedEventRequest);
        stateRequest.set(object);
        Storage.getRequestManager().sendToAll(stateRequest);
    }

    /*
     * Picks a random player as the blood storm target and notifies everyone.
     *
     */
    private void notifyForBloodStorm() {
        Object[] players = Storage.getGameManager().getPlayerList().values().toArray();
        // Picks uniformly over the whole player list with a fresh Random, without filtering out
        // dead players.
        GameCharacter gc = (GameCharacter) players[new Random().nextInt(players.length)];
        bloodStormLoc = gc.getLoc().clone();

        scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.BLOODSTORM_TARGET.ordinal());
        scriptedEventRequest.setGameCharacterId(gc.getId());
        scriptedEventRequest.setValue(true);
        Storage.getRequestManager().sendToAll(scriptedEventRequest);
        hasNotified = true;
    }

    /**
     * Targets the boss itself at its own location with fight status Fire.
     */
    private ActionRequest runChaosEnergy() {
        ActionRequest ar = new ActionRequest();

        object.getLoc().toArray(ar.getLoc());
        ar.setWith(object, SkillEnum.ChaosEnergy,
                new int[][]{new int[]{object.getId(), -1, 0, object.getId()}}, object.getLoc());
        ar.setSuccess(false);
        ar.setRequestFightStatus(ActionRequest.FightStatus.Fire);
        ar.setActionFromSkillEnum(true);

        return ar;
    }

    private ActionRequest runBloodStorm() {
        ActionRequest ar = new ActionRequest();

        // The strike is centred on the marked spot and uses plain distance up to 8 units, without
        // the target-volume adjustment used elsewhere.
        bloodStormLoc.toArray(ar.getLoc());
        // Local list, separate from the inherited targetList.
        List<int[]> targetList = new ArrayList<>();
        for (GameCharacter gc : Storage.getGameManager().getPlayerList().values()) {
            if (gc.isAlive() && GameManager.mod.isEnnemy(object, gc) && bloodStormLoc.distance(gc.getLoc()) <= 8) {
                targetList.add(new int[]{gc.getId(), -1, 0, object.getId()});
            }
        }
        int[][] array = new int[targetList.size()][4];
        for (int i = 0; i < targetList.size(); i++) {
            array[i] = targetList.get(i);
        }
        ar.setWith(object, SkillEnum.BloodStorm,
                array, null);
        ar.setSuccess(false);
        ar.setRequestFightStatus(ActionRequest.FightStatus.Fire);
        ar.setActionFromSkillEnum(true);

        return ar;
    }

    /*
     * Wraith of Chaos observer: ends the warp phase when one dies.
     *
     */
    @Override
    public void update(Observable o, Object arg) {

        // Any death event from a Wraith of Chaos turns the warp off, without checking the current
        // phase.
        Npc npc = (Npc) ((CustomStateEvent) arg).getOwner();
        if (!npc.isAlive()) {
            togglePhase(false);
        }
    }

}
