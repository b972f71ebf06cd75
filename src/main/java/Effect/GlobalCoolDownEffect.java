package Effect;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;

/**
 * a global off set that affect all skill The GCD is a effect that will show up
 * when a skill is fired
 * 
 * 
 */
public class GlobalCoolDownEffect extends AbstractEffect {
	
	public GlobalCoolDownEffect(final GameCharacter owner) {
		// The default global cooldown lasts 1000 ms.
		this(owner, 1000);
	}
	
	public GlobalCoolDownEffect(final GameCharacter owner, final long duration){
		super(owner, "GlobalCD", duration,
				EffectDefinitionEnum.GLOBAL_COOLDOWN);
	}

	@Override
	public boolean apply() {
		// The owner's flag stays set until fadeAction clears it, so an effect that never fades
		// leaves skills blocked.
		this.owner.setGlobalCoolDownDRunning(true);
		return true;
	}

	@Override
	public void fadeAction() {
		this.owner.setGlobalCoolDownDRunning(false);
	}
}
