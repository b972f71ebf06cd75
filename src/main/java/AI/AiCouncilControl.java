/*
 * AI for council members that sleep until a boss releases them, then fight an eligible player and
 * shield themselves when hurt. While passive, setPassiveMode keeps them immune, frozen,
 * unselectable and unanimated, and controlUpdate skips the whole AI. Once health is below 80%,
 * runSpecialAction runs down a shield timer. Each time that timer goes negative, doSpecialSequence
 * casts a self-targeted Greater Veil and resets the timer to 24 seconds.
 */
package AI;

import Entity.GameCharacter;

import Enum.SkillEnum;

import Main.Storage;

import Manager.GameManager;

import Requests.ActionRequest;

import Skill.AbstractSkill;

import com.jme3.math.FastMath;

import java.util.Iterator;

public class AiCouncilControl extends AbstractAiControl {

	boolean useCouncilShield;
	float shieldNextTime;

	public AiCouncilControl(GameCharacter owner) {
		super(owner);
		setPassiveMode(true);
	}

	@Override
	protected void controlUpdate(float tpf) {
		if (passiveMode) {
			return;
		}
		super.controlUpdate(tpf);
	}

	@Override
	public void runSpecialAction(float tpf) {
		useCouncilShield = object.getPercentHp() < 0.8f;
		if (useCouncilShield) {
			shieldNextTime -= tpf;
		}
	}

	@Override
	public boolean dropAggroConditions() {
		return false;
	}

	@Override
	protected AbstractSkill selectNextSkill() {
		// Picks a random index from 1 up to the skill table length. A missing skill, or Drain on
		// normal difficulty, falls back to the primary skill.
		int index = FastMath.nextRandomInt(1, object.getTemplate().getSkillTab().length);
		AbstractSkill skill = object.getSkillByIndex(index, true);
		if (skill == null || (skill.getSkillEnum() == SkillEnum.Drain && GameManager.GAME_DIFFICULTY == GameManager.GAME_NORMAL)) {
			skill = object.getTemplate().getPrimarySkill();
		}
		return skill;
	}

	@Override
	public ActionRequest doSpecialSequence() {
		if (useCouncilShield && shieldNextTime < 0) {
			shieldNextTime = 24;
			return runVeil();
		}
		return null;
	}

	/**
	 * Targets the first living human player on the same tier within range,
	 * returns true when there is none or when passive
	 */
	@Override
	protected boolean noMoreEnnemies() {
		if (passiveMode) {
			return true;
		}

		Iterator<GameCharacter> it = Storage.getGameManager().getPlayerList().values().iterator();
		while (it.hasNext()) {
			GameCharacter t = it.next();
			// Only a living, human, non phase-shifted player on the same tier within 100 units
			// counts. The first one found in list order becomes the target.
			if (t.isHuman() && GameManager.getTierFromY(t) == GameManager.getTierFromY(object) && t.isAlive() && !t.isPhaseShift() && object.getRange(t) <= 100) {
				object.setTarget(t);
				return false;
			}
		}
		return true;
	}

	private ActionRequest runVeil() {
		ActionRequest ar = new ActionRequest();
		int[][] info = new int[1][4];
		info[0] = new int[]{object.getId(), -1, 0, object.getId()};
		ar.setWith(object, SkillEnum.GreaterVeil, info, null);
		ar.setActionFromSkillEnum(true);
		ar.setSuccess(false);
		return ar;
	}

	@Override
	public final void setPassiveMode(boolean passive) {
		super.setPassiveMode(passive);
		object.setImmune(passive);
		object.setFrozen(passive);
		object.setSelectable(!passive);
		if (object.getCustomAnimControl() != null) {
			object.getCustomAnimControl().setEnabled(!passive);
			object.getCustomAnimControl().getAnimationControl().setEnabled(!passive);
		}
	}
}
