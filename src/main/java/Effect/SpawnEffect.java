/*
 * Delayed effect whose fade either sets the owner's spawn flag or, for a dead non-human, takes it
 * out of the game and deactivates it.
 */
package Effect;

import Entity.GameCharacter;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

public class SpawnEffect extends AbstractEffect {

	private final boolean spawnAction;
	
	public SpawnEffect(GameCharacter owner, boolean spawnAction) {
		// Defaults the delay to HIGH_5k.
		super(owner, "Spawn", DurationEnum.HIGH_5k.getPower(), EffectDefinitionEnum.SPAWN);
		this.spawnAction = spawnAction;
	}

	public SpawnEffect(GameCharacter owner, boolean spawnAction, DurationEnum delay) {
		super(owner, "Spawn", delay.getPower(), EffectDefinitionEnum.SPAWN);
		this.spawnAction = spawnAction;
	}

	@Override
	public synchronized void fadeAction() {
		if(spawnAction) {
			owner.setSpawn(true);
		} else {
			// Humans and living characters are left untouched when the fade is not a spawn action.
			if(!owner.isHuman() && !owner.isAlive()) {
				owner.setOutOfGame(true); 
				owner.setSpawn(false);
				owner.activated(false, true);
			}
		}
	}

	@Override
	public boolean apply() {
		return true;
	}
}
