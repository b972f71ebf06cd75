/*
 * Crowd-control effect that sets the owner's muted flag on apply and clears it on fade, defaulting
 * to the MUTE definition.
 */
package Effect;

import Enum.EffectDefinitionEnum;

public class MuteEffect extends CCEffect {

	/**
	 * Any CCEffect can be copied, not only a MuteEffect.
	 */
	public MuteEffect(CCEffect mute) {
		super(mute);
	}

	public MuteEffect() {
		super(null, EffectDefinitionEnum.MUTE.name()+"_BUFF", EffectDefinitionEnum.MUTE.getDuration(), EffectDefinitionEnum.MUTE);
	}

	@Override
	public boolean apply() {
		owner.setMuted(true);
		return true;
	}

	@Override
	public void fadeAction() {
		owner.setMuted(false);
	}
}
