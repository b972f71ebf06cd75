/*
 * Buff that raises the owner's skill-book XP gain coefficient by its power taken as a percentage,
 * and sets it back to 1 on fade.
 */
package Effect;

import Enum.EffectDefinitionEnum;
import Enum.ObjectStateEnum;
import Enum.SkillStateEnum;

public class MedalEffect extends BuffEffect {

	public MedalEffect() {	
		super(EffectDefinitionEnum.MEDAL, SkillStateEnum.Attribute, ObjectStateEnum.XP);
	}
	
	@Override
	public boolean apply() {
		// Power 25 gives a coefficient of 1.0 + 25 / 100 = 1.25; the inherited apply is not
		// called.
		owner.getSkillManager().setXpGainCoef(1.0f + getPower() / 100.0f);
		return true;
	}
	
	@Override 
	public void fadeAction() {
		// Resets to a flat 1 rather than to the value in place before apply.
		owner.getSkillManager().setXpGainCoef(1.f);
	}
	
	@Override
	public String printMe(Object... values) {
		String out = (String) values[0];
		String newLine = System.getProperty("line.separator");
		// Expects values[0] to be the heading text and values[1] the percentage, both already
		// Strings, or the casts throw.
		return out + newLine + newLine + "Increase your skill book xp bonus by " + (String)values[1] + "%." + newLine + "Last 1 hour.";
	}
	
	@Override
	public MedalEffect clone() {
		MedalEffect cloned = (MedalEffect) super.clone();
		// Definition and power are set again on the copy after super.clone.
		cloned.setEffectDefinition(effectDefinition);
		cloned.setPower(power);
		return cloned;
	}
}
