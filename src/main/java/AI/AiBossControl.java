/*
 * Base for boss AI. It holds a phase number and reusable request objects that subclasses fill and
 * broadcast, plus a step counter and timer for scripted sequences. It yells once on its first
 * special action, and its dropAggroConditions always returns false.
 */
package AI;

import Entity.GameCharacter;

import Requests.ActionRequest;
import Requests.CreateCharacterRequest;
import Requests.CreatePowerUpRequest;
import Requests.ScriptedEventRequest;
import Requests.StateUpdateRequest;

public class AiBossControl extends SpecialAiControl {

	protected int phaseID = 0;
	protected ScriptedEventRequest scriptedEventRequest = new ScriptedEventRequest();
	protected StateUpdateRequest stateRequest = new StateUpdateRequest();
	protected CreateCharacterRequest npcCreateRequest = new CreateCharacterRequest();
	protected CreatePowerUpRequest pur = new CreatePowerUpRequest();
	protected int scriptOrder = 0;
	protected float timeElapsed = 0f;

	public AiBossControl(GameCharacter owner) {
		super(owner);
	}

	/**
	 * Yells once, the first time it is called
	 */
	@Override
	public void runSpecialAction(float tpf) {
		if (!hasYelled) {
			hasYelled = true;
			yell();
		}
	}

	@Override
	public boolean dropAggroConditions() {
		return false;
	}

	@Override
	public ActionRequest doSpecialSequence() {
		return null;
	}

	public int getPhase() {
		return phaseID;
	}

	public void setPhase(int id) {
		this.phaseID = id;
	}
}
