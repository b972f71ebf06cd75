/*
 * Instant interrupt effect whose apply, fade and interrupt paths do nothing beyond returning
 * success.
 */
package Effect;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

/**
 * Interrupt the current action.
 * 
 * 
 */
public class InterruptEffect extends AbstractEffect {

	public InterruptEffect() {
		super(null, "Interrupt",
				DurationEnum.NONE.getPower(), EffectDefinitionEnum.INTERRUPT);
	}

	@Override
	public boolean apply() {
		return true;
	}

	@Override
	public void fadeAction() {
	}

	/**
	 * Routes interrupt handling to the empty fadeAction.
	 */
	@Override
	public void interruptAction() {
		this.fadeAction();
	}
}
