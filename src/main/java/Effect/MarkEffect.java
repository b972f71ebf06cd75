/*
 * Mark effects are reverse-skill buffs that set the owner's marked flag and the caster template's
 * mark flag while they last, and clear both when they fade. Subclasses choose the definition, the
 * skill fired on each iteration and the stat/state pairs, and some override power or react to
 * events.
 */
package Effect;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.PowerEnum;

public class MarkEffect extends ReverseSkillEffect{
	/**
	 * The stored name is the given name with _BUFF appended, so it differs from the definition
	 * name that the short constructors pass in.
	 */
	public MarkEffect(String name,
			EffectDefinitionEnum effectDefinition,
			float power, InteractionEnum eventInteractionEnum,
			InteractionEnum interAfterEventEnum,
			int[][] states,
			int value,
			String skillName,
			boolean reverseSkillEffectOnly,
			boolean fX) {
		// marks always fire their reverse skill on the caster itself (mirror)
		super(name + "_BUFF", effectDefinition, 
				power, eventInteractionEnum, interAfterEventEnum, states, value, skillName, reverseSkillEffectOnly, fX, true);
	}
	
	/**
	 * Short form with defaults: power NONE, no event interaction, I_DMG after the event, no
	 * states, value -1, no reverse-only flag and no FX.
	 */
	public MarkEffect(EffectDefinitionEnum effectDefinition, String skillName) {
		this(effectDefinition.name(), effectDefinition, PowerEnum.NONE.getPower(),
				null, InteractionEnum.I_DMG, (int[][])null, -1, skillName, false, false);
	}
	
	/**
	 * Same defaults with explicit states; as the subclasses build them, each inner array pairs an
	 * ObjectStateEnum ordinal with a SkillStateEnum ordinal.
	 */
	public MarkEffect(EffectDefinitionEnum effectDefinition, String skillName, int[][] states) {
		this(effectDefinition.name(), effectDefinition, PowerEnum.NONE.getPower(),
				null, InteractionEnum.I_DMG, states, -1, skillName, false, false);
	}
	
	/**
	 * Marks the owner, flags the caster's template as having an active mark,
	 * then applies the underlying buff.
	 */
	@Override
	public boolean apply() {
		owner.setMarked(true);
		// Owner and caster must both be set before apply, since each flag is written through them.
		caster.getTemplate().setMarkActivated(true);
		
		return super.apply();
	}
    	@Override
	public void fadeAction() {
		// Flags are cleared before the inherited fade runs, mirroring the order used in apply.
		owner.setMarked(false);
		caster.getTemplate().setMarkActivated(false);
		super.fadeAction();
	}

		@Override
		public void applyGraphicalEffect(GameCharacter owner, String effectFile) {
			super.applyGraphicalEffect(owner, effectFile);
		}
		@Override
		public void removeGraphicalEffect(GameCharacter owner) {
			super.removeGraphicalEffect(owner);
		}
}
