/*
 * Sets the owner's sound-event-free flag to false for a random DurationEnum picked with bounds 0
 * and 10, and back to true on fade.
 */
package Effect;

import Entity.GameCharacter;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

public class SoundEventEffect extends AbstractEffect {

	public SoundEventEffect(GameCharacter owner) {
		super(owner, "Sound", DurationEnum.getRandomDuration(0, 10).getPower(), EffectDefinitionEnum.PROTECTION);
	}

	@Override
	public boolean apply() {
		owner.setSoundEventFree(false);
		return true;
	}

	@Override
	public void fadeAction() {
		owner.setSoundEventFree(true);
	}
}
