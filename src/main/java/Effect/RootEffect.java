/*
 * Effect always named Root, taking its duration from a DurationEnum, with apply returning success
 * and fade doing nothing.
 */
package Effect;

import Entity.GameCharacter;

import Enum.DurationEnum;

public class RootEffect extends AbstractEffect {

	public RootEffect(GameCharacter owner, String name, DurationEnum duration) {
		super(owner, "Root", duration.getPower(), "ROOT");
	}

	@Override
	public boolean apply() {
		return true;
	}

	@Override
	public void fadeAction() {
		// do nothing
	}
}
