/*
 * Controls a mob that keeps aggro: when its target dies it retargets the first living human on its
 * tier, or stops and resets if none is left. Otherwise each buildAction call sets STICK movement
 * and asks doSequence for an action. The chosen skill's range becomes actionRange, and the request
 * is dropped during the global cooldown or while muted.
 */
package AI;

import Entity.GameCharacter;

import Logger.LoggerManager;

import Main.Storage;

import Manager.GameManager;

import Requests.ActionRequest;

import Skill.AbstractSkill;

import StateEnum.MovementState;

import java.util.logging.Level;

/*
 * Swarm behaviour: sticks to any living human player on the same tier, without pathfinding.
 */
public class AiSwarmControl extends AbstractAiControl {

    public AiSwarmControl(GameCharacter object) {
        super(object);
    }

    @Override
    protected boolean noMoreEnnemies() {
        // No distance or phase-shift check, unlike the boss versions; the first match in
        // player-list order wins.
        for (GameCharacter gc : Storage.getGameManager().getPlayerList().values()) {
            if (gc.isHuman() && GameManager.getTierFromY(gc) == GameManager.getTierFromY(object) && gc.isAlive()) {
                object.setTarget(gc);
                return false;
            }
        }
        return true;
    }

    @Override
    public void runSpecialAction(float tpf) {
    }

    @Override
    public boolean dropAggroConditions() {
        // Aggro is never dropped through this check; losing the target is handled in buildAction
        // instead.
        return false;
    }

    @Override
    public ActionRequest doSpecialSequence() {
        return null;
    }

    @Override
    public void buildAction() {
        if (object.getTarget() == null) {
            return;
        }

        // if target is dead and nobody else is left, stop where we are
        if (!object.getTarget().isAlive() && object.isAggro()) {
            // noMoreEnnemies retargets as a side effect, so when it finds someone the next call
            // proceeds against the new target. Either way, this call only sets actionRange to
            // LOCREACHED_VALUE.
            if (noMoreEnnemies()) {
                object.setTarget(null);
                object.setAggressive(false);
                setTargetLoc(object.getLoc());
                object.reset();
                dir.set(0, 0, 0);
                object.up = false;
                object.setWalkDirection(dir);
            }
            actionRange = LOCREACHED_VALUE;
            return;
        }

        object.setMovState(MovementState.STICK);
        try {
            if (object.isActionFree()) {
                action = doSequence(object);

                if (action != null) {
                    // get the skill
                    AbstractSkill skill = object.getSkillByIndex(action.getAction(), true);
                    if (skill != null) {
                        // get his range
                        actionRange = skill.getRange();
                        // actionRange is still taken from the skill even when the request is
                        // dropped here.
                        if (object.isGlobalCoolDownDRunning() || object.isMuted()) {
                            action = null;
                        } else {

                            action.setRequestFightStatus(ActionRequest.FightStatus.Start);
                        }
                    } else {
                        tl("buildAction() : skill not found for " + object.getLogName() + ", index = " + action.getAction() + ", " + object.getSkills(), Level.WARNING);
                        action = null;
                    }
                } else {
                    // With no action, the range falls back to the template's primary skill.
                    actionRange = object.getTemplate().getPrimarySkill().getRange();
                }
            } else {
                tl("buildAction() : " + object.getLogName() + " cannot fight, not actionFree !", Level.WARNING);
            }
        } catch (Exception e) {
            tl("buildAction() : " + object.getLogName() + " Exception catched", Level.WARNING);
            LoggerManager.tle(e);
            action = null;
        }
    }

}
