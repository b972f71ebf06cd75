/*
 * Boss AI that starts passive, phase-shifted and unselectable, and wakes when an observed
 * Corrupted_Crystal dies: update() broadcasts SOULEATER_SPAWN, clears those flags, picks a target
 * and broadcasts the boss state. Once active, runSpecialAction spawns one Glowing_Soul per player
 * every 20 s, the first after 30 s, at random nodes whose range shrinks with each phase.
 * doSpecialSequence moves through phases at 75, 50 and 25 percent hp, and each phase opens with a
 * FrozenRing. From phase 2 an IceStorm also repeats every 35 s, and both spells hit living enemy
 * players inside the skill radius.
 */
package AI;

import Controls.MonsterMakerObject;

import CustomListener.CustomStateEvent;

import Entity.GameCharacter;
import Entity.Npc;

import Enum.NpcEnum;
import Enum.ScriptedEventEnum;
import Enum.SkillEnum;

import Main.Storage;

import Manager.GameManager;

import Requests.ActionRequest;

import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public class AiSoulEaterControl extends AiBossControl implements Observer {

    /**
     * Overwritten with the player count before each spawn wave, so this starting value is never
     * used for spawning.
     */
    private int maxInvokeCount = 1;
    /**
     * Upper range passed to getRandomNodeLoc for soul spawns; it goes 60, 50, 40, 30 as phases
     * advance, keeping souls closer to the boss.
     */
    private float rangePerPhase = 60.0f;
    /**
     * Starts at 0 and only counts down once useIceStorm is set, so the first IceStorm fires on the
     * first call after entering phase 2 where the value is below 0, then every 35 s.
     */
    private float nextIceStormTime;
    private float frozenCycleTime = 75.0f;
    private float iceStormCycleTime = 35.0f;
    private boolean useIceStorm = false;
    private int cagedPlayerId;

    public AiSoulEaterControl(GameCharacter object) {
        super(object);
        setPassiveMode(true);
        object.setPhaseShift(true);
        object.setSelectable(false);
        // Registers for Corrupted_Crystal state events; update() is the only path shown out of the
        // passive, phase-shifted start.
        NpcEnum.Corrupted_Crystal.getObservable().addObserver(this);
        // The first soul wave comes 30 s after the boss becomes active, because runSpecialAction
        // returns early while passive.
        this.nextInvokeTime = 30.0f;

    }

    @Override
    protected void movementControlUpdate(float tpf) {
        // While phase-shifted the boss is pinned: its target location is its own, direction is
        // zero, and the parent movement update is skipped.
        if (object.isPhaseShift()) {
            targetLoc.set(object.getLoc());
            dir.set(0, 0, 0);
            object.up = false;
            changeLeaderOrderUp = false;
            return;
        }
        super.movementControlUpdate(tpf);
    }

    @Override
    public void runSpecialAction(float tpf) {
        if (object.isPassiveMode()) {
            return;
        }

        super.runSpecialAction(tpf);
        // Spawn wave: one soul per entry in the player list at this moment, at the boss level
        // minus 2, with the boss passed along. The timer then restarts at 20 s and is decremented
        // again below in the same call.
        if (nextInvokeTime <= 0) {
            maxInvokeCount = Storage.getGameManager().getPlayerList().size();
            for (int i = 0; i < maxInvokeCount; i++) {
                MonsterMakerObject.createAggressiveMob(true, false, NpcEnum.Glowing_Soul,
                        object.getLvl() - 2, MonsterMakerObject.getRandomNodeLoc(object, 10, rangePerPhase), object, 30L, null);
            }
            this.nextInvokeTime = 20.0f;
        }

        if (useIceStorm) {
            nextIceStormTime -= tpf;
        }

        nextInvokeTime -= tpf;
    }

    @Override
    public ActionRequest doSpecialSequence() {
        if (object.isPassiveMode()) {
            return null;
        }

        // Each threshold crossed advances exactly one phase and returns a FrozenRing at once, so
        // the IceStorm check below is skipped on that call. Example: a drop from 80 to 40 percent
        // hp in one hit moves phase 0 to 1 on one call and 1 to 2 on the next.
        switch (getPhase()) {
            case 0:
                if (object.getPercentHp() < .75f) {
                    setPhase(1);
                    rangePerPhase = 50.0f;
                    return runFrozenRing();
                }
                break;
            case 1:
                if (object.getPercentHp() < .5f) {
                    setPhase(2);
                    useIceStorm = true;
                    rangePerPhase = 40.0f;
                    return runFrozenRing();
                }
                break;
            case 2:
                if (object.getPercentHp() < .25f) {
                    setPhase(3);
                    useIceStorm = true;
                    rangePerPhase = 30.0f;
                    return runFrozenRing();
                }
                break;
            case 3:
                break;
            default:
                tl("doSpecialSequence() : error, phase not handled for " + object.getLogName(), Level.WARNING);
        }

        if (nextIceStormTime < 0) {
            nextIceStormTime = this.iceStormCycleTime;
            return runIceStorm();
        }

        return null;
    }

    private ActionRequest runIceStorm() {
        ActionRequest ar = new ActionRequest();

        targetList.clear();
        for (GameCharacter gc : Storage.getGameManager().getPlayerList().values()) {
            // Distance is reduced by the target's range volume plus 1 before comparing to the
            // skill radius. Each entry is {target id, -1, 0, boss id}.
            if (gc.isAlive() && GameManager.mod.isEnnemy(object, gc) && (object.getRange(gc.getLoc()) - gc.getNpcEnum().getRangeVolume() - 1) <= SkillEnum.IceStorm.getRadius()) {
                targetList.add(new int[]{gc.getId(), -1, 0, object.getId()});
            }
        }
        // Copies the shared targetList into the int[][] shape setWith takes; the array is empty
        // when nobody is in range.
        int[][] array = new int[targetList.size()][4];
        for (int i = 0; i < targetList.size(); i++) {
            array[i] = targetList.get(i);
        }
        ar.setWith(object, SkillEnum.IceStorm,
                array, null);
        ar.setSuccess(false);
        ar.setActionFromSkillEnum(true);

        return ar;
    }

    private ActionRequest runFrozenRing() {
        ActionRequest ar = new ActionRequest();

        // FrozenRing is centred on the boss: its location is written into the request first,
        // unlike IceStorm, which leaves it unset.
        object.getLoc().toArray(ar.getLoc());
        targetList.clear();
        for (GameCharacter gc : Storage.getGameManager().getPlayerList().values()) {
            if (gc.isAlive() && GameManager.mod.isEnnemy(object, gc) && (object.getRange(gc.getLoc()) - gc.getNpcEnum().getRangeVolume() - 1) <= SkillEnum.FrozenRing.getRadius()) {
                targetList.add(new int[]{gc.getId(), -1, 0, object.getId()});
            }
        }
        int[][] array = new int[targetList.size()][4];
        for (int i = 0; i < targetList.size(); i++) {
            array[i] = targetList.get(i);
        }
        ar.setWith(object, SkillEnum.FrozenRing,
                array, null);
        ar.setSuccess(false);
        ar.setActionFromSkillEnum(true);

        return ar;
    }

    /*
     * Crystal Observable.
     *
     */
    @Override
    public void update(Observable o, Object arg) {

        // Only death events matter, and only while still phase-shifted, so a crystal death after
        // waking does nothing.
        Npc npc = (Npc) ((CustomStateEvent) arg).getOwner();
        if (!npc.isAlive()) {
            if (npc.getNpcEnum() == NpcEnum.Corrupted_Crystal && object.isPhaseShift()) {
                scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.SOULEATER_SPAWN.ordinal());
                scriptedEventRequest.setGameCharacterId(object.getId());
                scriptedEventRequest.setValue(true);
                Storage.getRequestManager().sendToAll(scriptedEventRequest);

                object.setPhaseShift(false);
                object.setSelectable(true);
                object.getAiControl().setPassiveMode(false);
                // Called for its side effect of picking a target; the return value is ignored.
                object.getAiControl().noMoreEnnemies();
                object.setAggro();
                stateRequest.set(object);
                Storage.getRequestManager().sendToAll(stateRequest);
            }
        }
    }

    @Override
    protected boolean noMoreEnnemies() {
        // While passive it reports no enemies, so no target is picked.
        if (passiveMode) {
            return true;
        }

        for (GameCharacter gc : Storage.getGameManager().getPlayerList().values()) {
            // The first human that is alive, not phase-shifted, on the same tier and within 100
            // units becomes the target; player-list order decides ties.
            if (gc.isHuman() && GameManager.getTierFromY(gc) == GameManager.getTierFromY(object) && gc.isAlive() && !gc.isPhaseShift() && object.getRange(gc) <= 100.0f) {
                object.setTarget(gc);
                return false;
            }
        }
        return true;
    }
}
