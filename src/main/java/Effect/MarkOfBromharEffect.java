/*
 * Mark that links defence to the Weakness skill state and, when its owner dies, asks for
 * RainOfBlood to be fired from the owner's id with the caster as source.
 */
package Effect;

import CustomListener.AbstractListenerEvent;
import CustomListener.CustomStateEvent;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.ObjectStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

public class MarkOfBromharEffect extends MarkEffect {
	public MarkOfBromharEffect() {
		// A null skill name means consummeIteration fires nothing, so the death reaction is the
		// only skill this mark triggers.
		super(EffectDefinitionEnum.MARKOFBROMHAR, null, new int[][]{{ObjectStateEnum.DEFCOEF.ordinal(), SkillStateEnum.Weakness.ordinal()}});
		eventInteractionEnum = InteractionEnum.I_DEAD;	// react when the marked owner dies
	}
	
	@Override
	public <T> void reactToEvent(AbstractListenerEvent<T> event) {
		CustomStateEvent param = new CustomStateEvent();
		// The arguments are the dead owner's id as target, the skill ordinal and the caster id;
		// the caster id also fills the last slot, where MarkOfChaosEffect passes null.
		param.set(this, owner.getId(), SkillEnum.valueOf("RainOfBlood").ordinal(), caster.getId(), caster.getId());//caster id
		param.setName("FIRE_SKILL_INFO");
		fireEvent(param);
	}
}
