/*
 * Timed effect that, on fade, brings its owner back into the game at the spawn location with HP
 * and MP set to a fraction of their maximums.
 */
package Effect;

import Entity.GameCharacter;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

public class ReleaseEffect extends AbstractEffect {

	private float restitution;
	
	public ReleaseEffect(GameCharacter owner, String name, DurationEnum duration, EffectDefinitionEnum effect) {
		super(owner, name, duration.getPower(), effect);
		// The default fraction is 10 percent of maximum HP and MP.
		restitution = 0.10f;
	}

	public ReleaseEffect(GameCharacter owner, DurationEnum delay, float restitution) {
		// Respawn form named MobRespawn with the NULL definition and a caller-chosen fraction.
		super(owner, "MobRespawn", delay.getPower(), EffectDefinitionEnum.NULL);
		this.restitution = restitution;
	}

	@Override
	public boolean apply() {
		return true;
	}

	@Override
	public void fadeAction() {
		owner.setOutOfGame(false);
		owner.setLoc(owner.getSpawnLoc());
		// The cast truncates: a max HP of 499 at 0.10 gives 49.9, stored as 49.
		owner.setHp((int)(owner.getMaxHp()*restitution));
		owner.setMp((int)(owner.getMaxMp()*restitution));
	}
}
