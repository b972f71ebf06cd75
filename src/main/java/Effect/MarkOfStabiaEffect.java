/*
 * Mark with no stat pairs that fires ManaLeech on the caster each iteration, its power read from
 * the caster's ShockWave Restitution value on each call.
 */
package Effect;

import Enum.EffectDefinitionEnum;
import Enum.SkillStateEnum;

public class MarkOfStabiaEffect extends MarkEffect{
	public MarkOfStabiaEffect() {
		super(EffectDefinitionEnum.MARKOFSTABIA, "ManaLeech", (int[][])null);
	}
	@Override
	public float getPower() {
		return caster.getSkillManager().getValue(caster.getSkillByName("ShockWave"), SkillStateEnum.Restitution);
	}

}
