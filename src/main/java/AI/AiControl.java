/*
 * Default AI with no special action or sequence. World-object NPCs start passive, and the others
 * use the standard aggro drop rules.
 */
package AI;

import Entity.GameCharacter;

import Requests.ActionRequest;

public class AiControl extends AbstractAiControl {

	public AiControl() {
	}

	public AiControl(GameCharacter owner) {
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
		return null;
	}
}
