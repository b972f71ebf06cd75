package Effect;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

/**
 * Defense effect without duration; applying and fading do nothing by
 * themselves.
 * 
 * 
 */
public class DefenseEffect extends AbstractEffect {

	/**
	 * The owner is null here, so it must be set before the effect is used.
	 */
	public DefenseEffect() {
		super(null, "Defense",
				DurationEnum.NONE.getPower(), EffectDefinitionEnum.DEFENSE);
	}

	@Override
	public boolean apply() {
		return true;
	}

	@Override
	public void fadeAction() {
	}
}
