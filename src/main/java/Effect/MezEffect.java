/*
 * Crowd-control effect that sets the owner's mezzed flag on apply and clears it on fade; the
 * convenience constructors take name and duration from an effect definition.
 */
package Effect;

import Entity.GameCharacter;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

public class MezEffect extends CCEffect {

	public MezEffect(MezEffect mez) {
		super(mez);
	}
	
	public MezEffect(GameCharacter owner, String name, DurationEnum duration, EffectDefinitionEnum effectDefinition) {
		super(owner, name, duration, effectDefinition);
	}
	
	public MezEffect(EffectDefinitionEnum effectDefinition) {
		// The owner is left null and must be set before apply; the name is the definition name
		// plus _BUFF.
		this(null, effectDefinition.name()+"_BUFF", effectDefinition.getDuration(), effectDefinition);
	}
	
	public MezEffect() {
		// Defaults to the MEZ definition and its duration.
		this(null, EffectDefinitionEnum.MEZ.name()+"_BUFF", EffectDefinitionEnum.MEZ.getDuration(), EffectDefinitionEnum.MEZ);
	}

	@Override
	public boolean apply() {
		owner.setMezzed(true);
		return true;
	}

	@Override
	public void fadeAction() {
		owner.setMezzed(false);
	}
}
