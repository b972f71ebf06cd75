/*
 * AI for liches and witches. Witches start phase-shifted, passive, immune and unselectable until a
 * scripted event lifts these, and any phase-shifted owner stays rooted in place.
 */
package AI;

import Entity.GameCharacter;

import Enum.NpcEnum;

import Requests.ActionRequest;

public class AiLichControl extends SpecialAiControl {

	public AiLichControl(GameCharacter owner) {
		super(owner);
		if (owner.getNpcEnum() == NpcEnum.Witches) {
			owner.setPhaseShift(true);
			setPassiveMode(true);
			owner.setImmune(true);
			owner.setSelectable(false);
		}
	}

	@Override
	public void runSpecialAction(float tpf) {
	}

	@Override
	protected void movementControlUpdate(float tpf) {
		// Clearing the target, direction and order flags holds it still while phase-shifted.
		if (object.isPhaseShift()) {
			//ignore movement when phaseshift is active
			targetLoc.set(object.getLoc());
			dir.set(0, 0, 0);
			object.up = false;
			this.changeLeaderOrderUp = false;
			return;
		}
		super.movementControlUpdate(tpf);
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
