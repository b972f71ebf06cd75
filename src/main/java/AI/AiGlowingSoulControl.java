/*
 * AI for a soul whose only attack is Glowing Wave. timerUpdate first guards against straying
 * vertically from spawn. It also drops aggro for non-Merals souls above y -100 when the mod is not
 * town-only. Otherwise buildAction prepares a wave at the current target, which is kept only when
 * it can be cast now and the target is in reach.
 */
package AI;

import Entity.GameCharacter;

import Enum.FactionEnum;
import Enum.SkillEnum;

import Logger.LoggerManager;

import Manager.GameManager;

import Requests.ActionRequest;

import StateEnum.MovementState;

import java.util.logging.Level;

public class AiGlowingSoulControl extends AbstractAiControl {

	public AiGlowingSoulControl(GameCharacter owner) {
		super(owner);
		setPassiveMode(true);
	}

	@Override
	public ActionRequest timerUpdate() {
		action = null;
		// More than 100 units above or below spawn: swarm souls just lose their target. Others are
		// moved back to a spawn point that rises by one unit each time this triggers.
		if (Math.abs(object.getLoc().y - object.getSpawnLoc().y) > 100) {
			//go back to spawn loc to prevent falling through walls outside of the map.
			if ((object.getNpcEnum().actAsSwarm())) {
				object.setTarget(null);
			} else {
				tl(object.getLogName() + " is falling throught walls (y < -100), goto spwan (y+1) loc", Level.WARNING);
				object.getSpawnLoc().addLocal(0, 1f, 0);
				object.setLoc(object.getSpawnLoc());
				object.setNeedSync(true);
			}
			return null;
		} else if (!GameManager.mod.isTownOnly() && object.getLoc().y > -100 && !object.getNpcEnum().getFaction().equals(FactionEnum.Merals)) {
			//Drop aggro outside of town only mode
			object.setTarget(null);
			object.activated(false, true);
			return null;
		}
		buildAction();
		return action;
	}

	@Override
	public void buildAction() {
		if (object.getTarget() == null) {
			return;
		}
		if (!object.getTarget().isAlive()) {
			// A dead target makes the soul expire half a second later.
			object.setExpiredTime(0.5f);
			return;
		}
		object.setMovState(MovementState.STICK);
		if (object.isActionFree()) {
			try {
				action = new ActionRequest();
				action.setActionFromSkillEnum(false);
				action.setWith(object, SkillEnum.GlowingWave, new int[][]{{object.getTarget().getId(), -1, 0, object.getId()}}, object.getTarget().getLoc());
				action.setAction(object.getSkillByName("GlowingWave").getTemplateTabIndex());
				action.setSuccess(false);
			} catch (Exception e) {
				tl("buildAction() : " + object.getLogName() + " Exception catched", Level.WARNING);
				LoggerManager.tle(e);
				action = null;
			}

			actionRange = SkillEnum.GlowingWave.getRange();
			if (action != null) {
				// Reach allows 2 units of slack: with a range of 10, a target at 11.5 passes,
				// since 11.5 - 2 = 9.5.
				if (!object.isGlobalCoolDownDRunning() && !object.isMuted() && !(object.getRangeToTarget() - 2f > actionRange)) {
					action.setRequestFightStatus(ActionRequest.FightStatus.Start);
				} else {
					action = null;
				}
			}
		} else {
			tl("buildAction() : " + object.getLogName() + " cannot fight, not actionFree !", Level.WARNING);
		}
	}

	@Override
	public void runSpecialAction(float tpf) {
	}

	@Override
	public boolean dropAggroConditions() {
		return false;
	}

	@Override
	public ActionRequest doSpecialSequence() {
		return null;
	}
}
