/*
 * Mark with no stat pairs that fires LifeLeech on the caster each iteration, its power read from
 * the caster's BreathOfLife LifeLeech value on each call.
 */
package Effect;

import Enum.EffectDefinitionEnum;
import Enum.SkillStateEnum;

public class MarkOfYshanteEffect extends MarkEffect {
	public MarkOfYshanteEffect() {
		super(EffectDefinitionEnum.MARKOFYSHANTE, "LifeLeech", (int[][])null);
	}
	@Override
	public float getPower() {
		return caster.getSkillManager().getValue(caster.getSkillByName("BreathOfLife"), SkillStateEnum.LifeLeech);
	}
}
