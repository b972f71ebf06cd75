/*
 * Buff that adds a fixed amount of aggro toward the caster on a non-human owner when applied and
 * takes the same amount away on fade.
 */
package Effect;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;
import Enum.PowerEnum;

import java.util.logging.Level;

public class TauntEffect extends BuffEffect {
	/**
	 * Added on apply and subtracted on fade, so the net change from this effect alone is zero.
	 */
	private final int TAUNT_POWER = 10000;
	
	public TauntEffect() {
		super(null, "PROVOCATION_BUFF", DurationEnum.VHIGH_8k.getPower(), EffectDefinitionEnum.PROVOCATION, PowerEnum.NONE.getPower(), 
				null, null, (int[][])null, -1, "Provocation_FX", false);
	}

	@Override
	public boolean apply() {
		// Humans and a null caster get no aggro change.
		if(!owner.isHuman() && caster != null)
			owner.getAggroManager().updateAggro(caster.getId(), TAUNT_POWER);
		return true;
	}

	@Override
	public void fadeAction() {
		if(!owner.isHuman()) {
			try {
				if(caster !=null) {
					// The same amount is taken back, leaving other aggro sources as they were.
					owner.getAggroManager().updateAggro(caster.getId(), -TAUNT_POWER);
				}	else {
					tl("fadeAction() : caster is null", Level.FINE);
				}
			} catch(Exception ex) {
				// Any failure during the update is logged at FINEST and not rethrown.
				tl("fadeAction() : cannot find gameCharacter id", Level.FINEST);
			}
		}
	}
}
