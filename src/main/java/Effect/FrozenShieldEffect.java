package Effect;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.ObjectStateEnum;
import Enum.PowerEnum;
import Enum.SkillStateEnum;

/**
 * Frozen shield Buff on self Reverse effect applied on effect shield
 * 
 *
 */
public class FrozenShieldEffect extends ReverseSkillEffect {

	/**
	 * The named arguments of this constructor are not shown, so the meaning of 25, "IceBloc" and
	 * the three flags is not stated here; the table pairs physical resistance with skill power.
	 */
	public FrozenShieldEffect() {
		super("FrozenShield_BUFF", EffectDefinitionEnum.FROZENSHIELD,
				PowerEnum.NONE.getPower(), null,
				InteractionEnum.I_DMG, new int[][] { { ObjectStateEnum.RESPHY
				.ordinal(), SkillStateEnum.Power.ordinal() } }, 25,
				"IceBloc", false, false, true);
	}
}
