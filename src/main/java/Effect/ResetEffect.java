/*
 * Instant effect that puts the owner back in its normal state, drops a non-human's target and
 * aggression, and records RESET as the last applied effect.
 */
package Effect;

import Entity.GameCharacter;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

public class ResetEffect extends AbstractEffect {

	public ResetEffect(GameCharacter owner) {
		super(owner, "Reset", DurationEnum.NONE.getPower(), EffectDefinitionEnum.RESET);
	}
	
	@Override
	public boolean apply() {
		owner.setNormalState();
		// Humans keep their target; only non-humans lose target and aggression.
		if(!owner.isHuman()) {
			owner.setTarget(null);
			owner.setAggressive(false);
		}
		// The ordinal is stored as a byte, so it must stay within the byte range.
		owner.setLastAppliedEffectId((byte) EffectDefinitionEnum.RESET.ordinal());
		return true;
	}

	@Override
	public void fadeAction() {
		// do nothing
	}
	
	@Override
	public void removeGraphicalEffect(GameCharacter owner) {
		// do nothing
	}
}
