/*
 * Heal effect with no timed behaviour: apply returns true and fading does nothing, so the
 * constructors only choose the owner and definition.
 */
package Effect;

import Entity.GameCharacter;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

/**
 * Simple Heal effect
 * 
 * 
 */
public class HealEffect extends AbstractEffect {

	public HealEffect(final GameCharacter gameCharacter) {
		super(gameCharacter, "Heal",
				DurationEnum.NONE.getPower(), EffectDefinitionEnum.HEAL);
	}
	
	/**
	 * Uses the HEAL definition's own duration rather than DurationEnum.NONE.
	 */
	public HealEffect(){
		this(EffectDefinitionEnum.HEAL);
	}
	
	public HealEffect(final EffectDefinitionEnum effect){
		super(null, effect.name(), effect.getDuration()
				.getPower(), effect);
	}

	@Override
	public void fadeAction() {
	}

	@Override
	public boolean apply() {
		return true;
	}
}
