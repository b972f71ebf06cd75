/*
 * Default-style AI whose only special is a last-gasp Death Blow. Below 15% health while aggroed,
 * it fires at every living enemy player within 8 units. World-object NPCs start passive.
 */
package AI;

import Entity.GameCharacter;

import Enum.SkillEnum;

import Main.Storage;

import Manager.GameManager;

import Requests.ActionRequest;

import java.util.ArrayList;
import java.util.Iterator;

public class AiLostSoulControl extends AbstractAiControl {

	public AiLostSoulControl() {
	}

	public AiLostSoulControl(GameCharacter owner) {
		super(owner);
		if (owner.getNpcEnum().isWorldObject()) {
			setPassiveMode(true);
		}
	}

	@Override
	public void runSpecialAction(float tpf) {
	}

	@Override
	public boolean dropAggroConditions() {
		return standardDropAggroConditions();
	}

	@Override
	public ActionRequest doSpecialSequence() {
		if (object.getPercentHp() < 0.15f && object.isAggro()) {
			ActionRequest action = new ActionRequest();
			ArrayList<int[]> list = new ArrayList<>();
			Iterator<GameCharacter> it = Storage.getGameManager().getPlayerList().values().iterator();
			while (it.hasNext()) {
				GameCharacter p = it.next();
				if (p.isAlive() && GameManager.mod.isEnnemy(object, p) && object.getRange(p) <= 8f) {
					list.add(new int[]{p.getId(), -1, 0, object.getId()});
				}
			}
			// The list is copied into one row per target, each holding the player id, -1, 0 and
			// the caster id. With nobody in reach, the array has no rows.
			int[][] tab = new int[list.size()][4];
			for (int j = 0; j < list.size(); j++) {
				tab[j] = (int[]) list.get(j);
			}

			action.setWith(object, SkillEnum.DeathBlow, tab, null);
			action.setSuccess(false);
			action.setRequestFightStatus(ActionRequest.FightStatus.Fire);
			action.setActionFromSkillEnum(true);
			return action;
		}
		return null;
	}
}
