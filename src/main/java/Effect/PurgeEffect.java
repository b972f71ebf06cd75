/*
 * Effect with a fixed HIGH_5k duration whose apply, fade and interrupt all do nothing beyond
 * returning success.
 */
package Effect;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

public class PurgeEffect extends AbstractEffect {

	public PurgeEffect(EffectDefinitionEnum effect) {
		super(null, effect.name()+"_BUFF", DurationEnum.HIGH_5k.getPower(), effect);
	}
	
	@Override
	public boolean apply() {
		return true;
	}

	@Override
	public void fadeAction() {
		// do nothing
	}
	
	@Override
	public void interruptAction() {
		fadeAction();
	}
}
