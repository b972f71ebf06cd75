/*
 * Mark that fires Quickness on the caster each iteration and links fortune to the Fortune skill
 * state, with its power read from the caster's Slice skill.
 */
package Effect;

import Enum.EffectDefinitionEnum;
import Enum.ObjectStateEnum;
import Enum.SkillStateEnum;

public class MarkOfAelienEffect extends MarkEffect{
	public MarkOfAelienEffect() {
		super(EffectDefinitionEnum.MARKOFAELIEN, "Quickness", new int[][]{{ObjectStateEnum.FORTUNE.ordinal(), SkillStateEnum.Fortune.ordinal()}});
	}
	@Override
	public float getPower() {                             // celerity value of the caster's Slice skill
		// Evaluated on each call, so power follows the caster's current Slice value.
		return caster.getSkillManager().getValue(caster.getSkillByName("Slice"), SkillStateEnum.Celerity);
	}
}
