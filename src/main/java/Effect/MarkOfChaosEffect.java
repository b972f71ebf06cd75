/*
 * Mark that links run speed to the Speed skill state and, on its owner's death, fires DeathBlow
 * from the owner's id with the caster as source, using DeathBlow's fixed power.
 */
package Effect;

import CustomListener.AbstractListenerEvent;
import CustomListener.CustomStateEvent;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.ObjectStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

public class MarkOfChaosEffect extends MarkEffect{
	public MarkOfChaosEffect() {
		// A null skill name means no skill fires on each iteration; DeathBlow comes only from the
		// death reaction.
		super(EffectDefinitionEnum.MARKOFCHAOS, null, new int[][]{{ObjectStateEnum.RUNSPEED.ordinal(), SkillStateEnum.Speed.ordinal()}});
			eventInteractionEnum = InteractionEnum.I_DEAD;	// react when the marked owner dies
	}
	@Override
	public <T> void reactToEvent(AbstractListenerEvent<T> event) {
		CustomStateEvent param = new CustomStateEvent();
		// The target is the dead owner and the caster id is the source; the last slot is null
		// here.
		param.set(this, owner.getId(), SkillEnum.DeathBlow.ordinal(), caster.getId(), null);//caster id
		param.setName("FIRE_SKILL_INFO");  
		fireEvent(param);
	}
	@Override  // uses the power of the DeathBlow skill
	public float getPower() {
		// Constant from the enum, independent of the caster's skills.
		return SkillEnum.DeathBlow.getPower();
	}
}
