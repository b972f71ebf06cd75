package AI;

import Entity.GameCharacter;

import Enum.NpcEnum;

import Main.Storage;

import Requests.ActionRequest;

/**
 * @see SpecialAiControl
 */
public class AiBlackWidowControl extends SpecialAiControl {

	public AiBlackWidowControl(GameCharacter owner) {
		super(owner);
	}
	/**
	 * Special action that will perform the following action
	 * <br> - Invoke N Giant Dread Spider near the mob
	 */
	@Override
	public void runSpecialAction(float tpf) {
		nextInvokeTime -= tpf;
		if (nextInvokeTime <= 0) {
			// Spawns one spider more than the number of players, within a radius of 20.
			byte maxMob = (byte) Storage.getGameManager().getPlayerList().size();
			this.invoke(NpcEnum.Giant_Dread_Spider, maxMob + 1, 20f);
		}
	}

	@Override
	public boolean dropAggroConditions() {
		return standardDropAggroConditions();
	}

	@Override
	public ActionRequest doSpecialSequence() {
		return null;
	}
}
