/*
 * Mark with no fired skill that links the power coefficient to the Harassment skill state and
 * keeps the inherited power.
 */
package Effect;

import Enum.EffectDefinitionEnum;
import Enum.ObjectStateEnum;
import Enum.SkillStateEnum;

public class MarkOfNerhacteEffect extends MarkEffect {
	public MarkOfNerhacteEffect() {
		super(EffectDefinitionEnum.MARKOFNERHACTE, null, new int[][]{{ObjectStateEnum.POWERCOEF.ordinal(), SkillStateEnum.Harassment.ordinal()}});
	}
}
