/*
 * Buff that, after each consumed iteration, fires a named skill through a FIRE_SKILL_INFO event,
 * either on the caster itself (mirror) or on the target from the params map. Duration and material
 * come from the effect definition, and clone carries the skill name and both flags over to the
 * copy.
 */
package Effect;

import CustomListener.CustomStateEvent;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.SkillEnum;

import java.util.HashMap;

public class ReverseSkillEffect extends BuffEffect {
	/**
	 * Name of a SkillEnum constant; null disables the per-iteration skill event.
	 */
	protected String skillEnumName;
	protected boolean reverseSkillEffectOnly;
	/**
	 * True sends the skill back at the caster; false sends it at the target.
	 */
	protected boolean mirror;
	
	public ReverseSkillEffect(
			GameCharacter owner, 
			String name,
			EffectDefinitionEnum effectDefinition,
			float power, 
			InteractionEnum interaction1,
			InteractionEnum interaction2,
			int[][] states,
			int value,
			String skillEnumName,
			boolean reverseSkillEffectOnly,
			boolean fX) {
		// Duration and effect material are both taken from the definition, not passed in.
		super(owner, name, effectDefinition.getDuration().getPower(), effectDefinition, power, interaction1, interaction2, states, value, effectDefinition.getEffectMaterial(), fX);
		mirror = true;
		this.skillEnumName = skillEnumName;
		this.reverseSkillEffectOnly = reverseSkillEffectOnly;
	}

	public ReverseSkillEffect(
			GameCharacter owner, 
			String name,
			EffectDefinitionEnum effectDefinition,
			float power, 
			InteractionEnum interaction1,
			InteractionEnum interaction2,
			int[][] states,
			int value,
			String skillEnumName,
			boolean reverseSkillEffectOnly,
			boolean fX,
			boolean mirror) {
		this(owner, name, effectDefinition, power, interaction1, interaction2, states, value,
				skillEnumName, reverseSkillEffectOnly, fX);
		// Overrides the true set by the delegated constructor.
		this.mirror = mirror;                            //default true
    }
	
	public ReverseSkillEffect(
			String name,
			EffectDefinitionEnum effectDefinition,
			float power, 
			InteractionEnum interaction1,
			InteractionEnum interaction2,
			int[][] states,
			int value,
			String skillEnumName,
			boolean reverseSkillEffectOnly,
			boolean fX,
			boolean mirror) {
		// The owner is left null and must be set before the effect runs.
		this(null, name, effectDefinition, power, interaction1, interaction2, states, value,
				skillEnumName, reverseSkillEffectOnly, fX, mirror);
	}
                                                               
	@Override
	public void consummeIteration(GameCharacter caster, HashMap<String, Integer> params) {   
		// The inherited iteration runs first, then the skill event fires.
		super.consummeIteration(caster, params);
		CustomStateEvent param = new CustomStateEvent();
		// With no skill name, no event is built or fired.
		if(skillEnumName != null) {
			// mirror: the skill hits the caster itself; otherwise it hits the target
			if(mirror) {
				// params "id" is the caster id and fills both the target and source slots; a
				// missing key yields null, and an unknown skill name makes valueOf throw
				// IllegalArgumentException.
				param.set(this, params.get("id"), SkillEnum.valueOf(skillEnumName).ordinal(), params.get("id"), null);//caster id
			} else {
				// params "target" supplies the target id, with the caster id still in the source
				// slot.
				param.set(this, params.get("target"), SkillEnum.valueOf(skillEnumName).ordinal(), params.get("id"), null);
			}
			param.setName("FIRE_SKILL_INFO");
			fireEvent(param);
		}
	}

	@Override
	public ReverseSkillEffect clone() {
		// The three fields of this class are set explicitly on the copy after super.clone.
		ReverseSkillEffect cloned = (ReverseSkillEffect) super.clone();
		cloned.setReverseSkillEffectOnly(reverseSkillEffectOnly);
		cloned.setSkillEnumName(skillEnumName);
		cloned.setMirror(mirror);
		return cloned;
	}
	
	public boolean isMirror() {
		return mirror;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	public String getSkillEnumName() {
		return skillEnumName;
	}

	public void setSkillEnumName(String skillEnumName) {
		this.skillEnumName = skillEnumName;
	}
	
	public boolean isReverseSkillEffectOnly() {
		return reverseSkillEffectOnly;
	}

	public void setReverseSkillEffectOnly(boolean reverseSkillEffectOnly) {
		this.reverseSkillEffectOnly = reverseSkillEffectOnly;
	}
}
