/*
 * Crowd-control effect that sets the owner's stunned flag on apply and clears it on fade, with a
 * clone that copies through the copy constructor.
 */
package Effect;

import Entity.GameCharacter;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

import Tools.Tools_2;

public class StunEffect extends CCEffect {
	
	public StunEffect(StunEffect stun) {
		super(stun);
	}
	
	public StunEffect(EffectDefinitionEnum effectDefinition) {
		super(null, effectDefinition.name()+"_BUFF", effectDefinition.getDuration(), effectDefinition);
	}

	public StunEffect(GameCharacter owner, String name, DurationEnum duration, EffectDefinitionEnum effectDefinition) {
		super(owner, name, duration, effectDefinition);
	}

	public StunEffect() {
		// Defaults to the STUN definition and its duration, with the name STUN_BUFF.
		this(null, "STUN_BUFF", EffectDefinitionEnum.STUN.getDuration(), EffectDefinitionEnum.STUN);
	}

	@Override
	public boolean apply() {
		owner.setStunned(true);
		return true;
	}

	@Override
	public void fadeAction() {
		owner.setStunned(false);
	}
	
	@Override
	public StunEffect clone(){
		try {
			// The result of super.clone is passed to the copy constructor, giving a new instance
			// built from it.
			return new StunEffect((StunEffect)super.clone());
		} catch (Exception ex) {
			// On failure the error is printed and logged, and null is returned, so callers must
			// check for null.
			ex.printStackTrace();
			Tools_2.exceptionToLogger(ex);
			return null;
		}
	}
}
