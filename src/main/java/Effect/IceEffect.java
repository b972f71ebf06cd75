/*
 * Stun variant that freezes a character's look and movement. It applies an ice material and
 * disables animation and physics control, then restores all of them on removal. Stun logic itself
 * is left to StunEffect.
 */
package Effect;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;

import Manager.WorldManager;

/**
 * ICE EFFECT !
 * 
 * 
 */
public class IceEffect extends StunEffect {

	/**
	 * Copy constructor that delegates to StunEffect's copy.
	 */
	public IceEffect(final IceEffect effect) {
		super(effect);
	}

	public IceEffect() {
		super(null, EffectDefinitionEnum.ICE.name(),
				EffectDefinitionEnum.ICE.getDuration(),
				EffectDefinitionEnum.ICE);
	}

	@Override
	public void applyGraphicalEffect(final GameCharacter gameCharacter) {
		gameCharacter.applyMaterialToCharacter(WorldManager.mat_Ice,true);
		// The stunned flag is set only when an animation control exists.
		if (gameCharacter.getCustomAnimControl() != null) {
			gameCharacter.setStunned(true);
			gameCharacter.getCustomAnimControl().setEnabled(false);
			gameCharacter.getCustomAnimControl().getAnimationControl().setEnabled(false);
		}
		// Disabling the physics control stops the character from moving while frozen.
		if (gameCharacter.getCharacterControl() != null) {
			gameCharacter.getCharacterControl().setEnabled(false);
		}
	}

	@Override
	public synchronized void removeGraphicalEffect(final GameCharacter gameCharacter) {
		// Removal and forced kill share the same undo steps, so both paths restore the character
		// the same way.
		this.killGraphicalEffect(gameCharacter);
	}

	@Override
	public synchronized void killGraphicalEffect(final GameCharacter gameCharacter) {
		gameCharacter.applyMaterialToCharacter(null,false);
		if (gameCharacter.getCustomAnimControl() != null) {
			gameCharacter.setStunned(false);
			gameCharacter.getCustomAnimControl().setEnabled(true);
			gameCharacter.getCustomAnimControl().getAnimationControl().setEnabled(true);
		}
		if (gameCharacter.getCharacterControl() != null) {
			gameCharacter.getCharacterControl().setEnabled(true);
		}
	}

	@Override
	public boolean apply() {
		return super.apply();
	}

	@Override
	public void fadeAction() {
		super.fadeAction();
	}
}
