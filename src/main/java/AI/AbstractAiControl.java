/*
 * Runs the AI of one non-player character. Each frame, controlUpdate steers it: it chases its
 * current target through the path-finder control, wanders around its spot with a walk/rest timer,
 * or follows a leader. Separately, timerUpdate checks for falling out of the world and for an
 * inactive region, then calls buildAction. buildAction chooses a subclass special sequence or the
 * healer or standard sequence and returns one reused ActionRequest to the caller. The movement
 * timers, targetLoc, dir, the current action and its range are shared between these paths.
 * Subclasses supply the aggro-drop test, the special sequence and the per-frame special action.
 */
package AI;

import Controls.AggroList;
import Controls.ObjectControl;

import Entity.GameCharacter;

import Enum.FactionEnum;
import Enum.RangeEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;
import Enum.TargetingTypeEnum;

import Logger.LoggerManager;

import Main.Storage;

import Manager.GameManager;

import Map.SpotNode;

import Requests.ActionRequest;

import Skill.AbstractSkill;

import StateEnum.MovementState;

import Tools.Tools_2;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Spatial;

import java.util.ArrayList;
import java.util.logging.Level;

public abstract class AbstractAiControl extends ObjectControl {

    protected SpotNode spot;
    protected GameCharacter leader;
    protected GameCharacter masterLeader;
    protected boolean passiveMode = false;
    protected boolean standMode = false;
    protected boolean changeLeaderOrderUp = false;
    /**
     * Idle and walk phase bounds in milliseconds; random values drawn between each min and max
     * become REST_MAXTIME and MOVE_MAXTIME.
     */
    protected int IDLE_MINTIME = 6000, IDLE_MAXTIME = 12000;
    protected int WALK_MINTIME = 2000, WALK_MAXTIME = 4000;
    /**
     * Distance under which a location counts as reached; actionRange is also reset to this value
     * whenever fighting stops.
     */
    protected final float LOCREACHED_VALUE = RangeEnum.VSHORT.getValue();
    protected ActionRequest action = null;
    /**
     * One ActionRequest reused by both sequences; each build overwrites it and returns the same
     * instance, so the caller must use it before the next build.
     */
    protected ActionRequest tempAr = new ActionRequest();
    /**
     * Each entry holds four ints: target id, -1, 0 and the caster id, in the layout passed to
     * ActionRequest.setWith.
     */
    protected ArrayList<int[]> targetList = new ArrayList<>();
    /**
     * Start time of the current walk or rest phase; setting it to 0 makes both phase timers count
     * as elapsed on the next check.
     */
    protected long moveTimeTrace = 0;
    /**
     * Current rest and walk durations, redrawn at each phase switch.
     */
    protected long REST_MAXTIME, MOVE_MAXTIME;
    protected float actionRange = LOCREACHED_VALUE;
    /**
     * Per-call walk step length, recomputed each time a new wander leg starts.
     */
    protected float vSpeed = 0;
    protected AggroList aggroList;
    protected int prioTargetId = -1;
    // timer var
    protected long cycleTimeTag;
    public static final long cycleTime = 500;
    /**
     * Position recorded at the last stuck check, compared against the current position to detect
     * no progress.
     */
    protected Vector3f lastWalkLoc = new Vector3f();
    public static final float deltaWalkDist = 0.2f;
    /**
     * Id of the target that selectNextSkill swapped away from for a charm or mezmerize;
     * standardSequence restores it after building, and -1 means none is pending.
     */
    protected int lastTarget = -1;

    /**
     * Leaves REST_MAXTIME and MOVE_MAXTIME at 0 and aggroList null, since only the other
     * constructor sets them.
     */
    public AbstractAiControl() {
    }

    public AbstractAiControl(GameCharacter object) {
        super(object);
        // Both phase lengths are drawn once here; for example, a rest of 8000 ms means the first
        // walk starts 8 s after construction.
        REST_MAXTIME = Tools_2.rand(IDLE_MINTIME, IDLE_MAXTIME);
        MOVE_MAXTIME = Tools_2.rand(WALK_MINTIME, WALK_MAXTIME);
        moveTimeTrace = System.currentTimeMillis();
        aggroList = new AggroList();
    }

    // set a random loc around the current loc
    public void setNextLoc() {
        targetLoc.set(getRandomLoc());
    }

    public Vector3f getRandomLoc() {
        // x and z are drawn within 24 units of the current position after truncation to int; for
        // example, x = 10.7 gives bounds -13 and 34. y is kept so the point stays on the same
        // level.
        float x = Tools_2.rand((int) (object.getLoc().x - 24), (int) (object.getLoc().x + 24));
        float y = object.getLoc().y;
        float z = Tools_2.rand((int) (object.getLoc().z - 24), (int) (object.getLoc().z + 24));
        return new Vector3f(x, y, z);
    }

    /**
     * Alternates walk and rest phases for an NPC on a random spot. It returns at once without a
     * spot, on a non-random spot or when not move-free. A non-zero dir means walking and a zero
     * dir means resting.
     */
    public void move() {
        if (spot == null) {
            return;
        }
        if (!spot.isRandom()) {
            return;
        }
        if (!object.isMoveFree()) {
            return;
        }
        // check if walking but stuck at the same place
        if (System.currentTimeMillis() >= cycleTimeTag) {
            cycleTimeTag = System.currentTimeMillis() + cycleTime;
            if (isInRange(lastWalkLoc, deltaWalkDist)
                    && dir.length() > 0 && object.isMoveFree()) {
                moveTimeTrace = 0; // end walk state
            }
            // The current position becomes the reference for the next 500 ms check.
            lastWalkLoc.set(object.getLoc());
        }
        // check end move state with max time
        if (checkMaxMoveTimeEnded() && dir.length() > 0) {
            dir.set(0, 0, 0);
            object.up = false;
            moveTimeTrace = System.currentTimeMillis();
            REST_MAXTIME = Tools_2.rand(IDLE_MINTIME, IDLE_MAXTIME);
            object.setNeedSync(true);
        }
        // check end rest state with max time
        if (checkRestTimeEnded() && dir.length() == 0) {
            if (spot == null) {
                setNextLoc();
            } else {
                if (spot.isRandom()) {
                    setNextLoc(); // wander inside allowed area
                } else {
                    targetLoc.set(object.getSpawnLoc()); // stationnary, back to spawn
                }

            }
            moveTimeTrace = System.currentTimeMillis();
            MOVE_MAXTIME = Tools_2.rand(WALK_MINTIME, WALK_MAXTIME);
            object.setNeedSync(true);
            // ajust vspeed to current move state
            vSpeed = object.getRealRunSpeed() * 0.08f;
            dir = targetLoc.subtract(object.getLoc());
            dir.setY(0);
            dir.normalizeLocal().multLocal(vSpeed);
            object.setViewDirection(dir);
            object.up = true;
        }
        // Applied on every call, so a resting NPC keeps getting a zero walk direction.
        object.setWalkDirection(dir);
    }

    protected boolean checkRestTimeEnded() {
        // True once the rest length has passed since moveTimeTrace; for example, a trace of 1000
        // and a rest of 8000 give true after time 9000.
        return System.currentTimeMillis() > REST_MAXTIME + moveTimeTrace;
    }

    protected boolean checkMaxMoveTimeEnded() {
        return System.currentTimeMillis() > MOVE_MAXTIME + moveTimeTrace;
    }

    //////////////////////// AGGRO TARGET ////////////////////
    public boolean standardDropAggroConditions() {
        // Aggro is dropped when the current targetLoc or the NPC itself is farther than the mod's
        // aggro-drop range from the spawn point.
        return object.getRange(targetLoc) > GameManager.mod.getAggroDropRange()
                || object.getRange(object.getSpawnLoc()) > GameManager.mod.getAggroDropRange();
    }

    /**
     * builds the next action, with the healer or the standard sequence
     *
     * @return the built ActionRequest, null if none
     */
    public ActionRequest doSequence(GameCharacter ch) {
        // The template's healer flag alone selects which sequence builds the action.
        if (ch.getNpcEnum().getTemplate().isHealerTemplate()) {
            return healerSequence(ch);
        } else {
            return standardSequence(ch);
        }
    }

    protected ActionRequest standardSequence(GameCharacter ch) {
        // The list is emptied and shrunk before each build, so no targets carry over from the
        // previous call.
        targetList.clear();
        targetList.trimToSize();
        if (object.getTarget() == null) {
            return null;
        }

        // Called before the target lock; it may replace object's target for charm or mezmerize
        // skills.
        AbstractSkill nextSkill = selectNextSkill();

        // The target is locked while its state is read and the target list is built.
        synchronized (object.getTarget()) {
            // check warp
            if (object.getTarget().isPhaseShift()) {
                return null;
            }
            // check visibility unless self targeted
            if (!nextSkill.getStt().equals(TargetingTypeEnum.self)) {
                if (!Storage.getGameManager().checkVisuBetween(object, object.getTarget())) {
                    return null;
                }
            }
            // Ground-targeted AoE is not built here, so the primary skill is used instead.
            if (nextSkill.getStt().equals(TargetingTypeEnum.gtaoe)) {
                // take primarySkill
                nextSkill = object.getTemplate().getPrimarySkill();
            }
            // check if skill CD down, and if skill need target
            if (nextSkill.isCoolDown()) {
                if (object.getTemplate().getPrimarySkill().isCoolDown()) {
                    return null;
                } else {
                    nextSkill = object.getTemplate().getPrimarySkill();
                }
            }

            // check if Target needed
            if (nextSkill.getStt().isTargetNeeded()) {
                // Gap between the two bodies: the centre distance minus both range volumes. For
                // example, 12 - 1 - 1 = 10; with a skill range of 8, 10 - 1 = 9 > 8, so null is
                // returned. A negative skill range disables this test.
                float range = object.getRange(object.getTarget()) - object.getTarget().getNpcEnum().getRangeVolume() - object.getNpcEnum().getRangeVolume();
                if (nextSkill.getValueFromManager(SkillStateEnum.Range) >= 0
                        && range - 1 > nextSkill.getValueFromManager(SkillStateEnum.Range)) {
                    // dist too hight fro targeted Skill
                    return null;
                }
                // A targeted AoE is centred on the target's position, written into tempAr's
                // location.
                if (nextSkill.getStt().equals(TargetingTypeEnum.aoe)) {
                    object.getTarget().getLoc().toArray(tempAr.getLoc());
                    for (GameCharacter gaua : Storage.getGameManager().getGameCharactertList().values()) {
                        // add all ennemies inside aoe
                        if (gaua.isSpawn() && gaua.isAlive() && GameManager.mod.isEnnemy(object, gaua)) {
                            // Radius is measured from the target's centre to each enemy's centre,
                            // with no body volumes subtracted.
                            if (object.getTarget().getLoc().distance(gaua.getLoc()) <= nextSkill.getValueFromManager(SkillStateEnum.Radius)) {
                                targetList.add(new int[]{gaua.getId(), -1, 0, object.getId()});
                            }
                        }
                    }
                } else {
                    targetList.add(new int[]{object.getTarget().getId(), -1, 0, object.getId()});
                }

            } else {
                // no target needed
                object.getLoc().toArray(tempAr.getLoc());
                if (nextSkill.getStt().equals(TargetingTypeEnum.self)) {
                    targetList.add(new int[]{object.getId(), -1, 0, object.getId()});
                } else if (nextSkill.getStt().equals(TargetingTypeEnum.pbaoe)) {
                    // add all ennemies in range if inside radius of area
                    for (GameCharacter ch12 : Storage.getGameManager().getGameCharactertList().values()) {
                        if (ch12.isSpawn() && ch12.isAlive() && GameManager.mod.isEnnemy(object, ch12)) {
                            // For point-blank AoE, the enemy's range volume plus one unit is
                            // subtracted from the distance before comparing it with the radius.
                            float range = object.getRange(ch12.getLoc()) - ch12.getNpcEnum().getRangeVolume() - 1;
                            if (range <= nextSkill.getValueFromManager(SkillStateEnum.Radius)) {
                                targetList.add(new int[]{ch12.getId(), -1, 0, object.getId()});
                            }
                        }
                    }
                    // A point-blank AoE with no enemy inside the radius builds no action.
                    if (targetList.isEmpty()) {
                        return null;
                    }
                } else {
                    // cant manage this case
                    return null;
                }
            }
            // The list is copied into the int[][] form that ActionRequest.setWith takes.
            int[][] targets = new int[targetList.size()][4];
            for (int i = 0; i < targetList.size(); i++) {
                targets[i] = targetList.get(i);
            }
            tempAr.setWith(object, nextSkill, targets, null);
            tempAr.setSuccess(false);
            // reset lastTarget
            if (lastTarget != -1) {
                ch.setTarget(Storage.getGameManager().getGameCharacter(lastTarget));
                lastTarget = -1;
            }
            return tempAr;
        }
    }

    /**
     * Priority order: self-heal below 60% hp; then a non-enemy within 50 units that is alive at or
     * under 75% hp, or a dead human to resurrect; otherwise attack the character with the most
     * aggro using the offensive skill.
     */
    protected ActionRequest healerSequence(GameCharacter ch) {
        AbstractSkill nextSkill = null;
        GameCharacter targetChar = null;
        try {
            // Check self hp to self heal
            if (object.getPercentHp() < 0.6) {
                targetChar = ch;
                nextSkill = ch.getTemplate().getBestHealSkill();
            }
            if (targetChar == null) {
                // search targets to heal right now inside the game character list
                for (GameCharacter ch1 : Storage.getGameManager().getGameCharactertList().values()) {
                    // do not cast heal on ennemies
                    if (ch1.isSpawn() && !ch1.isPhaseShift() && !GameManager.mod.isEnnemy(object, ch1)) {
                        // heal a near ally under 75% hp
                        if (object.getRange(ch1.getLoc()) < 50) {
                            if (ch1.isAlive()) {
                                if (ch1.getPercentHp() <= 0.75f) {
                                    targetChar = ch1;
                                    nextSkill = object.getTemplate().getBestHealSkill();
                                }
                            } else if (ch1.isHuman()) {
                                // rez player near
                                targetChar = ch1;
                                nextSkill = object.getTemplate().geRezSkill();
                            }
                        }
                    }
                }
            }
            if (nextSkill != null) {
                // HEAL on target
                object.setTarget(targetChar);
            } else {
                // no heal found needed, so ATTACK
                nextSkill = object.getTemplate().getOffensiveSkill();
                // Get max aggro char and set it as target
                if (object.getMaxAggroCharacterId() == -1) {
                    return null;
                }
                GameCharacter gc = Storage.getGameManager().getGameCharacter(object.getMaxAggroCharacterId());
                // The id points to no live game character, so the stale aggro entry is removed.
                if (gc == null) {
                    object.getAggroManager().removeAggro(object.getMaxAggroCharacterId());
                    return null;
                }
                object.setTarget(gc);
            }
            // stop if object not in range
            if (object.getRange(object.getTarget()) > nextSkill.getRange()) {
                tl("healerSequence() : not in Skill range !");
                return null;
            }
            // stop if skill cd
            if (nextSkill.isCoolDown()) {
                tl("healerSequence() : CD down");
                return null;
            }
            // visu ok
            if (!Storage.getGameManager().checkVisuBetween(object, object.getTarget())) {
                return null;
            }
            // return built action
            tempAr.setWith(object, nextSkill, new int[][]{{object.getTarget().getId(), -1, 0, object.getId()}}, null);
            tempAr.setSuccess(false);
            tl("healerSequence() : " + tempAr);
            return tempAr;
        } catch (Exception ex) {
            LoggerManager.tle(ex);
            return null;
        }
    }

    /**
     * Decides whether the NPC keeps fighting, and if so builds this tick's action into the action
     * field and sets actionRange to that skill's range.
     */
    public void buildAction() {
        // test if aggro must be dropped or target is still valid
        if (dropAggroConditions()) {
            if (noMoreEnnemies()) {
                setTargetLoc(object.getLoc());
                object.reset();
                dir.set(0, 0, 0);
                object.up = false;
                object.setWalkDirection(dir);
            }
            actionRange = LOCREACHED_VALUE;
            return;
        } else {
            if (object.getTarget() == null) {
                // let the mod manage what to do when target=null
                GameManager.mod.gameCharacterActionOnNullTarget(this);
                return;
            } else {
                // A dead or phase-shifted target ends fighting only while the NPC is in aggro;
                // otherwise building continues.
                if (!object.getTarget().isAlive() || object.getTarget().isPhaseShift()) {
                    if (object.isAggro()) {
                        if (noMoreEnnemies()) {
                            setTargetLoc(object.getLoc());
                            object.reset();
                            dir.set(0, 0, 0);
                            object.up = false;
                            object.setWalkDirection(dir);
                        }
                        actionRange = LOCREACHED_VALUE;
                        return;
                    }
                }
            }
        }

        // stick take spot
        object.setMovState(MovementState.STICK);

        try {
            // can fight
            if (!object.isActionFree() || object.isMuted()) {
                tl("buildAction() : " + object.getLogName() + " cannot fight, not actionFree !", Level.WARNING);
                return;
            }
            if (object.isGlobalCoolDownDRunning()) {
                return;
            }

            // A subclass special sequence takes precedence; the healer or standard sequence runs
            // only when it returns null.
            action = doSpecialSequence();
            // check with good sequence
            if (action == null) {
                action = doSequence(object);
            }
            if (action != null) {
                SkillEnum skillEnum;
                // The action index is either a SkillEnum ordinal or an index into the character's
                // own skill list, and its range becomes actionRange.
                if (action.isActionFromSkillEnum()) {
                    skillEnum = SkillEnum.values()[action.getAction()];
                } else {
                    skillEnum = object.getSkillByIndex(action.getAction(), false).getSkillEnum();
                }
                actionRange = skillEnum.getRange();
                action.setRequestFightStatus(ActionRequest.FightStatus.Start);
            } else {
                // action range to primary
                actionRange = object.getTemplate().getPrimarySkill().getRange();

            }

        } catch (Exception e) {
            tl("buildAction() : " + object.getLogName() + " Exception catched", Level.WARNING);
            LoggerManager.tle(e);
            action = null;
            return;
        }

    }

    protected AbstractSkill selectNextSkill() {
        // Draws a skill index from 1 to the skill table length with FastMath.nextRandomInt, so
        // slot 0 is never drawn here; a null result falls back to the primary skill.
        AbstractSkill nextSkill = object.getSkillByIndex(FastMath.nextRandomInt(1, object.getTemplate().getSkillTab().length), true);
        if (nextSkill == null) {
            // go back to basics (primary skill)
            nextSkill = object.getTemplate().getPrimarySkill();
        } else {
            // test if Mind Controling skill target char in range. If so, find a better target
            if (nextSkill.getSkillEnum() == SkillEnum.Charm || nextSkill.getSkillEnum() == SkillEnum.Mezmerize) {
                if (Storage.getGameManager().getPlayerList().size() > 1) {
                    GameCharacter prevTarget = object.getTarget();
                    for (GameCharacter oth : Storage.getGameManager().getPlayerList().values()) {
                        if (prevTarget.getId() != oth.getId() && object.getRange(oth) <= SkillEnum.Charm.getRange()
                                && !oth.isPhaseShift() && oth.isAlive()) {
                            lastTarget = prevTarget.getId();
                            object.setTarget(oth);
                        }
                    }
                }
            }
        }
        return nextSkill;
    }

    protected boolean noMoreEnnemies() {
        // True only when the top aggro character exists and is dead or phase-shifted; an unknown
        // id or -1 gives false.
        GameCharacter ch = Storage.getGameManager().getGameCharacter(object.getMaxAggroCharacterId());
        if (ch != null) {
            return !ch.isAlive() || ch.isPhaseShift();
        }
        return false;
    }

    /**
     * Checked first in buildAction; true stops fighting for this tick.
     */
    public abstract boolean dropAggroConditions();

    /**
     * Tried before doSequence; null falls through to the healer or standard sequence.
     */
    public abstract ActionRequest doSpecialSequence();

    /**
     * Called each frame while the NPC is alive, in aggro and has a target.
     */
    public abstract void runSpecialAction(float fwt);

    /**
     * if return action != null, the action sent will be process in FighManager
     * else nothing stands for normal ai process
     *
     * @return ActionRequest ar , null if noot action control
     */
    public ActionRequest timerUpdate() {
        // Cleared first, so any early return below yields null and no action.
        action = null;

        /// check fall troung doors
        if (Math.abs(object.getLoc().y - object.getSpawnLoc().y) > 100) {
            // swarm NPCs only drop their target
            if (object.getNpcEnum().actAsSwarm()) {
                object.setTarget(null);
            } else {
                // re spawn
                tl(object.getLogName() + " is falling throught walls (y < -100), goto spwan (y+1) loc", Level.WARNING);
                // The spawn location itself is raised by one unit on each occurrence, then the NPC
                // is moved there.
                object.getSpawnLoc().addLocal(0, 1, 0);
                object.setLoc(object.getSpawnLoc());
                object.setNeedSync(true);
            }

            return null;
        }
        // region inactive
        if (!GameManager.mod.isTownOnly() && object.getLoc().y > -100) {
            if (!object.getNpcEnum().getFaction().equals(FactionEnum.Merals)) {
                object.setTarget(null);
                // unactivate and null reset
                object.activated(false, true);
                return null;
            }
        }
        // In passive mode no action is built, so null is returned.
        if (!passiveMode) {
            // build the next action
            buildAction();
        }
        // return built action

        return action;

    }

    /**
     * Sends the path-finder toward the target while there is one; otherwise it wanders via move()
     * or follows a leader.
     */
    protected void movementControlUpdate(float tpf) {

        // stick movement on target
        if (object.getTarget() != null) {
            if (object.getTarget().isPhaseShift() || !object.getTarget().isAlive()) {
                object.setTarget(null);
                return;
            }

            // if target loc moving, update targetloc and view dirs
            if (targetLoc.distance(object.getTarget().getLoc()) > 4) {
                targetLoc.set(object.getTarget().getLoc());
                view.set(targetLoc.x - object.getLoc().x, 0, targetLoc.z - object.getLoc().z);
            } else {
                view.set(object.getTarget().getLoc().x - object.getLoc().x, 0, object.getTarget().getLoc().z - object.getLoc().z);
            }
            view.y = 0.0f;
            view.normalizeLocal();
            if (object.getPathFinderMoveControl() != null) {
                object.getPathFinderMoveControl().setTargetLoc(targetLoc);
                object.getPathFinderMoveControl().setView(view);
                object.getPathFinderMoveControl().setEnabled(true);
            }
        } else {
            // NPCs that can move wander with the path-finder off; the rest use leader or spawn
            // following below.
            if (object.getNpcEnum().isCanMove()) {
                // move at spot pattern
                if (object.getPathFinderMoveControl() != null) {
                    object.getPathFinderMoveControl().setEnabled(false);
                }
                move();
            } else {
                // follow leader behavior, inside max 40 meters
                if (leader != null) {
                    // check tier depedance
                    if (Math.abs(leader.getLoc().y - object.getLoc().y) > 200) {
                        // re set moveDevice and tier PathFinder
                        if (object.getPathFinderMoveControl() != null) {
                            object.getPathFinderMoveControl().setEnabled(false);
                            // re build compagnion PathFinder to player tier PathFinder
                            int mytier = 1;
                            if (!GameManager.mod.isTownOnly()) {
                                mytier = GameManager.getTierFromY(leader);
                            }
                            if (mytier > 0) {
                                object.getPathFinder().reset();
                                object.getPathFinder().build(GameManager.getGraphFromTier(mytier));
                            }
                        }

                        object.setLoc(leader.getLoc());
                        return;
                    }
                    // The NPC walks toward the leader when ordered to, within 40 units or in
                    // aggro; otherwise it teleports to the leader.
                    if (changeLeaderOrderUp || leader.getLoc().distance(object.getLoc()) <= 40 || object.isAggro()) {
                        targetLoc.set(leader.getLoc());
                    } else {
                        object.setLoc(leader.getLoc());
                        return;
                    }
                } else {
                    // if standeMode, no following
                    if (standMode || masterLeader == null) {
                        targetLoc.set(object.getSpawnLoc());
                    } else {
                        // follow mastar leader by default, and make new AI change loyalty
                        changeLeaderOrderUp = true;
                        leader = masterLeader;
                    }
                }
                // The threshold is 3 units in both cases; farther away, the path-finder is pointed
                // at targetLoc.
                if (object.getLoc().distance(targetLoc) > (leader != null ? 3 : 3)) {
                    // re enable Pathfinding AND set target
                    view = targetLoc.subtract(object.getLoc());
                    view.y = 0.0f;
                    view.normalizeLocal();
                    if (object.getPathFinderMoveControl() != null) {
                        object.getPathFinderMoveControl().setEnabled(true);
                        object.getPathFinderMoveControl().setTargetLoc(targetLoc);
                        object.getPathFinderMoveControl().setView(view);
                    }

                } else {
                    // Close enough: stop in place and clear the leader-change order.
                    targetLoc.set(object.getLoc());
                    dir.set(0, 0, 0);
                    object.up = false;
                    changeLeaderOrderUp = false;
                }
                object.setNeedSync(true);
            }

        }
    }

    protected void controlUpdate(float tpf) {
        // Dead NPCs neither move nor run special actions.
        if (!object.isAlive()) {
            return;
        }
        movementControlUpdate(tpf);
        // override place where run a special action
        if (object.isAggro() && object.getTarget() != null) {
            runSpecialAction(tpf);
        }
    }

    @Override
    public AbstractAiControl cloneForSpatial(Spatial spatial) {
        // A copy of this control is attached, with its own aggro and target lists.
        AbstractAiControl control = (AbstractAiControl) jmeClone();
        // Cleared so that addControl can attach the copy to the new spatial.
        control.spatial = null;
        control.aggroList = new AggroList();
        control.targetList = new ArrayList<>();
        spatial.addControl(control);
        return control;
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    @Override
    public String toString() {
        return "AiControl{" + "spot=" + spot + ", enabled=" + enabled + '}';
    }

    public boolean isStandMode() {
        return standMode;
    }

    public void setStandMode(boolean standMode) {
        this.standMode = standMode;
    }

    public boolean isPassiveMode() {
        return passiveMode;
    }

    public void setPassiveMode(boolean passiveMode) {
        this.passiveMode = passiveMode;
    }

    public boolean isChangeLeaderOrderUp() {
        return changeLeaderOrderUp;
    }

    public void setChangeLeaderOrderUp(boolean changeLeaderOrderUp) {
        this.changeLeaderOrderUp = changeLeaderOrderUp;
    }

    public GameCharacter getMasterLeader() {
        return masterLeader;
    }

    public void setMasterLeader(GameCharacter masterLeader) {
        this.masterLeader = masterLeader;
    }

    public GameCharacter getLeader() {
        return leader;
    }

    public void setLeader(GameCharacter leader) {
        this.leader = leader;
    }

    // return if self in range range to loc
    public boolean isInRange(Vector3f loc, float range) {
        // A negative range is treated as its absolute value; a distance exactly equal to the range
        // counts as in range.
        return object.getRange(loc) <= Math.abs(range);
    }

    // return if target loc is within range of self
    public boolean isLocReached(float range) {
        // Tests the distance from the NPC to its current targetLoc against the given range.
        return isInRange(targetLoc, range);
    }

    public SpotNode getSpot() {
        return spot;
    }

    public void setSpot(SpotNode spot) {
        this.spot = spot;
    }

    public ActionRequest getAction() {
        return action;
    }

    public void setAction(ActionRequest action) {
        this.action = action;
    }

    public float getActionRange() {
        return actionRange;
    }

    public void setActionRange(float actionRange) {
        this.actionRange = actionRange;
    }

    public AggroList getAggroList() {
        return aggroList;
    }

    public void setAggroList(AggroList aggroList) {
        this.aggroList = aggroList;
    }

    public int getPrioTargetId() {
        return prioTargetId;
    }

    public void setPrioTargetId(int prioTargetId) {
        this.prioTargetId = prioTargetId;
    }
}
