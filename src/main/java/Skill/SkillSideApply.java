package Skill;

import CustomListener.CustomStateEvent;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Requests.MessageRequest;

import java.util.logging.Level;

/**
 * <p>
 * Side effect attached to a skill, triggered either by effect definitions or by an interaction.
 * 
 * @see EffectDefinitionEnum
 */
public abstract class SkillSideApply implements LoggerUser {

	protected Skill_2								skill;
	protected GameCharacter							owner;
	protected final String							name;
	protected final EffectDefinitionEnum[]			triggerEffects;
	protected final InteractionEnum					triggerInteraction;
	protected final int								positional;

	/**
	 * This effect is triggered by the given interaction, at position 'positional'.
	 */
	public SkillSideApply(String _name, int _position, InteractionEnum _triggerInteraction) {
		name = _name;
		triggerEffects = null;
		triggerInteraction = _triggerInteraction;
		positional = _position;
	}

	/**
	 * This effect is triggered by the given EffectDefinitionEnum, with no position.
	 */
	public SkillSideApply(String _name, EffectDefinitionEnum... _triggerEffects) {
		// Position -1 marks "no position" for effect-triggered side effects.
		this(_name, -1, _triggerEffects);
	}

	/**
	 * This effect is triggered by the given EffectDefinitionEnum, at position 'positional'.
	 */
	public SkillSideApply(String _name, int _positional, EffectDefinitionEnum... _triggerEffects) {
		name = _name;
		triggerEffects = _triggerEffects;
		positional = _positional;
		triggerInteraction = null;
	}

	/**
	 * Subclasses perform the side effect for one iteration of the casting skill and report the
	 * outcome as a state event.
	 */
	public abstract CustomStateEvent<Integer> fire(GameCharacter caster, int Iteration, float power, AbstractSkill skillName, MessageRequest msgResult);

	public Skill_2 getSkill() {
		return skill;
	}

	/**
	 * Also takes the owner from the skill, overwriting any owner set earlier; skill must not be
	 * null.
	 */
	public void setSkill(Skill_2 skill) {
		this.skill = skill;
		owner = skill.getOwner();
	}

	public GameCharacter getOwner() {
		return owner;
	}

	public void setOwner(GameCharacter owner) {
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public EffectDefinitionEnum[] getEffectDefinition() {
		return triggerEffects;
	}

	public int getPositional() {
		return positional;
	}

	public InteractionEnum getInteractionEnum() {
		return triggerInteraction;
	}

	@Override
	public void tl(Object o) {
		tl(o, Level.FINEST);
	}

	/**
	 * Prefixes the message with the owner's name when one is known, so log lines from different
	 * characters can be told apart.
	 */
	@Override
	public void tl(Object o, Level level) {
		if (owner != null) {
			LoggerManager.tl(owner.getName() + "." + o, level);
		} else {
			LoggerManager.tl(o, level);
		}
	}

}
