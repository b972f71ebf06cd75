/*
 * Catalogues the game's skills, buff books, elixirs, auras and effect-only entries as enum
 * constants. Each constant carries display text, interaction and targeting kinds, an
 * AbstractEffect, visual and animation identifiers, timing and motion data, and a TreeMap of
 * ModifierSetting values keyed by SkillStateEnum. Five shorter constructors fill in fixed values
 * and forward to the full constructor. The full constructor seeds default Power, Energy, Cooldown,
 * Range, Radius, Mastery and Length settings, lets each constant's own settings replace them, and
 * ranks the modifiable ones. Some constants attach an anonymous SkillSideApply whose fire method
 * deals extra damage, restores health or energy, or returns a FIRE_SKILL_INFO event that names
 * another constant by ordinal. Static tables built after every constant exists give camera shake
 * strengths, toggle buffs and random picks, and accessors read the settings map with fallbacks for
 * absent states.
 */
package Enum;

import CustomListener.CustomStateEvent;

import Effect.AbstractEffect;

import Entity.GameCharacter;

import Manager.GameManager;

import Requests.MessageRequest;

import Skill.AbstractMotionControl2;
import Skill.AbstractSkill;
import Skill.ChargeMotionControl;
import Skill.IterationSettings;
import Skill.LinearMotionControl;
import Skill.SkillSideApply;

import LanneTia.ModifierSetting;

import com.jme3.math.FastMath;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.TreeMap;

/**
 * Each constant is built once, when the enum class initializes, so its settings map and the
 * ModifierSetting objects inside it are shared by every caller that uses the constant. Changes
 * made through getSettings(), setActive() or setCastTriggeringTime() are therefore seen by all
 * later readers of that constant, not only by the caller that made them.
 */
public enum SkillEnum {
	/** Auto attack **/
	CloseAttack("Close Attack", InteractionEnum.I_DMG, "Primary", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "CloseAttack", null, new String[]{ "attack_auto1", "attack_auto2" }, Range.CLOSE,
	            new ModifierSetting(SkillStateEnum.Power, PowerEnum.VLOW_5.getPower()),
	            new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	            new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.SHORT_1k.getValue())),
	/**
	 * Matches CloseAttack except for the Magic power type and RANGED usage. Both go through the
	 * shortest skill constructor, so their desc is the fixed text "blabla", their cast trigger
	 * time is 500 and their target state is HP. Because neither lists a Range setting, the default
	 * decides it: VSHORT for CloseAttack, and MEDIUM here because the usage is RANGED.
	 */
	RangedAttack("Ranged Attack", InteractionEnum.I_DMG, "Primary", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "RangedAttack", null, new String[]{ "attack_auto1", "attack_auto2"
	             }, Range.RANGED,
	             new ModifierSetting(SkillStateEnum.Power, PowerEnum.VLOW_5.getPower()),
	             new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	             new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.SHORT_1k.getValue())),
	/**
	 * Reaches the desc-taking constructor, where "nothing" becomes the desc, 300 the cast trigger
	 * time and null the alternative skill. Power is listed after Energy and Cooldown, but the
	 * order in the list does not matter for lookup because the TreeMap is keyed by SkillStateEnum.
	 * A second entry with the same key would replace the first one.
	 */
	Defense("Defense", InteractionEnum.I_DEFENSE, "Primary", 1, PowerType.Physic, TargetingTypeEnum.self, GameManager.defenseEffect, null, null, "Defense", null, new String[]{ "defense" }, Range.CLOSE, "nothing", 300, null,
	        new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.SHORT_1k.getValue()),
	        new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue())),
	/** Skill **/
	MarkOfNerhacte("Mark of Nerhacte", InteractionEnum.I_DEBUFF, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.markOfNerhacteEffect, null, null, "MarkOfNerhacte", null, new String[]{ "attack_auto1"
	               }, Range.RANGED,
	               "Mark of Nerhacte" + System.getProperty("line.separator") + System.getProperty("line.separator") + "Reduces the Offensive Power of the target.", 300, null,
	               new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k.getValue()),
	               new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue())),
	/**
	 * Like the other Mark constants, this one overrides only Energy, Cooldown and Power. Range
	 * falls back to RangeEnum.MEDIUM because the usage is RANGED. Radius, Mastery and Length keep
	 * the constructor defaults, and Length is taken from markOfStabiaEffect.getDuration() when the
	 * constant is built.
	 */
	MarkOfStabia("Mark of Stabia", InteractionEnum.I_DEBUFF, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.markOfStabiaEffect, null, null, "MarkOfStabia", null, new String[]{
	             "attack_auto1"}, Range.RANGED,
	             "Mark of Stabia" + System.getProperty("line.separator") + System.getProperty("line.separator") + "Restores some Energy on each strike.", 300, null,
	             new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k.getValue()),
	             new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue())),
	/**
	 * Built from the same argument layout as MarkOfStabia; only the name, the effect, the impact
	 * identifier and the description differ. The description is joined with the platform line
	 * separator read through System.getProperty, so its line breaks depend on the system the game
	 * runs on.
	 */
	MarkOfYshante("Mark of Yshante", InteractionEnum.I_DEBUFF, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.markOfYshanteEffect, null, null, "MarkOfYshante", null, new String[]{
	              "attack_auto1"}, Range.RANGED,
	              "Mark of Yshante" + System.getProperty("line.separator") + System.getProperty("line.separator") + "Restores some Health on each strike.", 300, null,
	              new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k.getValue()),
	              new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue())),
	/**
	 * Uses the same 300 cast trigger time and EXTREM_12k cooldown as the other Marks. Its
	 * description is assembled from two line separators and a sentence, so the text shown depends
	 * on the running system's separator.
	 */
	MarkOfBromhar("Mark of Bromhar", InteractionEnum.I_DEBUFF, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.markOfBromharEffect, null, null, "MarkOfBromhar", null, new String[]{
	              "attack_auto1"}, Range.RANGED,
	              "Mark of Bromhar" + System.getProperty("line.separator") + System.getProperty("line.separator") + "Increases all damage inflicted to the target.", 300, null,
	              new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k.getValue()),
	              new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue())),
	/**
	 * Adds a Fortune setting of 25 that no constructor default provides.
	 * getValue(SkillStateEnum.Fortune) returns 25 for this constant and falls back to 0 for any
	 * constant that never lists Fortune.
	 */
	MarkOfAelien("Mark of Aelien", InteractionEnum.I_DEBUFF, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.markOfAelienEffect, null, null, "MarkOfAelien", null, new String[]{
	             "attack_auto1"}, Range.RANGED,
	             "Mark of Aelien" + System.getProperty("line.separator") + System.getProperty("line.separator") + "Increases chances to find a magic item on the target."
	             + System.getProperty("line.separator") + "Grants a Celerity bonus to the attacker on each strike.", 300, null,
	             new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Fortune, 25.f),
	             new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k.getValue()), new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue())),
	/**
	 * Unlike the Marks, this entry targets self with CLOSE usage, so its Range default is VSHORT
	 * instead of MEDIUM. It also adds a Speed setting built from 100. Its realm value is 1, where
	 * the Marks pass 0.
	 */
	MarkOfChaos("Mark of Chaos", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.markOfChaosEffect, null, null, "MarkOfChaos", null, new String[]{
	            "attack_auto1"
	            }, Range.CLOSE, "Makes the owner explode on death !", 300, null, new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	            new ModifierSetting(SkillStateEnum.Speed, 100.f), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k.getValue()),
	            new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue())),
	/**
	 * Passes a SkillSideApply plus a null object state, which selects the constructor that stores
	 * the side effect and defaults the target state to HP. Several settings here take a pair of
	 * values with a Tag, and some take a trailing boolean. How ModifierSetting turns these into a
	 * value belongs to that class; this enum only supplies the Tag's float of -1, 0 or 1.
	 */
	ShockWave("Shock Wave", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.attackEffect, null, null, "ShockWave", "RangedAttack", new String[]{"attack1",},
	          Range.CLOSE,
	          new SkillSideApply("PowerBonus", new EffectDefinitionEnum[]{EffectDefinitionEnum.MARKOFYSHANTE, EffectDefinitionEnum.MARKOFNERHACTE, EffectDefinitionEnum.MARKOFSTABIA,
	                                                                      EffectDefinitionEnum.MARKOFBROMHAR, EffectDefinitionEnum.MARKOFAELIEN}) {
																									// Reads Amplification from the live skill instance
																									// through getValueFromManager, not from this enum's
																									// settings. With a root damage of 80 and
																									// Amplification 50, the target loses 40 more HP. A
																									// zero or negative result changes nothing. The
																									// method returns null in every case, so no follow-up
																									// skill is triggered.
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										float damage = rootdammage * hit.getValueFromManager(SkillStateEnum.Amplification) / 100;
																										if (damage > 0) {
																											e.setHp(e.getHp() - damage);
																											// The message is set only when a MessageRequest was
																											// supplied, so callers that pass null still get the
																											// HP change but produce no text.
																											if (msgRequest!=null)msgRequest.setMsg(e.getName() + " is hit for " + damage + " additionnal dmg.");
																										}
																										return event;
																									}
																								}, null,
	          "The Archmage causes an explosion of energy that engulfs the enemies around him. Damage is increased on targets bearing a Mark.", 400, null, new ModifierSetting(SkillStateEnum.Amplification, PowerEnum.EXTREM_50, PowerEnum.SIMPLE_1),
	          // Cooldown
	          new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VHIGH_10k, DurationEnum.SHORT_1k),
	          // Restitution
	          new ModifierSetting(SkillStateEnum.Restitution, -8f, -16f, Tag.DISABLED, true),
	          // Power
	          new ModifierSetting(SkillStateEnum.Power, PowerEnum.MEDIUM_20, PowerEnum.VHIGH_40, Tag.DISABLED),
	          // Mastery 
	          new ModifierSetting(SkillStateEnum.Mastery, 4f, 35f, Tag.DISABLED, true),
	          // Energy
	          new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_20.getValue()), new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue()),
	          new ModifierSetting(SkillStateEnum.Range, RangeEnum.NONE.getValue())),
	/**
	 * Reaches the desc-taking constructor. Here "TimeTrap" is the motion identifier and
	 * "RangedAttack" is the impact identifier, with no cast or hit identifier. Its Range runs from
	 * SHORT to LONG instead of using the RANGED default of MEDIUM, and it adds Length and a fixed
	 * LARGE radius, which the Radius enum below defines as 6.
	 */
	TimeTrap("Time Trap", InteractionEnum.I_CC, "Template", 0, PowerType.Magic, TargetingTypeEnum.gtaoeArea, GameManager.stunEffect, null, "TimeTrap", "RangedAttack", null, new String[]{"attack5"},
	         Range.RANGED,
	         "The Archmage creates a temporal deformation at the targeted area dealing magic damage over time to his opponents and stunning them for a few seconds .",
	         900, null, new ModifierSetting(SkillStateEnum.Range, RangeEnum.SHORT, RangeEnum.LONG),
	         new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VLONG_30k, DurationEnum.EXTREM_12k),
	         new ModifierSetting(SkillStateEnum.Power, PowerEnum.VLOW_5, PowerEnum.VLOW_10, Tag.DISABLED),
	         new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_20, EnergyConsume.SMALL_10, Tag.DISABLED),
	         new ModifierSetting(SkillStateEnum.Length, DurationEnum.HIGH_4k, DurationEnum.VHIGH_8k, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue())),
	/**
	 * The SkillSideApply is built with a positional of 0 and an empty effect array. Its fire
	 * method never reads the positional. Cooldown is built from DurationEnum.SHORT_1k.getPower()
	 * and Radius from Radius.NONE, which is 0.
	 */
	PsychicAssault("Psychic Assault", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "PsychicAssault", null, new String[]{
	               "attack3"}, Range.RANGED,
	               new SkillSideApply("PowerBonus", 0, new EffectDefinitionEnum[0]) {
																								@Override
																								public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																										MessageRequest msgRequest) {
																									// Math.random() returns a value in the range 0
																									// inclusive to 1 exclusive. With Saturation 15 the
																									// test passes for about 15 rolls in 100, with 30 for
																									// about 30 in 100, and with Saturation 0 it passes
																									// only when the roll is exactly 0.
																									CustomStateEvent<Integer> event = null;
																									//Bénédiction de Stabia
																									if (Math.random() <= hit.getValueFromManager(SkillStateEnum.Saturation) / 100) {
																										event = new CustomStateEvent<Integer>();
																										// The event carries BurstOfPower's ordinal, with the
																										// owner's id in both id positions. Inserting or
																										// reordering constants above BurstOfPower changes
																										// that integer, so whatever maps it back must use
																										// the same enum order.
																										event.set(this, hit.getOwner().getId(), SkillEnum.BurstOfPower.ordinal(), hit.getOwner().getId(), null);
																										event.setName("FIRE_SKILL_INFO");
																										if (msgRequest!=null)msgRequest.setMsg(hit.getOwner().getName() + " recieved Stabia's blessing.");
																									}
																									// Returns null when the roll fails, and the caller
																									// must handle that case as "no follow-up skill".
																									return event;
																								}
																							}, null,
	               "Archmage focuses and assails the spirit of his opponent, causing significant damage. When he hurts an enemy with Psychic Assault, the Archmage has a chance to receive the additional effect "
	               + "'Burst of Power' that increases its damage by 30% for 8 seconds.", 500, null, new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_20, EnergyConsume.NONE_0),
	               new ModifierSetting(SkillStateEnum.Range, RangeEnum.MEDIUM, RangeEnum.VLONG, Tag.ACTIVATED), new ModifierSetting(SkillStateEnum.Saturation, 15f, 30f, Tag.DISABLED, true),
	               new ModifierSetting(SkillStateEnum.Power, PowerEnum.MEDIUM_20, PowerEnum.VHIGH_40, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Mastery, 5f, 20f, Tag.DISABLED, true),
	               // Cooldown
	               new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.SHORT_1k.getPower()), new ModifierSetting(SkillStateEnum.Radius, Radius.NONE.getValue())),
	/**
	 * Uses the constructor that takes iteration settings and a motion class. Cast, motion and
	 * impact identifiers are all given. Iteration settings, SkillSideApply and alternative skill
	 * are null, and LinearMotionControl is stored as the motion class. The target state defaults
	 * to HP because this constructor passes null for it.
	 */
	TorrentOfPower("Torrent of Power", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.motionSingle, GameManager.attackEffect, "TorrentOfPower_Cast", "TorrentOfPower_Bolt",
	               "TorrentOfPower_Impact", null, new String[]{"attack6",}, null, Range.RANGED, null,
	               "The Archmage releases a devastating torrent of energy, dealing considerable magic damage to enemies on the area.", 700, LinearMotionControl.class, null,
	               new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.EXTREM_33, EnergyConsume.MEDIUM_15), new ModifierSetting(SkillStateEnum.Range, RangeEnum.SHORT, RangeEnum.LONG),
	               // Cooldown
	               new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.ONESHOT_60k, DurationEnum.VLONG_30k, Tag.DISABLED),
	               // Power 
	               new ModifierSetting(SkillStateEnum.Power, PowerEnum.VHIGH_40, PowerEnum.EXTREM_60, Tag.DISABLED),
	               // Mastery
	               new ModifierSetting(SkillStateEnum.Mastery, 25f, 50f, Tag.DISABLED, true),
	               // Radius
	               new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue())),
	/**
	 * Targets an aoe with muteEffect and RANGED usage. Its description joins two sentences with
	 * the platform line separator. It sets Radius to a NORMAL–EXTREM pair, so the default Radius
	 * of 0 is replaced.
	 */
	EnergyBlast("Energy Blast", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.aoe, GameManager.muteEffect, null, null, "EnergyBlast", "RangedAttack", new String[]{"attack2"},
	            Range.RANGED,
	            "The Archmage triggers an explosion of energy that hurts its target and all nearby enemies, and causes Silence for a few seconds." + System.getProperty("line.separator")
	            + " An enemy affected by Silence cannot use any skill.", 250, null, new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_25, EnergyConsume.SMALL_10),
	            // Cooldown
	            new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k, DurationEnum.HIGH_5k),
	            // Power
	            new ModifierSetting(SkillStateEnum.Power, PowerEnum.LOW_15, PowerEnum.HIGH_30, Tag.DISABLED),
	            // Radius
	            new ModifierSetting(SkillStateEnum.Radius, Radius.NORMAL, Radius.EXTREM, Tag.DISABLED),
	            // Length
	            new ModifierSetting(SkillStateEnum.Length, DurationEnum.HIGH_4k, DurationEnum.VHIGH_8k, Tag.DISABLED)),
	/**
	 * The Speed setting takes an extra trailing 30 after the boolean, a form used by only a few
	 * constants. Power and Range are built from 0, so the damage and reach defaults are replaced
	 * with zero for this self buff.
	 */
	Barrier("Barrier", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.barrierEffect, null, null, "Barrier", null, new String[]{"attack4"}, Range.CLOSE,
	        "The Archmage focuses and protects himself from incomming damage for a short time. While active, Barrier improves Fervour and Run speed. This effect may fade out early if too many damage are absorbed." + System
	        .getProperty("line.separator") + "Can be used to cancel any negative effect.", 600, null,
	        new ModifierSetting(SkillStateEnum.Resilience, PowerEnum.SIMPLE_1, PowerEnum.DOUBLE_2), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VLONG_30k, DurationEnum.EXTREM_16k),
	        new ModifierSetting(SkillStateEnum.Length, DurationEnum.EXTREM_12k, DurationEnum.VLONG_30k, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Fervour, 3f, 6f, Tag.DISABLED, true),
	        new ModifierSetting(SkillStateEnum.Speed, 20f, 50f, Tag.DISABLED, true, 30f), new ModifierSetting(SkillStateEnum.Power, 0f), new ModifierSetting(SkillStateEnum.Range, 0f),
	        new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.MEDIUM_15.getValue())),
	/**
	 * Combines a SkillSideApply with LinearMotionControl through the constructor that also takes
	 * iteration settings, here null. The side effect's effect array lists the crowd-control
	 * effects MEZ, STUN, SNARE, ROOT and PROVOCATION instead of the five Marks. Mastery is the
	 * only setting tagged ACTIVATED.
	 */
	Ravage("Ravage", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.motionSingle, GameManager.attackEffect, "Ravage_Cast", "Ravage_Bolt", "Ravage_Impact", null, new String[]{
	       "attack4"}, null, Range.RANGED,
	       new SkillSideApply("PowerBonus", new EffectDefinitionEnum[]{EffectDefinitionEnum.MEZ, EffectDefinitionEnum.STUN, EffectDefinitionEnum.SNARE, EffectDefinitionEnum.ROOT,
	                                                                   EffectDefinitionEnum.PROVOCATION}) {
																									// Works the same way as ShockWave's side effect:
																									// extra HP loss equals root damage times
																									// Amplification divided by 100. With root 60 and
																									// Amplification 25 that is 15. The method always
																									// returns null.
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										float damage = rootdammage * hit.getValueFromManager(SkillStateEnum.Amplification) / 100;
																										if (damage > 0) {
																											e.setHp(e.getHp() - damage);
																											if (msgRequest!=null)msgRequest.setMsg(e.getName() + " is hit for " + damage + " additionnal dmg.");
																										}
																										return event;
																									}
																								},
	       "The Guardian hits the ground with his weapon and releases a shockwave that inflicts significant damages to enemies along the path. " + System.getProperty("line.separator") + "Damage is amplified if the target is under some "
	       + "crowd control effect.", 1300, LinearMotionControl.class, null, new ModifierSetting(SkillStateEnum.Mastery, 0f, 20f, Tag.ACTIVATED, true, 2f),
	       new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VHIGH_10k, DurationEnum.SHORT_1k), new ModifierSetting(SkillStateEnum.Amplification, 25f, 50f, Tag.DISABLED, true),
	       new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.EXTREM_33, EnergyConsume.MEDIUM_15, Tag.DISABLED),
	       new ModifierSetting(SkillStateEnum.Power, PowerEnum.LOW_15, PowerEnum.HIGH_30, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue())),
	/**
	 * Pairs stunEffect with a side effect whose array lists the five Mark effects. It defines an
	 * IronWill setting of its own, separate from the IronWill constant that its fire method
	 * triggers.
	 */
	ShieldSlam("Shield Slam", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.stunEffect, null, null, "ShieldSlam", null, new String[]{"attack1"},
	           Range.CLOSE,
	           new SkillSideApply("PowerBonus", new EffectDefinitionEnum[]{EffectDefinitionEnum.MARKOFYSHANTE, EffectDefinitionEnum.MARKOFNERHACTE, EffectDefinitionEnum.MARKOFSTABIA,
	                                                                       EffectDefinitionEnum.MARKOFBROMHAR, EffectDefinitionEnum.MARKOFAELIEN}) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										// Unlike the chance-based side effects, this one
																										// builds the IronWill event every time fire runs.
																										// Any condition for running it lies with the caller.
																										CustomStateEvent<Integer> event = new CustomStateEvent<Integer>();
																										// Puts the owner's id in both id positions, so the
																										// IronWill follow-up is tied to the caster and not
																										// to the struck character.
																										event.set(this, hit.getOwner().getId(), SkillEnum.IronWill.ordinal(), hit.getOwner().getId(), null);
																										event.setName("FIRE_SKILL_INFO");
																										if (msgRequest!=null)msgRequest.setMsg(hit.getOwner().getName() + " recieved Nerhacte's strength.");
																										// Refunds energy equal to ShieldSlam's own Energy
																										// setting, which is built from HIGH_25. The value is
																										// read through getConsumeEnergy() at call time, so a
																										// later change to that setting changes the refund.
																										hit.getOwner().addMp(SkillEnum.ShieldSlam.getConsumeEnergy());
																										return event;
																									}
																								}, null,
	           "The Guardian inflicts a violent shield stroke and paralyzes his opponent for a short time. If the enemy carries the Mark of Nerhacte, the Guardian receives the effect Iron Will." , 850,
	           null, new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k, DurationEnum.HIGH_5k), new ModifierSetting(SkillStateEnum.IronWill, PowerEnum.HIGH_30, PowerEnum.EXTREM_60),
	           new ModifierSetting(SkillStateEnum.Harassment, -30f, -80f, Tag.DISABLED, true),
	           new ModifierSetting(SkillStateEnum.Power, PowerEnum.MEDIUM_20, PowerEnum.VHIGH_40, Tag.DISABLED),
	           new ModifierSetting(SkillStateEnum.Length, DurationEnum.MEDIUM_2k5, DurationEnum.HIGH_5k, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Fervour, 5f),
	           new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_25.getValue())),
	/**
	 * Gives cast and impact identifiers but no motion identifier, and uses tauntEffect. The
	 * Cooldown setting is built from SHORT_1k.getPower(). Sentence and Mastery take a min–max pair
	 * with a boolean, and Mastery also takes a trailing 0.
	 */
	ExaltedStrikes("Exalted Strikes", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.tauntEffect, "ExaltedStrikes_Cast", null, "ExaltedStrikes_Impact", null,
	               new String[]{"attack3"}, Range.CLOSE,
	               new SkillSideApply("PowerBonus", 0, new EffectDefinitionEnum[0]) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										// Sentence is read as a percentage chance. With a
																										// value of 10, a Math.random() roll at or below 0.10
																										// fires the follow-up, so about one hit in ten does.
																										if (Math.random() <= hit.getValueFromManager(SkillStateEnum.Sentence) / 100) {
																											event = new CustomStateEvent<Integer>();
																											// Here the first id is the struck character, unlike
																											// PsychicAssault and ShieldSlam, which put the owner
																											// there. The Sentence constant's ordinal names the
																											// skill to fire.
																											event.set(this, e.getId(), SkillEnum.Sentence.ordinal(), hit.getOwner().getId(), null);
																											event.setName("FIRE_SKILL_INFO");
																											if (msgRequest!=null)msgRequest.setMsg(e.getName() + " is blasted !");
																										}
																										return event;
																									}
																								}, null,
	               "The Guardian makes two quick attacks and forces his enemy to focus him for a few seconds. This attack has a small chance to fire Nerhacte's Sentence, injuring all nearby ennemies for 10 additional damage.",
	               250, null, new ModifierSetting(SkillStateEnum.Power, PowerEnum.LOW_15, PowerEnum.HIGH_30),
	               new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.MEDIUM_15, EnergyConsume.NONE_0),
	               new ModifierSetting(SkillStateEnum.Length, DurationEnum.MEDIUM_2k, DurationEnum.HIGH_5k, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Sentence, 10f, 30f, Tag.DISABLED, true),
	               new ModifierSetting(SkillStateEnum.Mastery, 5f, 25f, Tag.DISABLED, true, 0f), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.SHORT_1k.getPower())),
	/**
	 * Its Radius setting is an explicit 8–16 pair tagged ACTIVATED, which replaces the default
	 * radius of 0.
	 */
	Provocation("Provocation", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.tauntEffect, null, null, "Provocation", null, new String[]{"attack2"},
	            Range.CLOSE,
	            "The Guardian blows a powerful cry of defiance that hurt all ennemies around him and forces affected targets to focus him for 8 seconds.", 500, null,
	            new ModifierSetting(SkillStateEnum.Radius, 8f, 16f, Tag.ACTIVATED, true),
	            new ModifierSetting(SkillStateEnum.Power, PowerEnum.VLOW_10, PowerEnum.MEDIUM_20),
	            new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k, DurationEnum.HIGH_5k, Tag.DISABLED),
	            new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.MEDIUM_15, EnergyConsume.NONE_0, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Mastery, 10f, 40f, Tag.DISABLED, true)),
	/**
	 * Self-targeted, so isSelfUse() is true. Power and Range are built from 0, and Vigor uses a
	 * 10–20 pair with a boolean.
	 */
	Prescience("Prescience", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.prescienceEffect, null, null, "Prescience", null, new String[]{"attack5"}, Range.CLOSE,
	             "The Guardian is preparing for battle, improving his senses and reflexes. For a few seconds, "
	             + "his Defense is increased and he receives a bonus to the regeneration of his hit points. "
	             + "Each attack blocked under Prescience restores his energy by 30 points."
	             + System.getProperty("line.separator") + "Can be used to cancel any negative effect.", 800, null, new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_20, EnergyConsume.SMALL_10),
	             new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VLONG_30k, DurationEnum.LONG_20k),
	             new ModifierSetting(SkillStateEnum.Defense, PowerEnum.MEDIUM_20, PowerEnum.EXTREM_50, Tag.DISABLED),
	             new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k, DurationEnum.EXTREM_16k, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Power, 0f),
	             new ModifierSetting(SkillStateEnum.Range, 0f), new ModifierSetting(SkillStateEnum.Vigor, 10f, 20f, Tag.DISABLED, true)),
	/**
	 * Stores "TakeCover" as the motion identifier and "LifeLeech" as the impact identifier. Its
	 * cooldown pair runs from TRINKET_120k to ONESHOT_60k, and Sharing is the setting tagged
	 * ACTIVATED.
	 */
	TakeCover("Take Cover", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.pbaoeArea, GameManager.takeCoverEffect, null, "TakeCover", "LifeLeech", null, new String[]{"attack6"},
	          Range.CLOSE,
	          "The Guardian plants his shield into the ground and hides behind. All allies around are immune against all damage for a short time. At the end of the effect, the guardian receive a protection based on his guardian maximum health, "
	          + "absorbing damage for 8 seconds." + System.getProperty("line.separator") + "Protection is shared with nearby allies.", 250, null,
	          new ModifierSetting(SkillStateEnum.Sharing, 40f, 80f, Tag.ACTIVATED, true), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_20, EnergyConsume.VSMALL_5),
	          new ModifierSetting(SkillStateEnum.Protection, PowerEnum.MEDIUM_20, PowerEnum.EXTREM_50, Tag.DISABLED),
	          new ModifierSetting(SkillStateEnum.Length, DurationEnum.HIGH_6k, DurationEnum.EXTREM_12k, Tag.DISABLED),
	          new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.TRINKET_120k, DurationEnum.ONESHOT_60k, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Power, 0f),
	          new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue())),
	/**
	 * Passes PowerType.Physic even though its description mentions magic damage; getPowerType()
	 * returns the ordinal of whatever is passed, which is 0 for Physic. Dazzle and Mastery take
	 * signed pairs, and Mastery also takes a trailing 5.
	 */
	LunarImpact("Lunar Impact", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.aoe, GameManager.lunarImpactEffect, null, null, "LunarImpact", "RangedAttack", new String[]{"attack6"},
	            Range.CLOSE,
	            "Rays of moonlight hit the ground around the target and deal magic damage to all nearby enemies, decreasing their Celerity for a short time.", 1000, null,
	            new ModifierSetting(SkillStateEnum.Power, PowerEnum.MEDIUM_20, PowerEnum.VHIGH_40),
	            new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.LONG_20k, DurationEnum.VHIGH_8k), new ModifierSetting(SkillStateEnum.Mastery, 0f, 50f, Tag.DISABLED, true, 5f),
	            new ModifierSetting(SkillStateEnum.Length, DurationEnum.HIGH_5k, DurationEnum.EXTREM_12k, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Dazzle, -15f, -50f, Tag.DISABLED, true),
	            new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.MEDIUM_15.getValue()), new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue())),
	/** skill Priest **/
	Sanctuary("Sanctuary", InteractionEnum.I_HEAL, "Template", 1, PowerType.Magic, TargetingTypeEnum.pbaoeArea, GameManager.sanctuaryEffect, null, "Sanctuary", "LifeLeech", null, new String[]{
	          "attack2"}, Range.CLOSE, null, ObjectStateEnum.HPMP,
	          "A powerful rune surrounds the Priestess and blesses all allies within the effect. While in the Sanctuary, Defense is improved, and their Health and Energy are restored each seconds.", 800, null,
	          new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_25, EnergyConsume.SMALL_10), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.ONESHOT_90k, DurationEnum.ONESHOT_60k),
	          new ModifierSetting(SkillStateEnum.Defense, PowerEnum.MEDIUM_20, PowerEnum.EXTREM_50, Tag.DISABLED),
	          new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k, DurationEnum.EXTREM_16k, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Power, -6f, -12f, Tag.DISABLED, true),
	          new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue())),
	/**
	 * The display name is empty, so getDisplayName() falls back to name() and returns
	 * "Appeasement". It is one of the two I_REZ entries, the other being Resurrection.
	 */
	Appeasement("", InteractionEnum.I_REZ, "Template", 1, PowerType.Magic, TargetingTypeEnum.single, GameManager.regenMpEffect, null, null, "Appeasement", null, new String[]{"attack3"}, Range.RANGED,
	            "With its healing powers, Priestess restores Health to an ally and increases his Fervour for 8 seconds." + System.getProperty("line.separator") + "Appeasement can also be used to resurrect a dead ally.",
	            500, null, new ModifierSetting(SkillStateEnum.Power, PowerEnum.HEAL_HIGH_30, PowerEnum.HEAL_EXTREM_60),
	            new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k, DurationEnum.HIGH_4k), new ModifierSetting(SkillStateEnum.Range, RangeEnum.SHORT, RangeEnum.VLONG, Tag.DISABLED),
	            new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_20, EnergyConsume.SMALL_10, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Fervour, 5f, 10f, Tag.DISABLED, true)),
	/**
	 * Supplies only motion and impact identifiers and uses LinearMotionControl. There is no cast
	 * identifier. Because null is passed for the object state, the target state defaults to HP.
	 */
	BreathOfLife("Breath of Life", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.motionSingle, GameManager.attackEffect, null, "BreathOfLife_Bolt", "BreathOfLife_Impact", null,
	             new String[]{"attack5"}, null, Range.RANGED,
	             new SkillSideApply("PowerBonus", new EffectDefinitionEnum[]{EffectDefinitionEnum.MARKOFYSHANTE, EffectDefinitionEnum.MARKOFNERHACTE, EffectDefinitionEnum.MARKOFSTABIA,
	                                                                         EffectDefinitionEnum.MARKOFBROMHAR, EffectDefinitionEnum.MARKOFAELIEN}) {
																										@Override
																										public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																												MessageRequest msgRequest) {
																											// Always builds a TrapOfLight event aimed at the
																											// struck character (e.getId()). The owner's id goes
																											// in the last id position. The message is set only
																											// when a MessageRequest was supplied.
																											CustomStateEvent<Integer> event = new CustomStateEvent<Integer>();
																											event.set(this, e.getId(), SkillEnum.TrapOfLight.ordinal(), hit.getOwner().getId(), null);
																											event.setName("FIRE_SKILL_INFO");
																											if (msgRequest!=null)msgRequest.setMsg("The light of Yshante mezmerised your ennemy !");
																											return event;
																										}
																									}

	             ,
	             "The Priestess releases a powerful breath of life on his enemies. If the target is affected by a Mark, she falls into a deep sleep for a few seconds. All damage inflicted on a sleeping target will break the effect." , 900, LinearMotionControl.class, null,
	             new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.MEDIUM_15, EnergyConsume.VSMALL_5), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VHIGH_10k, DurationEnum.SHORT_1k),
	             new ModifierSetting(SkillStateEnum.LifeLeech, -8f, -16f, Tag.DISABLED, true),
	             new ModifierSetting(SkillStateEnum.Power, PowerEnum.MEDIUM_20, PowerEnum.VHIGH_40, Tag.DISABLED),
	             new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k, DurationEnum.LONG_20k, Tag.DISABLED)),
	/**
	 * Passes ObjectStateEnum.HPMP explicitly, so getTargetObjectStateEnum() returns HPMP instead
	 * of the HP default. Length is listed before Power, but the order does not change lookup in
	 * the settings map.
	 */
	AegisOfThorns("Aegis of Thorns", InteractionEnum.I_HEAL, "Template", 1, PowerType.Magic, TargetingTypeEnum.single, GameManager.aegisOfThornsEffect, null, null, "AegisOfThorns", null, new String[]{
	              "attack4"}, Range.RANGED,
	              null, ObjectStateEnum.HPMP, "The Priestess raises an Aegis of thorns to protect allies or herself for a short time." + System.getProperty("line.separator") +
	              " While active, percent of incomming damage are avoid and reflected to the attacker." + " The Aegis also heals the target when applied." + System.getProperty("line.separator") +
	              "Can be used to cancel any negative effect.", 500, null, new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.MEDIUM_15, EnergyConsume.NONE_0),
	              new ModifierSetting(SkillStateEnum.Length, DurationEnum.EXTREM_12k, DurationEnum.LONG_20k), new ModifierSetting(SkillStateEnum.Power, PowerEnum.HEAL_MEDIUM_20,
	                              PowerEnum.HEAL_VERYHIGH_40, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VLONG_30k, DurationEnum.EXTREM_12k, Tag.DISABLED),
	              new ModifierSetting(SkillStateEnum.Mirror, PowerEnum.VHIGH_40, PowerEnum.EXTREM_80, Tag.DISABLED)),
	/**
	 * The SkillSideApply is built with positional 0 and an empty effect array. Its fire method
	 * reads only the owner's health and the Blessing value.
	 */
	AvengingStrike("Avenging Strike", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "AvengingStrike", null, new String[]{"attack1"},
	               Range.CLOSE,
	               new SkillSideApply("PowerBonus", 0, new EffectDefinitionEnum[0]) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										// The check that follows compares the owner's
																										// getPercentHp(), read as a fraction, with Blessing
																										// divided by 100. With Blessing 30, an owner at 0.25
																										// of full health triggers HealingWave and one at
																										// 0.40 does not. The event puts the owner's id in
																										// both id positions.
																										CustomStateEvent<Integer> event = null;
																										//Bénédiction de Yshante
																										if (hit.getOwner().getPercentHp() <= hit.getValueFromManager(SkillStateEnum.Blessing) / 100) {
																											event = new CustomStateEvent<Integer>();
																											event.set(this, hit.getOwner().getId(), SkillEnum.HealingWave.ordinal(), hit.getOwner().getId(), null);
																											event.setName("FIRE_SKILL_INFO");
																											if (msgRequest!=null)msgRequest.setMsg("Yshante blesses your action !");
																										}
																										return event;
																									}
																								}, null,
	               "The Priestess crushes its ennemy and summons the wrath of her goddess. If she is wounded, Yshante blesses her Champion, healing her and all nearby allies by 10." , 500, null,
	               new ModifierSetting(SkillStateEnum.Power, PowerEnum.LOW_15, PowerEnum.HIGH_30),
	               new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.MEDIUM_15, EnergyConsume.NONE_0),
	               new ModifierSetting(SkillStateEnum.Amplification, PowerEnum.HEAL_LOW_10, PowerEnum.HEAL_MEDIUM_20, Tag.DISABLED),
	               new ModifierSetting(SkillStateEnum.Blessing, 30f, 70f, Tag.DISABLED, true), new ModifierSetting(SkillStateEnum.Mastery, 0f, 50f, Tag.DISABLED, true, 5f),
	               new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.SHORT_1k.getPower())),
	/** Guerrier Skill**/
	Devastation("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, "Devastation_Cast", null, "Devastation_Impact", null, new String[]{"attack1"},
	            Range.CLOSE,
	            new SkillSideApply("PowerBonus", new EffectDefinitionEnum[]{EffectDefinitionEnum.MARKOFYSHANTE, EffectDefinitionEnum.MARKOFNERHACTE, EffectDefinitionEnum.MARKOFSTABIA,
	                                                                        EffectDefinitionEnum.MARKOFBROMHAR, EffectDefinitionEnum.MARKOFAELIEN}) {
																									// Always builds a BreathOfBromhar event on the
																									// struck character and sets no message. Unlike most
																									// side effects here, it ignores the MessageRequest
																									// completely.
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = new CustomStateEvent<Integer>();
																										event.set(this, e.getId(), SkillEnum.BreathOfBromhar.ordinal(), hit.getOwner().getId(), null);
																										event.setName("FIRE_SKILL_INFO");
																										return event;
																									}
																								}, null,
	            "The Warrior pounces on his opponent and strikes a terrible blow. If the target is marked, a shockwave hits all enemies within 6 meters dealing additional damage." , 1250, null,
	            new ModifierSetting(SkillStateEnum.Power, PowerEnum.VHIGH_40, PowerEnum.EXTREM_60),
	            new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VHIGH_10k, DurationEnum.SHORT_1k),
	            new ModifierSetting(SkillStateEnum.Weakness, -20f, -40f, Tag.DISABLED, true),
	            new ModifierSetting(SkillStateEnum.Amplification, 20f, 40f, Tag.DISABLED, true), new ModifierSetting(SkillStateEnum.Mastery, 0f, 30f, Tag.DISABLED, true, 1f),
	            new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_25.getValue())),
	/**
	 * The empty effect array means the fire method below depends only on the positional match and
	 * the LifeLeech value. Energy uses a descending 30–15 pair tagged ACTIVATED.
	 */
	BloodForBromhar("Blood for Bromhar", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "BloodForBromhar", null, new String[]{
	                "attack3"}, Range.CLOSE,
	                new SkillSideApply("PowerBonus", 1, new EffectDefinitionEnum[0]) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										// The bonus applies only when the caller's
																										// positional equals this instance's positional
																										// field; any other positional returns null without
																										// changing HP.
																										if (positional == this.positional) {
																											float lifeLeech = hit.getValueFromManager(SkillStateEnum.LifeLeech);
																											if (lifeLeech < 0) {
																												// LifeLeech is stored as a negative percentage of
																												// the owner's maximum HP. With -15 and a max of 400,
																												// -60 is rounded to -60, and addHp(60) heals the
																												// owner. A LifeLeech of zero or above skips the
																												// heal.
																												float dmg = Math.round(lifeLeech / 100 * hit.getOwner().getMaxHp());
																												hit.getOwner().addHp(-dmg);
																												if (msgRequest!=null)msgRequest.setMsg(hit.getOwner().getName() + " is healed for " + Math.abs(dmg) + " hp.");
																											}
																										}
																										return event;
																									}
																								}
	                , null,
	                "The Warrior hits his opponent. Steals a small amount of life when used in front of the target.", 150, null,
	                new ModifierSetting(SkillStateEnum.Power, PowerEnum.MEDIUM_20, PowerEnum.VHIGH_40),
	                new ModifierSetting(SkillStateEnum.Energy, 30f, 15f, Tag.ACTIVATED, true), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VHIGH_8k, DurationEnum.HIGH_4k, Tag.DISABLED),
	                new ModifierSetting(SkillStateEnum.Mastery, 5f, 50f, Tag.DISABLED, true, 5f), new ModifierSetting(SkillStateEnum.LifeLeech, -15f, -30f, Tag.DISABLED, true)),
	/**
	 * Reaches the iteration-taking constructor with ChargeMotionControl as its motion class.
	 * "ChargeOfBromhar" is stored as the alternative skill; it matches the ChargeOfBromhar
	 * constant's name, so SkillEnum.valueOf would resolve it. Speed is built from 1000 and Length
	 * from VHIGH_8k.getPower().
	 */
	Charge("", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.charge, GameManager.chargeEffect, "Charge_Cast", "Charge_Bolt", null, null, new String[]{"attack3"}, null,
	       Range.RANGED, null,
	       "The warrior suddenly charges his opponent. An explosion of flames surrounds the impact area and stuns for 2.5 seconds enemies caught within the furnace. After the charge, the warrior receives a bonus to his energy regeneration for 8 seconds.",
	       100, ChargeMotionControl.class, "ChargeOfBromhar", new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_16k, DurationEnum.VHIGH_8k),
	       new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.MEDIUM_15, EnergyConsume.NONE_0),
	       new ModifierSetting(SkillStateEnum.Fervour, 4f, 8f, Tag.DISABLED, true), new ModifierSetting(SkillStateEnum.Power, 20f, 40f, Tag.DISABLED, true),
	       new ModifierSetting(SkillStateEnum.Range, RangeEnum.SHORT, RangeEnum.MEDIUM, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getPower()),
	       new ModifierSetting(SkillStateEnum.Speed, 1000f), new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue())),
	/**
	 * Passes its settings as an explicit ModifierSetting array, which Java accepts for the varargs
	 * parameter. Cooldown is a raw 40000–20000 pair tagged ACTIVATED. Radius is built from 12
	 * instead of a Radius constant.
	 */
	WarCry("War Cry", InteractionEnum.I_HEAL, "Template", 1, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.warCryEffect, null, null, "WarCry", "LifeLeech", new String[]{"attack4"}, Range.RANGED,
	       null, ObjectStateEnum.HPMP,
	       "The Warrior shouts a powerful cry that gives the will to win. All nearby allies receive a bonus to run speed and to their main attribute for a few seconds. The war cry also restores a significant amount of health and energy.", 300, null, new ModifierSetting[]{
	       new ModifierSetting(SkillStateEnum.Cooldown, 40000f, 20000f, Tag.ACTIVATED, true),
	       new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k, DurationEnum.LONG_20k),
	       new ModifierSetting(SkillStateEnum.Power, PowerEnum.HEAL_VERYHIGH_40, PowerEnum.HEAL_EXTREM_80, Tag.DISABLED),
	       new ModifierSetting(SkillStateEnum.Purity, PowerEnum.MEDIUM_20, PowerEnum.VHIGH_40, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Speed, 0f, 100f, Tag.DISABLED, true, 30f),
	       new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Range, 0f),
	       new ModifierSetting(SkillStateEnum.Radius, 12f)}),
	/**
	 * The side effect is built with positional 2. Its fire method adds damage only for that
	 * positional, and Amplification here runs from 75 to 150.
	 */
	Rampage("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.snareEffect, null, null, "Rampage", null, new String[]{"attack2"}, Range.CLOSE,
	        new SkillSideApply("PowerBonus", 2, new EffectDefinitionEnum[0]) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										// With root damage 40 and Amplification 75, a
																										// matching positional adds 30 HP loss. A
																										// non-matching positional, or a result of zero or
																										// less, leaves HP unchanged. The method always
																										// returns null.
																										CustomStateEvent<Integer> event = null;
																										if (this.positional == positional) {
																											float damage = rootdammage * hit.getValueFromManager(SkillStateEnum.Amplification) / 100;
																											if (damage > 0) {
																												e.setHp(e.getHp() - damage);
																												if (msgRequest!=null)msgRequest.setMsg(e.getName() + " is hit for " + damage + " additionnal dmg.");
																											}
																										}
																										return event;
																									}
																								}, null,
	        "The Warrior swings his weapon and brutally strikes his opponent, reducing his movement speed. Enemies struck by the side take additional damage." , 500, null,
	        new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.MEDIUM_15, EnergyConsume.NONE_0),
	        new ModifierSetting(SkillStateEnum.Power, PowerEnum.LOW_15, PowerEnum.HIGH_30),
	        new ModifierSetting(SkillStateEnum.Snare, PowerEnum.HEAL_HIGH_30, PowerEnum.HEAL_EXTREM_60, Tag.DISABLED),
	        new ModifierSetting(SkillStateEnum.Amplification, 75f, 150f, Tag.DISABLED, true), new ModifierSetting(SkillStateEnum.Mastery, 10f, 30f, Tag.DISABLED, true),
	        new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.SHORT_1k.getPower())),
	/**
	 * Carries both a fixed Celerity of 30 and a Fervour pair tagged ACTIVATED. Its cooldown is
	 * built from ONESHOT_90k.getValue(). Power and Range are built from 0.
	 */
	WarriorFury("Warrior Fury", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.warriorFuryEffect, null, null, "WarriorFury", null, new String[]{"attack6"},
	            Range.CLOSE,
	            "The Warrior enters into fury for a short time, increasing his damage, fervour, celerity (30%), resistances and his chances to perform a critical strike. "
	            + System.getProperty("line.separator") + "While active, Warrior Fury grants immunity to all crowd control effects." +
	            "Bromhar rewards his Champion with a small amount of health for each succesfull strike. " + System.getProperty("line.separator") +
	            "Can be used to cancel any negative effect.",
	            500, null, new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.EXTREM_33, EnergyConsume.MEDIUM_15),
	            new ModifierSetting(SkillStateEnum.Fervour, 4f, 8f, Tag.ACTIVATED, true),
	            new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k, DurationEnum.EXTREM_16k, Tag.DISABLED),
	            new ModifierSetting(SkillStateEnum.Resistance, PowerEnum.EXTREM_50, PowerEnum.SIMPLE_1, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Rage, 30f, 60f, Tag.DISABLED, true),
	            new ModifierSetting(SkillStateEnum.Range, 0f), new ModifierSetting(SkillStateEnum.Celerity, 30f), new ModifierSetting(SkillStateEnum.Power, 0f),
	            new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.ONESHOT_90k.getValue())),
	/** Executor Skill**/
	SilentHit("Silent Hit", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.mezEffect, null, null, "SilentHit", null, new String[]{"attack2"}, Range.RANGED,
	          "The Executor quickly hits its target and incapacitates it for a short time. Any damage caused will wake up the ennemy. The skill can also be improved to hit ranged target.", 500, null,
	          new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_20, EnergyConsume.SMALL_10),
	          // Cooldown
	          new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k, DurationEnum.HIGH_5k),
	          // Range
	          new ModifierSetting(SkillStateEnum.Range, RangeEnum.VSHORT, RangeEnum.MEDIUM, Tag.DISABLED),
	          // Power
	          new ModifierSetting(SkillStateEnum.Power, PowerEnum.LOW_15, PowerEnum.HIGH_30, Tag.DISABLED),
	          // Length
	          new ModifierSetting(SkillStateEnum.Length, DurationEnum.HIGH_6k, DurationEnum.EXTREM_12k, Tag.DISABLED)),
	/**
	 * Adds fixed Defense 50 and Fervour 4 next to ranged Mastery, Speed and Celerity pairs.
	 * Mastery is the setting tagged ACTIVATED.
	 */
	SerialKiller("Serial Killer", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.serialKillerEffect, null, null, "SerialKiller", null, new String[]{"attack4"},
	             Range.CLOSE,
	             "The Executor goes into a killing frenzy, improving his strength and reflexes.Run Speed, Celerity and Mastery are increased for a few seconds." + System.getProperty("line.separator") +
	             "Serial killer also improved Defense by 50 and Fervour by 4.", 100, null, new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VLONG_45k, DurationEnum.VLONG_30k),
	             new ModifierSetting(SkillStateEnum.Mastery, 10f, 25f, Tag.ACTIVATED, true), new ModifierSetting(SkillStateEnum.Speed, 40f, 60f, Tag.DISABLED, true),
	             new ModifierSetting(SkillStateEnum.Celerity, 10f, 25f, Tag.DISABLED, true), new ModifierSetting(SkillStateEnum.Length, DurationEnum.EXTREM_12k, DurationEnum.LONG_20k, Tag.DISABLED),
	             new ModifierSetting(SkillStateEnum.Range, 0f), new ModifierSetting(SkillStateEnum.Defense, 50f), new ModifierSetting(SkillStateEnum.Power, 0f),
	             new ModifierSetting(SkillStateEnum.Fervour, 4f)),
	/**
	 * The side effect is built with positional -1 and lists the five Mark effects. Fortune is
	 * built from 50, so getValue(Fortune) gives this constant's value instead of the 0 fallback.
	 */
	Slice("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "Slice", null, new String[]{"attack1"}, Range.CLOSE,
	      new SkillSideApply("PowerBonus", -1, new EffectDefinitionEnum[]{EffectDefinitionEnum.MARKOFAELIEN, EffectDefinitionEnum.MARKOFBROMHAR, EffectDefinitionEnum.MARKOFNERHACTE,
	                                                                  EffectDefinitionEnum.MARKOFSTABIA, EffectDefinitionEnum.MARKOFYSHANTE}) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										// stolen equals Power times Amplification divided by
																										// 100, both read from the live skill instance. With
																										// Power 20 and Amplification 40, stolen is 8.
																										float stolen = hit.getValueFromManager(SkillStateEnum.Power) * (hit.getValueFromManager(SkillStateEnum.Amplification) / 100);
																										// Even odds: a FastMath.nextRandomFloat() roll at or
																										// below 0.5 gives 8 HP in the example above.
																										// Otherwise the owner receives 2 × 8 = 16 energy,
																										// and the message reports the undoubled 8.
																										if (FastMath.nextRandomFloat() <= 0.5f) {
																											hit.getOwner().addHp(stolen);
																											if (msgRequest != null)msgRequest.setMsg("You stole " + (int) stolen + " Heatlh points.");
																										} else {
																											hit.getOwner().addMp(2 * stolen);
																											if (msgRequest != null)msgRequest.setMsg("You stole " + (int) stolen + " Energy points.");
																										}
																										return event;
																									}
																								}, null,
	      "The Executor notch his enemy with a clear and precise stroke. If the target is affected by a Mark, The Executor randomly receives Health or Energy." +
	      "Modifier Amplification improved the bonus received." + System.getProperty("line.separator") + "The amount of Energy stolen is multiplied by 2.", 500, null,
	      new ModifierSetting(SkillStateEnum.Power, PowerEnum.MEDIUM_20, PowerEnum.VHIGH_40),
	      new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.MEDIUM_15, EnergyConsume.NONE_0),
	      new ModifierSetting(SkillStateEnum.Amplification, 40f, 80f, Tag.DISABLED, true), new ModifierSetting(SkillStateEnum.Mastery, 0f, 20f, Tag.DISABLED, true, 2f),
	      new ModifierSetting(SkillStateEnum.Celerity, 15f, 30f, Tag.DISABLED, true), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.SHORT_1k.getPower()),
	      new ModifierSetting(SkillStateEnum.Fortune, 50f)),
	/**
	 * The side effect is built with positional 3. Its fire method adds Ruthless damage, plus a
	 * Stun in phase shift, only when the caller's positional matches.
	 */
	BackStab("Back Stab", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "BackStab", null, new String[]{"attack3"},
	         Range.CLOSE,
	         new SkillSideApply("PowerBonus", 3, new EffectDefinitionEnum[0]) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										// Every effect of this bonus, including the energy
																										// refund below, sits inside this check. A hit from
																										// any other positional returns null and changes
																										// nothing.
																										if (positional == this.positional) {
																											// Ruthless adds a percentage on top of the root
																											// damage. For example, a root of 100 with Ruthless
																											// 15 gives 15 extra.
																											float damage = rootdammage * hit.getValueFromManager(SkillStateEnum.Ruthless) / 100f;
																											// phase Shift
																											if (hit.getOwner().isPhaseShift()) {
																												// In phase shift the bonus is doubled, so the
																												// example above becomes 30, and Stun is fired on
																												// the target.
																												damage *= 2;
																												// The Stun event targets the struck character, with
																												// the owner's id last. It is created even when the
																												// computed damage is zero, so phase shift alone is
																												// enough to fire it.
																												event = new CustomStateEvent<Integer>();
																												event.set(this, e.getId(), SkillEnum.Stun.ordinal(), hit.getOwner().getId(), null);
																												event.setName("FIRE_SKILL_INFO");
																											}
																											if (damage > 0) {
																												e.setHp(e.getHp() - damage);
																												if (msgRequest!=null)msgRequest.setMsg(e.getName() + " is hit for " + (int) damage + " additionnal dmg.");
																											}
																											// Refunds BackStab's Energy setting, read through
																											// getConsumeEnergy(), on every matching hit, whether
																											// or not extra damage was dealt.
																											hit.getOwner().addMp(SkillEnum.BackStab.getConsumeEnergy());
																										}
																										return event;
																									}
																								}, null,
	         "The Executor deeply sinks his blades into the flesh of his enemy, inflicting considerable damage. "
	         + "If the target is attacked from behind, damage are increased and the energy cost of BackStab is restored. "
	         + System.getProperty("line.separator") + "If the Executor is invisible while performing a BackStab from behind,"
	         + " damage bonus of Modifier Ruthless is doubled and the enemy is paralyzed for 2.5 seconds.", 500, null, new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VHIGH_10k, DurationEnum.SHORT_1k),
	         new ModifierSetting(SkillStateEnum.Mastery, 0f, 20f, Tag.ACTIVATED, true, 2f), new ModifierSetting(SkillStateEnum.Power, PowerEnum.MEDIUM_20, PowerEnum.VHIGH_40, Tag.DISABLED),
	         new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_20, EnergyConsume.SMALL_10, Tag.DISABLED),
	         new ModifierSetting(SkillStateEnum.Ruthless, PowerEnum.LOW_15, PowerEnum.HIGH_30, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Length, DurationEnum.MEDIUM_2k5.getPower())),
	/**
	 * Uses its own ShadowWalk targeting type and muteEffect. Length is built from
	 * MEDIUM_2k5.getPower(), and Radius is a LARGE–EXTREM pair, which is 6 to 8 per the Radius
	 * enum.
	 */
	ShadowWalk("Shadow Walk", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.ShadowWalk, GameManager.muteEffect, "ShadowWalk_Cast", null, "ShadowWalk_Impact", null,
	           new String[]{"attack4"}, Range.RANGED,
	           "The Executor is walking through the shadows and suddenly appears close to its target, causing an explosion that hurts all nearby enemies and mute them for 2.5 seconds.", 250, null,
	           new ModifierSetting(SkillStateEnum.Power, PowerEnum.LOW_15, PowerEnum.HIGH_30),
	           new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.HIGH_20, EnergyConsume.SMALL_10),
	           new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_16k, DurationEnum.HIGH_6k, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE, Radius.EXTREM, Tag.DISABLED),
	           new ModifierSetting(SkillStateEnum.Range, RangeEnum.SHORT, RangeEnum.MEDIUM, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Length, DurationEnum.MEDIUM_2k5.getPower())),
	/**
	 * Listed in toggleBuffList, so isToggleBuff() returns true for it alone. Its Speed pair runs
	 * from -50 to 50, and its Length pair from ONESHOT_60k to TRINKET_180k.
	 */
	Evanescence("", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.evanescenceEffect, null, null, "Evanescence", null, new String[]{"attack6"}, Range.CLOSE,
	            "The Executor disappears completely for a short time and became as quiet as a shadow. As long as he's invisible, the Executor can not be targeted by any enemy, but his Run Speed is reduced. " +
	            "Moreover, Mastery and damage bonus of critical strike are greatly increased. Be carefull, Shadow Swarms and Golems can still detect Executors.", 250, null,
	            new ModifierSetting(SkillStateEnum.Mastery, PowerEnum.VHIGH_40, PowerEnum.EXTREM_80), new ModifierSetting(SkillStateEnum.Efficient, PowerEnum.VLOW_10, PowerEnum.HIGH_30),
	            new ModifierSetting(SkillStateEnum.Length, DurationEnum.ONESHOT_60k, DurationEnum.TRINKET_180k, Tag.DISABLED),
	            new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.LONG_20k, DurationEnum.VHIGH_8k, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Speed, -50f, 50f, Tag.DISABLED, true),
	            new ModifierSetting(SkillStateEnum.Power, 0f), new ModifierSetting(SkillStateEnum.Range, 0f), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue())),
	//Prieste Skill
	priest1("Healing", InteractionEnum.I_HEAL, "Template", 1, PowerType.Magic, TargetingTypeEnum.single, GameManager.healEffect, null, null, "Heal", null, new String[]{"attack1"}, Range.RANGED,
	        null, ObjectStateEnum.HP, "", 400, null, new ModifierSetting(SkillStateEnum.Power, PowerEnum.HEAL_HIGH_30.getPower()), new ModifierSetting(SkillStateEnum.Cooldown, 8000f)),
	/**
	 * Uses the shortest skill constructor, so it gets "blabla" as desc, 500 as cast trigger time
	 * and HP as target state. Because its usage is CLOSE, its Range default is VSHORT.
	 */
	priest2("Strike", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "YshanteRevenge", null, new String[]{"attack1"}, Range.CLOSE,
	        new ModifierSetting(SkillStateEnum.Power, 8.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 3000f)),
	//Mage Skill --->
	mage1("Blast", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.aoe, GameManager.muteEffect, null, null, "Mage1", "RangedAttack", new String[]{"attack2"}, Range.RANGED, "",
	      250, null, new ModifierSetting(SkillStateEnum.Power, 10.0f), new ModifierSetting(SkillStateEnum.Cooldown, 8000f),
	      new ModifierSetting(SkillStateEnum.Range, RangeEnum.MEDIUM.getValue()),
	      new ModifierSetting(SkillStateEnum.Radius, Radius.NORMAL, Radius.EXTREM, Tag.DISABLED), new ModifierSetting(SkillStateEnum.Length, 4000f)),
	/**
	 * Shares the display name "Blast" with mage1 and has no Radius setting, so its radius stays at
	 * the default 0. It does replace the default Range with RangeEnum.MEDIUM's value.
	 */
	mage2("Blast", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "Mage2", null, new String[]{"attack3"}, Range.RANGED, "", 500,
	      null, new ModifierSetting(SkillStateEnum.Power, 12.0f), new ModifierSetting(SkillStateEnum.Cooldown, 3000f),
	      new ModifierSetting(SkillStateEnum.Range, RangeEnum.MEDIUM.getValue())),
	//< --- Mage Skill
	//Guardian Skill --->
	guardian1("Placate", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.stunEffect, null, null, "guardian1", null, new String[]{"attack1"}, Range.CLOSE, "",
	          850, null, new ModifierSetting(SkillStateEnum.Power, 10f), new ModifierSetting(SkillStateEnum.Energy, 0.0f), new ModifierSetting(SkillStateEnum.Length, 2500f),
	          new ModifierSetting(SkillStateEnum.Cooldown, 20000f)),
	/**
	 * Its Energy is built from 0, and it has no Length setting, so Length stays at tauntEffect's
	 * duration as read when the constant is built.
	 */
	guardian2("Taunt", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.tauntEffect, null, null, "guardian2", null, new String[]{"attack3"}, Range.CLOSE, "",
	          750, null, new ModifierSetting(SkillStateEnum.Power, 10f), new ModifierSetting(SkillStateEnum.Energy, 0.0f), new ModifierSetting(SkillStateEnum.Cooldown, 3000f)),
	//< --- Guardian Skill
	Grapple("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.grappleEffect, null, null, "ChaosStrike", null, new String[]{"attack1"}, Range.CLOSE,
	        new ModifierSetting(SkillStateEnum.Power, 0f), new ModifierSetting(SkillStateEnum.Energy, 0.0f), new ModifierSetting(SkillStateEnum.Speed, 225f),
	        new ModifierSetting(SkillStateEnum.Cooldown, 2000f)),
	/**
	 * Has the same settings and identifiers as Grapple and differs only in using bumpEffect. Both
	 * have an empty display name, so getDisplayName() returns their constant names.
	 */
	Bump("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.bumpEffect, null, null, "ChaosStrike", null, new String[]{"attack1"}, Range.CLOSE,
	     new ModifierSetting(SkillStateEnum.Power, 0f), new ModifierSetting(SkillStateEnum.Energy, 0.0f), new ModifierSetting(SkillStateEnum.Speed, 225f),
	     new ModifierSetting(SkillStateEnum.Cooldown, 2000f)),
	/**
	 * Carries the same settings as AndleigVeil further down; the two differ in display name and
	 * effect. Because the display name is empty, getDisplayName() returns "hide".
	 */
	hide("", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.cloakOfDarknessEffect, null, null, "CloakOfDarkness", null, new String[]{"attack1"}, Range.CLOSE, "",
	     250, null, new ModifierSetting(SkillStateEnum.Length, 20000f), new ModifierSetting(SkillStateEnum.Cooldown, 30000f), new ModifierSetting(SkillStateEnum.Speed, -50f),
	     new ModifierSetting(SkillStateEnum.Power, 0f)),
	/**
	 * Reuses "LunarImpact" as its impact identifier and "CloseAttack" as its hit identifier.
	 * Radius is built from 8, which matches Radius.EXTREM's value.
	 */
	Howl("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.pbaoe, GameManager.stunEffect, null, null, "LunarImpact", "CloseAttack", new String[]{"attack2"}, Range.CLOSE, "",
	     800, null, new ModifierSetting(SkillStateEnum.Power, 10f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Radius, 8f),
	     new ModifierSetting(SkillStateEnum.Cooldown, 10000f)),
	/**
	 * Reaches the desc-taking constructor with an empty desc and 300 as cast trigger time. Mastery
	 * is built from 50.
	 */
	BitterStrike("Bitter Strike", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "ChaosStrike", null, new String[]{"attack1"},
	             Range.CLOSE, "", 300, null, new ModifierSetting(SkillStateEnum.Power, 8.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Mastery, 50f),
	             new ModifierSetting(SkillStateEnum.Cooldown, 6000f)),
	/**
	 * Uses "Barrier" as its impact identifier even though its effect is cloakOfDarknessEffect. It
	 * sets no Power setting, so Power keeps the VLOW_10 default.
	 */
	CloakOfDarkness("", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.cloakOfDarknessEffect, null, null, "Barrier", null, new String[]{"attack1"}, Range.CLOSE,
	                "", 300, null, new ModifierSetting(SkillStateEnum.Cooldown, 30000f), new ModifierSetting(SkillStateEnum.Length, 10000f), new ModifierSetting(SkillStateEnum.Energy, 0f)),
	/**
	 * Uses the shortest skill constructor. Radius comes from Radius.EXTREM, which is 8, and Length
	 * is built from 8000.
	 */
	IcyBlast("Icy Blast", InteractionEnum.I_CC, "Template", 0, PowerType.Magic, TargetingTypeEnum.aoe, GameManager.mezEffect, null, null, "ChaosStrike", "RangedAttack", new String[]{"attack2"},
	         Range.RANGED, new ModifierSetting(SkillStateEnum.Power, 10.0f), new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue()), new ModifierSetting(SkillStateEnum.Length, 8000f),
	         new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 16000f)),
	/**
	 * Its effect array lists MEZ, STUN and SNARE, and it passes null for both desc and alternative
	 * skill, with 250 as cast trigger time.
	 */
	Crushing("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "ChaosStrike", null, new String[]{"attack1"}, Range.CLOSE,
	         new SkillSideApply("PowerBonus", new EffectDefinitionEnum[]{EffectDefinitionEnum.MEZ, EffectDefinitionEnum.STUN, EffectDefinitionEnum.SNARE}) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										// The bonus is three quarters of the root damage
																										// with no Amplification lookup; a root of 40 removes
																										// 30 more HP. Unlike the Amplification-based
																										// effects, it does not check that the damage is
																										// positive before subtracting.
																										float damage = rootdammage * .75f;
																										e.setHp(e.getHp() - damage);
																										if (msgRequest!=null)msgRequest.setMsg(e.getName() + " was mesmerized and is hit for " + (int) damage + " additionnal dmg.");
																										return event;
																									}
																								}, null, null, 250,
	         null, new ModifierSetting(SkillStateEnum.Power, 12.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 4000f)),
	/**
	 * The cast identifier is "PowerWave" and the impact identifier is "RangedAttack". The desc is
	 * null, so callers that read getDesc() for this constant get null.
	 */
	GlowOfChaos("Glow of Chaos", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.attackEffect, "PowerWave", null, "RangedAttack", null, new String[]{"attack3"},
	            Range.CLOSE, null, 250, null, new ModifierSetting(SkillStateEnum.Power, 20f), new ModifierSetting(SkillStateEnum.Radius, 20f), new ModifierSetting(SkillStateEnum.Energy, 0f),
	            new ModifierSetting(SkillStateEnum.Cooldown, 60000f)),
	/**
	 * Its LifeLeech setting is built from -12, the sign the fire method below needs in order to
	 * heal. Its Range replaces the default with RangeEnum.SHORT's value.
	 */
	Drain("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "RainOfBlood", null, new String[]{"attack2"}, Range.RANGED,
	      new SkillSideApply("PowerBonus", 0, new EffectDefinitionEnum[0]) {
																								@Override
																								public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																										MessageRequest msgRequest) {
																									CustomStateEvent<Integer> event = null;
																									float lifeLeech = hit.getValueFromManager(SkillStateEnum.LifeLeech);
																									// Works the same way as BloodForBromhar's heal, but
																									// with no positional check. With LifeLeech -12 and a
																									// max HP of 500, round(-60) gives -60, and the owner
																									// is healed by 60.
																									if (lifeLeech < 0) {
																										float dmg = Math.round(lifeLeech / 100 * hit.getOwner().getMaxHp());
																										hit.getOwner().addHp(-dmg);
																										if (msgRequest!=null)msgRequest.setMsg(hit.getOwner().getName() + " is healed for " + Math.abs(dmg) + " hp.");
																									}
																									return event;
																								}
																							}, null, null, 150, null, new ModifierSetting(SkillStateEnum.Power, 8.0f),
	      new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 25000f), new ModifierSetting(SkillStateEnum.Range, RangeEnum.SHORT.getValue()),
	      new ModifierSetting(SkillStateEnum.LifeLeech, -12)),
	/**
	 * The usage is CLOSE, but a Range setting built from RangeEnum.MEDIUM replaces the VSHORT
	 * default, so getRange() returns the medium value.
	 */
	Charm("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.mezEffect, null, null, "ChaosStrike", null, new String[]{"attack2"}, Range.CLOSE,
	      new ModifierSetting(SkillStateEnum.Power, 10.0f), new ModifierSetting(SkillStateEnum.Range, RangeEnum.MEDIUM.getValue()), new ModifierSetting(SkillStateEnum.Energy, 0f),
	      new ModifierSetting(SkillStateEnum.Cooldown, 15000f)),
	/**
	 * A pbaoe entry with muteEffect; its Radius is built from LARGE, which is 6.
	 */
	Silence("", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.muteEffect, null, null, "PowerWave", null, new String[]{"attack3"}, Range.CLOSE,
	        new ModifierSetting(SkillStateEnum.Power, 8.0f), new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue()), new ModifierSetting(SkillStateEnum.Energy, 0f),
	        new ModifierSetting(SkillStateEnum.Cooldown, 20000f)),
	/**
	 * Uses CLOSE usage with aoe targeting. Length is built from MEDIUM_2k5.getPower().
	 */
	PowerWave("Power Wave", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.aoe, GameManager.stunEffect, null, null, "PowerWave", "RangedAttack", new String[]{"attack2"},
	          Range.CLOSE, new ModifierSetting(SkillStateEnum.Power, 12.0f), new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue()),
	          new ModifierSetting(SkillStateEnum.Length, DurationEnum.MEDIUM_2k5.getPower()), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 20000f)),
	Smash("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "Smash", null, new String[]{"attack1"}, Range.CLOSE,
	      new ModifierSetting(SkillStateEnum.Power, 9.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 15000f)),
	/**
	 * Passes null as desc and 500 as cast trigger time. Celerity 80 and Speed 50 replace nothing
	 * from the defaults, because the constructor seeds neither state.
	 */
	Enrage("", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.enrageEffect, null, null, "Enrage", null, new String[]{"attack5"}, Range.CLOSE, null, 500,
	       null,
	       new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Power, 0f), new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getValue()),
	       new ModifierSetting(SkillStateEnum.Celerity, 80f), new ModifierSetting(SkillStateEnum.Speed, 50f), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VLONG_30k.getPower())),
	/**
	 * Vigor is built from 2, and AttributePercent and Attribute from 10 and 80. LesserVeil below
	 * uses the same states with negative values.
	 */
	GreaterVeil("Greater Veil", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.greaterVeilEffect, null, null, "Prescience", null, new String[]{"attack5"},
	            Range.CLOSE, "", 250, null, new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Power, 0f),
	            new ModifierSetting(SkillStateEnum.AttributePercent, 10f), new ModifierSetting(SkillStateEnum.Attribute, 80f), new ModifierSetting(SkillStateEnum.Cooldown, 60000f),
	            new ModifierSetting(SkillStateEnum.Length, 8000f), new ModifierSetting(SkillStateEnum.Speed, -50f), new ModifierSetting(SkillStateEnum.Vigor, 2f)),
	/**
	 * Mirrors GreaterVeil with negative AttributePercent and Attribute values of -10 and -80, and
	 * omits Speed and Vigor.
	 */
	LesserVeil("Lesser Veil", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.lesserVeilEffect, null, null, "BuffBook", null, new String[]{"attack4"}, Range.CLOSE, "",
	           250, null, new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Power, 0f), new ModifierSetting(SkillStateEnum.AttributePercent, -10f),
	           new ModifierSetting(SkillStateEnum.Attribute, -80f), new ModifierSetting(SkillStateEnum.Cooldown, 30000f), new ModifierSetting(SkillStateEnum.Length, 12000f)),
	Blast("", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.aoe, GameManager.attackEffect, null, null, "PowerWave", "RangedAttack", new String[]{"attack2"}, Range.RANGED,
	      new ModifierSetting(SkillStateEnum.Power, 7.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue()),
	      new ModifierSetting(SkillStateEnum.Cooldown, 8000f)),
	Warp("", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.muteEffect, null, null, "ChaosStrike", null, new String[]{"attack3"}, Range.RANGED,
	     new ModifierSetting(SkillStateEnum.Power, 8.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 20000f)),
	/**
	 * The side effect is built with positional 0 and an empty effect array. Its fire method reads
	 * owner, a field of SkillSideApply, to measure distance to the target.
	 */
	PhysicRevenge("Physic Revenge", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "ChaosStrike", null, new String[]{"attack1"},
	              Range.RANGED,
	              new SkillSideApply("PowerBonus", 0, new EffectDefinitionEnum[0]) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										float distance = owner.getRange(e);
																										// The multiplier grows by 0.05 per unit of distance
																										// beyond 10 and is clamped. At distance 20 it is
																										// 1.5, at 0 it is 1 + clamp(-0.5) = 0.5, and at 70
																										// the raw 3 is clamped to 2, giving 3.
																										float mult = 1 + FastMath.clamp((distance - 10) * 0.05f, -0.5f, 2f);
																										// Uses the skill instance's getPower(), not the root
																										// damage. A power of 8 at distance 20 gives 12 extra
																										// damage, and the multiplier cannot drop below 0.5.
																										float dmg = hit.getPower() * mult;
																										e.setHp(e.getHp() - dmg);
																										if (msgRequest!=null)msgRequest.setMsg(e.getName() + " is hit for " + (int) dmg + " additionnal dmg.");
																										return event;
																									}
																								}, null, null, 150, null, new ModifierSetting(SkillStateEnum.Power, 8.0f),
	              new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 12000f),
	              new ModifierSetting(SkillStateEnum.Range, RangeEnum.MEDIUM.getValue())),
	/**
	 * Poisoning and Weakening below both use "EnergyBurn" as their impact identifier and differ in
	 * effect, power type and whether they lower Vigor or Fervour.
	 */
	Poisoning("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.poisonEffect, null, null, "EnergyBurn", null, new String[]{"attack3"}, Range.CLOSE,
	          new ModifierSetting(SkillStateEnum.Power, 6.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Vigor, -5f),
	          new ModifierSetting(SkillStateEnum.Length, 8000f), new ModifierSetting(SkillStateEnum.Cooldown, 30000f)),
	Weakening("", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.energyBurnEffect, null, null, "EnergyBurn", null, new String[]{"attack3"}, Range.CLOSE,
	          new ModifierSetting(SkillStateEnum.Power, 6.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Fervour, -5f),
	          new ModifierSetting(SkillStateEnum.Length, 8000f), new ModifierSetting(SkillStateEnum.Cooldown, 30000f)),
	Limpness("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.slowEffect, null, null, "ChaosStrike", null, new String[]{"attack2"}, Range.CLOSE,
	         new ModifierSetting(SkillStateEnum.Power, 6.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Dazzle, -20f),
	         new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getPower()), new ModifierSetting(SkillStateEnum.Cooldown, 30000f)),
	/**
	 * Passes null as desc and 300 as cast trigger time. Length comes from VHIGH_8k.getValue(),
	 * where most other constants use getPower().
	 */
	Tangle("", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.weaknessEffect, null, null, "ChaosStrike", null, new String[]{"attack2"}, Range.CLOSE, null, 300,
	       null,
	       new ModifierSetting(SkillStateEnum.Power, 8.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Attribute, -50f),
	       new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getValue()), new ModifierSetting(SkillStateEnum.Cooldown, 30000f)),
	KnightStrike("Knight Strike", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.snareEffect, null, null, "ChaosStrike", null, new String[]{"attack3"},
	             Range.CLOSE, new ModifierSetting(SkillStateEnum.Power, 6.0f), new ModifierSetting(SkillStateEnum.Snare, -30f),
	             new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getPower()),
	             new ModifierSetting(SkillStateEnum.Cooldown, 30000f)),
	/**
	 * Shares stunEffect and the 850 cast trigger time with guardian1, but with power 8 and a
	 * Length of 3000.
	 */
	Placate("", InteractionEnum.I_CC, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.stunEffect, null, null, "ChaosStrike", null, new String[]{"attack1"}, Range.CLOSE, "",
	        850, null, new ModifierSetting(SkillStateEnum.Power, 8.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Length, 3000f),
	        new ModifierSetting(SkillStateEnum.Cooldown, 20000f)),
	Reinforcement("", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.prescienceEffect, null, null, "Prescience", null, new String[]{"attack5"}, Range.CLOSE, "",
	              500, null, new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 24000f), new ModifierSetting(SkillStateEnum.Defense, 20f),
	              new ModifierSetting(SkillStateEnum.Length, 8000f), new ModifierSetting(SkillStateEnum.Vigor, 4f)),
	/**
	 * Power is built from 100 and cooldown from 90000. Range replaces the default MEDIUM with
	 * RangeEnum.SHORT's value.
	 */
	DeathLook("Death Look", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "PowerWave", null, new String[]{"attack5"}, Range.RANGED,
	          "", 500, null, new ModifierSetting(SkillStateEnum.Power, 100f), new ModifierSetting(SkillStateEnum.Cooldown, 90000f),
	          new ModifierSetting(SkillStateEnum.Range, RangeEnum.SHORT.getValue())),
	/**
	 * An I_HEAL entry whose Power setting is built from -10. The shortest skill constructor gives
	 * it "blabla" as desc and 500 as cast trigger time.
	 */
	Restoration("", InteractionEnum.I_HEAL, "Template", 1, PowerType.Magic, TargetingTypeEnum.single, GameManager.healEffect, null, null, "ChaosHeal", null, new String[]{"attack3"}, Range.RANGED,
	            new ModifierSetting(SkillStateEnum.Power, -10.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 30000f)),
	Mezmerize("", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.aoe, GameManager.mezEffect, null, null, "ChaosStrike", null, new String[]{"attack1"}, Range.RANGED,
	          new ModifierSetting(SkillStateEnum.Power, 7.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue()),
	          new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getPower()), new ModifierSetting(SkillStateEnum.Cooldown, 15000f)),
	/**
	 * Mirror is built from 20, a lower fixed value than AegisOfThorns' VHIGH_40–EXTREM_80 pair.
	 */
	AegisOfBones("Aegis of Bones", InteractionEnum.I_HEAL, "Template", 1, PowerType.Magic, TargetingTypeEnum.single, GameManager.aegisOfBonesEffect, null, null, "ChaosHeal", null, new String[]{"attack4"},
	             Range.RANGED, "", 500, null, new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getPower()),
	             new ModifierSetting(SkillStateEnum.Power, PowerEnum.HEAL_LOW_10.getPower()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.VLONG_30k.getPower()),
	             new ModifierSetting(SkillStateEnum.Mirror, 20f)),
	Rampage2("Rampage", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "Rampage", null, new String[]{"attack2"}, Range.CLOSE, "",
	         500, null, new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Power, 10f), new ModifierSetting(SkillStateEnum.Cooldown, 4000f)),
	/**
	 * Its cooldown is built from 12000, and it has no Energy setting, so Energy stays at the
	 * SMALL_10 default of 10.
	 */
	Shredding("Shredding", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "Shredding", null, new String[]{"attack3"}, Range.CLOSE,
	          new SkillSideApply("PowerBonus", 0, new EffectDefinitionEnum[0]) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										float hp = e.getPercentHp();
																										// getPercentHp() is read as a fraction, so the bonus
																										// starts below 0.80. At 0.5 with power 10 the extra
																										// damage is 10 × (1 - 0.5) = 5, and a target at or
																										// above 0.80 takes none.
																										if (hp < 0.80f) {
																											float damage = hit.getPower() * (1 - hp);
																											e.setHp(e.getHp() - damage);
																											if (msgRequest!=null)msgRequest.setMsg(e.getName() + "'s frenzy inflicts " + (int) damage + " additionnal damage.");
																										}
																										return event;
																									}
																								}, null, null, 400, null, new ModifierSetting(SkillStateEnum.Power, 10f),
	          new ModifierSetting(SkillStateEnum.Cooldown, 12000f)),
	/**
	 * An I_HEAL entry whose Range setting is built from 2.5. Power is built from -75 and the
	 * cooldown from 120000.
	 */
	GlowingWave("Glowing Wave", InteractionEnum.I_HEAL, "Template", 1, PowerType.Magic, TargetingTypeEnum.single, GameManager.healEffect, null, null, "Heal", null, new String[]{"attack2"}, Range.CLOSE,
	            new SkillSideApply("PowerBonus", 0, new EffectDefinitionEnum[0]) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										// Sets an expired time of 0.5 on the owner and
																										// returns null. DeathBlow's side effect below does
																										// the same.
																										hit.getOwner().setExpiredTime(0.5f);
																										return event;
																									}
																								}, null, null, 400, null, new ModifierSetting(SkillStateEnum.Range, 2.5f),
	            new ModifierSetting(SkillStateEnum.Power, -75f), new ModifierSetting(SkillStateEnum.Cooldown, 120000f)),
	/**
	 * A pbaoe entry whose only side effect is the owner expiry call. Its cast trigger time is 100
	 * and its Radius is built from 8.
	 */
	DeathBlow("Death Blow", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.attackEffect, null, null, "BloodStorm", null, new String[]{"attack2"}, Range.CLOSE,
	          new SkillSideApply("PowerBonus", 0, new EffectDefinitionEnum[0]) {
																									@Override
																									public CustomStateEvent<Integer> fire(GameCharacter e, int positional, float rootdammage, AbstractSkill hit,
																											MessageRequest msgRequest) {
																										CustomStateEvent<Integer> event = null;
																										hit.getOwner().setExpiredTime(0.5f);
																										return event;
																									}
																								}, null, null, 100, null, new ModifierSetting(SkillStateEnum.Power, 35f),
	          new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 60000f), new ModifierSetting(SkillStateEnum.Radius, 8f)),
	/**
	 * The first of three Rotting variants. Passing null as the object state leaves the target at
	 * HP, while Rotting2 and Rotting3 pass MP and HPMP and use the impact identifiers "Rotting_1"
	 * and "Rotting_2". Rotting also has a null desc where the other two have an empty string.
	 */
	Rotting("Rotting", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.snareEffect, null, null, "Rotting", "RangedAttack", new String[]{"attack1"},
	        Range.CLOSE, null, null, null, 700, null, new ModifierSetting(SkillStateEnum.Cooldown, 3000f), new ModifierSetting(SkillStateEnum.Power, 12f), new ModifierSetting(SkillStateEnum.Energy, 0f),
	        new ModifierSetting(SkillStateEnum.Length, DurationEnum.HIGH_6k.getPower()), new ModifierSetting(SkillStateEnum.Snare, -55f),
	        new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue()), new ModifierSetting(SkillStateEnum.Range, 0f)),
	Rotting2("Rotting", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.snareEffect, null, null, "Rotting_1", "RangedAttack", new String[]{"attack1"},
	         Range.CLOSE, null, ObjectStateEnum.MP, "", 700, null, new ModifierSetting(SkillStateEnum.Cooldown, 3000f), new ModifierSetting(SkillStateEnum.Power, 12f),
	         new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Length, DurationEnum.HIGH_6k.getPower()), new ModifierSetting(SkillStateEnum.Snare, -55f),
	         new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue()), new ModifierSetting(SkillStateEnum.Range, 0f)),
	Rotting3("Rotting", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.snareEffect, null, null, "Rotting_2", "RangedAttack", new String[]{"attack1"},
	         Range.CLOSE, null, ObjectStateEnum.HPMP, "", 700, null, new ModifierSetting(SkillStateEnum.Cooldown, 3000f), new ModifierSetting(SkillStateEnum.Power, 12f),
	         new ModifierSetting(SkillStateEnum.Length, DurationEnum.HIGH_6k.getPower()), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Snare, -55f),
	         new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue()), new ModifierSetting(SkillStateEnum.Range, 0f)),
	/**
	 * The hit identifier is "Explode", and the Radius comes from EXTREM_32, which is 32, the
	 * largest value in the Radius enum.
	 */
	Decimate("", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.aoe, GameManager.attackEffect, "Devastation_Cast", null, "Devastation_Impact", "Explode", new String[]{"attack3"},
	         Range.RANGED, null, 400, null, new ModifierSetting(SkillStateEnum.Power, 16f), new ModifierSetting(SkillStateEnum.Energy, 0f),
	         new ModifierSetting(SkillStateEnum.Range, RangeEnum.MEDIUM.getValue()), new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM_32.getValue()),
	         new ModifierSetting(SkillStateEnum.Cooldown, 15000f)),
	Weakness("", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.aoe, GameManager.weaknessEffect, null, null, "ChaosStrike", null, new String[]{"attack4"}, Range.RANGED, null, 500,
	         null, new ModifierSetting(SkillStateEnum.Power, 8.0f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Range, RangeEnum.MEDIUM.getValue()),
	         new ModifierSetting(SkillStateEnum.Attribute, -50f), new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getValue()),
	         new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.LONG_20k.getValue())),
	/**
	 * Reuses "WarriorFury" as its impact identifier. Its cooldown is built from
	 * EXTREM_12k.getPower().
	 */
	ChaosEnergy("Chaos Energy", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.chaosEnergyEffect, null, null, "WarriorFury", null, new String[]{"attack4"},
	            Range.CLOSE, null, 500, null, new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Celerity, 25f),
	            new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getValue()), new ModifierSetting(SkillStateEnum.Speed, 50f),
	            new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.EXTREM_12k.getPower())),
	/**
	 * Uses gtaoe targeting with "ChaosRevenge" as its hit identifier. Radius comes from EXTREM_16,
	 * which is 16.
	 */
	BloodStorm("Blood Storm", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.gtaoe, GameManager.snareEffect, null, null, "BloodStorm", "ChaosRevenge", new String[]{"attack2"},
	           Range.CLOSE, new ModifierSetting(SkillStateEnum.Power, 20f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Snare, -40f),
	           new ModifierSetting(SkillStateEnum.Length, DurationEnum.MEDIUM_2k5.getPower()), new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM_16.getValue()),
	           new ModifierSetting(SkillStateEnum.Cooldown, 2000f)),
	AndleigVeil("Andleig Veil", InteractionEnum.I_BUFF, "Template", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.andleigVeilEffect, null, null, "CloakOfDarkness", null, new String[]{"attack1"},
	            Range.CLOSE, "", 250, null, new ModifierSetting(SkillStateEnum.Length, 20000f), new ModifierSetting(SkillStateEnum.Cooldown, 30000f),
	            new ModifierSetting(SkillStateEnum.Speed, -50f), new ModifierSetting(SkillStateEnum.Power, 0f)),
	FrozenRing("Frozen Ring", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.stunEffect, null, null, "ShockWave", null, new String[]{"attack3"}, Range.RANGED,
	           new ModifierSetting(SkillStateEnum.Power, 14f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Length, 4000f),
	           new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM_16.getValue()), new ModifierSetting(SkillStateEnum.Cooldown, 30000f)),
	/**
	 * Unlike most entries, it has a cast identifier and passes no impact identifier. The hit
	 * identifier is "RangedAttack", and the radius is EXTREM_32, which is 32.
	 */
	IceStorm("Ice Storm", InteractionEnum.I_DMG, "Template", 0, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.slowEffect, "IceStorm", null, "RangedAttack", null, new String[]{"attack3"},
	         Range.CLOSE, null, null, null, 600, null, new ModifierSetting(SkillStateEnum.Power, 20f), new ModifierSetting(SkillStateEnum.Energy, 0f),
	         new ModifierSetting(SkillStateEnum.Dazzle, -30f), new ModifierSetting(SkillStateEnum.Length, DurationEnum.HIGH_6k.getPower()),
	         new ModifierSetting(SkillStateEnum.Cooldown, 20000f), new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM_32.getValue())),
	Slash("Slash", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "ChaosStrike", null, new String[]{"attack1"}, Range.CLOSE,
	      new ModifierSetting(SkillStateEnum.Power, 12f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 8000f)),
	Eviscerate("Eviscerate", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "Rampage", null, new String[]{"attack2"}, Range.CLOSE,
	           new ModifierSetting(SkillStateEnum.Power, 16f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Cooldown, 6000f)),
	/**
	 * Has a cast identifier of "BloodStorm", a null impact identifier and a hit identifier of
	 * "CloseAttack". Radius is built from 8.
	 */
	Whirlwind("Whirlwind", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.pbaoe, GameManager.attackEffect, "BloodStorm", null, null, "CloseAttack", new String[]{"attack3"},
	          Range.CLOSE, new ModifierSetting(SkillStateEnum.Power, 12f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Radius, 8f),
	          new ModifierSetting(SkillStateEnum.Cooldown, 15000f)),
	RagingClaws("Raging Claws", InteractionEnum.I_DMG, "Template", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.ragingClawsEffect, null, null, "RagingClaws", null, new String[]{"attack1"},
	            Range.CLOSE, new ModifierSetting(SkillStateEnum.Power, 12f), new ModifierSetting(SkillStateEnum.Energy, 0f), new ModifierSetting(SkillStateEnum.Vigor, -4f),
	            new ModifierSetting(SkillStateEnum.Cooldown, 20000f)),
	/** Buff books **/
	Medal("Medal", "BuffBook", "BuffBook", "", GameManager.medalEffect, new ModifierSetting(SkillStateEnum.AttributePercent, 0f)),
	/**
	 * The buff books use the five-argument constructor, which fixes I_BUFF, realm value 1, Magic,
	 * single targeting, RANGED usage, a cast trigger time of 0 and animation "attack3". Because of
	 * the RANGED usage, their Range default is MEDIUM, and Medal's AttributePercent of 0 differs
	 * from the 50 used here.
	 */
	BuffSpirit("BuffSpirit", "BuffBook", "BuffBook", "", GameManager.spiritEffect, new ModifierSetting(SkillStateEnum.AttributePercent, 50f)),
	BuffStrength("BuffStrength", "BuffBook", "BuffBook", "", GameManager.strengthEffect, new ModifierSetting(SkillStateEnum.AttributePercent, 50f)),
	BuffIntelligence("BuffIntelligence", "BuffBook", "BuffBook", "", GameManager.intelligenceEffect, new ModifierSetting(SkillStateEnum.AttributePercent, 50f)),
	BuffWill("BuffWill", "BuffBook", "BuffBook", "", GameManager.willEffect, new ModifierSetting(SkillStateEnum.AttributePercent, 50f)),
	BuffDexterity("BuffDexterity", "BuffBook", "BuffBook", "", GameManager.dexterityEffect, new ModifierSetting(SkillStateEnum.AttributePercent, 50f)),
	/**
	 * BuffRegenMp through BuffRunSpeed set Attribute instead of AttributePercent. BuffRunSpeed
	 * appears in buffList but not in buff_Pvp_List.
	 */
	BuffRegenMp("BuffRegenMp", "BuffBook", "BuffBook", "", GameManager.mpEffect, new ModifierSetting(SkillStateEnum.Attribute, 3f)),
	BuffRegenHp("BuffRegenHp", "BuffBook", "BuffBook", "", GameManager.hpEffect, new ModifierSetting(SkillStateEnum.Attribute, 3f)),
	BuffCelerity("BuffCelerity", "BuffBook", "BuffBook", "", GameManager.celerityEffect, new ModifierSetting(SkillStateEnum.Attribute, 20f)),
	BuffCritic("BuffCritic", "BuffBook", "BuffBook", "", GameManager.criticEffect, new ModifierSetting(SkillStateEnum.Attribute, 25f)),
	BuffRunSpeed("BuffRunSpeed", "BuffBook", "BuffBook", "", GameManager.speedEffect, new ModifierSetting(SkillStateEnum.Attribute, 25f)),
	/** Elixirs **/
	ElixirAdrenaline("", "Elixir", null, "Elixir of Wind", GameManager.adrenalineEffect, new ModifierSetting(SkillStateEnum.Fervour, 5f),
	                 new ModifierSetting(SkillStateEnum.Celerity, 35f), new ModifierSetting(SkillStateEnum.Speed, 50f)),
	/**
	 * In the five-argument constructor the fourth argument becomes desc, so getDesc() returns
	 * "Elixir of Ward". The impact identifier is null, and getDisplayName() returns
	 * "ElixirUnstoppable" because the display name is empty.
	 */
	ElixirUnstoppable("", "Elixir", null, "Elixir of Ward", GameManager.unstoppableEffect, new ModifierSetting(SkillStateEnum.Defense, 15f),
	                  new ModifierSetting(SkillStateEnum.Power, 30f), new ModifierSetting(SkillStateEnum.Attribute, 80f)),
	/**
	 * Same layout as the other elixirs. Celerity, Attribute and Power are set, and Power replaces
	 * the VLOW_10 default.
	 */
	ElixirBerserker("", "Elixir", null, "Elixir of Berzerk", GameManager.berserkerEffect, new ModifierSetting(SkillStateEnum.Celerity, 25f),
	                new ModifierSetting(SkillStateEnum.Attribute, 80f), new ModifierSetting(SkillStateEnum.Power, 30f)),
	ElixirDreadfull("", "Elixir", null, "Elixir of Pain", GameManager.dreadfullEffect, new ModifierSetting(SkillStateEnum.Power, 25f),
	                new ModifierSetting(SkillStateEnum.Purity, 40f), new ModifierSetting(SkillStateEnum.Mastery, 25f)),
	ElixirThief("", "Elixir", null, "Elixir of Chance", GameManager.thiefEffect, new ModifierSetting(SkillStateEnum.Attribute, 50f),
	            new ModifierSetting(SkillStateEnum.Defense, 10f), new ModifierSetting(SkillStateEnum.Speed, 30f)),
	/** Auras **/
	AuraBloodLust("", "Aura", null, "Blood lust", GameManager.auraBloodLustEffect, new ModifierSetting(SkillStateEnum.Celerity, 40f), new ModifierSetting(SkillStateEnum.Power, 30f)),
	/**
	 * Like every aura, this one has an empty display name, "Aura" as its source and a null impact
	 * identifier. The label "Health" is stored as desc.
	 */
	AuraHealth("", "Aura", null, "Health", GameManager.auraHealthEffect, new ModifierSetting(SkillStateEnum.Power, 25f), new ModifierSetting(SkillStateEnum.Vigor, 1f)),
	AuraPowerFull("", "Aura", null, "PowerFull", GameManager.auraPowerFullEffect, new ModifierSetting(SkillStateEnum.Power, 75f), new ModifierSetting(SkillStateEnum.Mastery, 25f)),
	AuraSpeediness("", "Aura", null, "Speediness", GameManager.auraSpeedinessEffect, new ModifierSetting(SkillStateEnum.Celerity, 35f), new ModifierSetting(SkillStateEnum.Speed, 60f)),
	/**
	 * The only aura that sets Ruthless, built from 100, which BackStab's side effect reads as a
	 * percentage of root damage.
	 */
	AuraCruelty("", "Aura", null, "Cruelty", GameManager.auraCrueltyEffect, new ModifierSetting(SkillStateEnum.Mastery, 50f), new ModifierSetting(SkillStateEnum.Ruthless, 100f)),
	AuraFanatic("", "Aura", null, "Fanatic", GameManager.auraFanaticEffect, new ModifierSetting(SkillStateEnum.Vigor, 3f), new ModifierSetting(SkillStateEnum.Defense, 20f)),
	/*  common Effect   */
	Heal("Heal", InteractionEnum.I_HEAL, "Effect", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.healEffect, null, null, "Heal", null, new String[]{"attack1"}, Range.CLOSE, null, ObjectStateEnum.HP, "",
	     0, null,
	     new ModifierSetting[]{new ModifierSetting(SkillStateEnum.Power, PowerEnum.HEAL_HIGH_30.getPower()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.HIGH_5k.getPower()),
	                           new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue())}),
	/**
	 * Passes ObjectStateEnum.MP explicitly, so the heal's target state differs from Heal's HP. It
	 * has a cast trigger time of 0 and settings given as an explicit array.
	 */
	Energy("Energy", InteractionEnum.I_HEAL, "Effect", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.healEffect, null, null, "Energy", null, new String[]{"attack1"}, Range.CLOSE, null, ObjectStateEnum.MP,
	       "",
	       0, null,
	       new ModifierSetting[]{new ModifierSetting(SkillStateEnum.Power, PowerEnum.HEAL_HIGH_30.getPower()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.HIGH_5k.getPower()),
	                             new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue())}),
	/**
	 * Uses the same target state, MP, and the same impact identifier, "Energy", as the Energy
	 * entry, but with Power built from HEAL_LOW_10.getPower().
	 */
	NerhacteGift("Nerhacte's gift", InteractionEnum.I_HEAL, "Effect", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.healEffect, null, null, "Energy", null, new String[]{"attack1"}, Range.CLOSE, null,
	             ObjectStateEnum.MP, "",
	             0, null,
	             new ModifierSetting[]{new ModifierSetting(SkillStateEnum.Power, PowerEnum.HEAL_LOW_10.getPower()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.HIGH_5k.getPower()),
	                                   new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue())}),
	/**
	 * The follow-up named by AvengingStrike's event, through this constant's ordinal. Power is
	 * built from -10, Radius from LARGE (6), and Cooldown from DurationEnum.NONE.
	 */
	HealingWave("Healing Wave", InteractionEnum.I_HEAL, "Effect", 1, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.healingWaveEffect, null, null, "HealingWave", "LifeLeech", new String[]{"attack1"},
	            Range.CLOSE,
	            null, ObjectStateEnum.HP, "", 0, null, new ModifierSetting[]{new ModifierSetting(SkillStateEnum.Power, -10f), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	                                                                         new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue())}),
	/**
	 * Protection is built from EXTREM_50.getPower(), and Length from a plain 10000 passed as an
	 * int, which Java widens to float.
	 */
	Protection("Protection", InteractionEnum.I_BUFF, "Effect", 1, PowerType.Magic, TargetingTypeEnum.self, GameManager.protectionEffect, null, null, "ResistAll", null, new String[]{"attack4"}, Range.CLOSE, "",
	           600, null,
	           new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Protection, PowerEnum.EXTREM_50.getPower()),
	           new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue()),
	           new ModifierSetting(SkillStateEnum.Length, 10000)),
	/**
	 * The follow-up named by BackStab's phase-shift event. Length is built from
	 * MEDIUM_2k.getPower() and Range from RangeEnum.NONE.
	 */
	Stun("Stun", InteractionEnum.I_CC, "Effect", 0, PowerType.Physic, TargetingTypeEnum.single, GameManager.stunEffect, null, null, "CloseAttack", null, new String[]{"attack1"}, Range.CLOSE, "", 0, null,
	     new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	     new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Range, RangeEnum.NONE.getValue()),
	     new ModifierSetting(SkillStateEnum.Length, DurationEnum.MEDIUM_2k.getPower())),
	/**
	 * The cast identifier "TrapOfLight" matches the name of the TrapOfLight constant below, but
	 * this entry uses stunEffect with pbaoe targeting and an EXTREM radius of 8.
	 */
	StunningArea("Stunning Area", InteractionEnum.I_CC, "Effect", 0, PowerType.Physic, TargetingTypeEnum.pbaoe, GameManager.stunEffect, "TrapOfLight", null, "CloseAttack", null, new String[]{"attack1"},
	             Range.CLOSE, "", 0, null,
	             new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	             new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Range, RangeEnum.NONE.getValue()),
	             new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue()), new ModifierSetting(SkillStateEnum.Length, DurationEnum.MEDIUM_2k.getPower())),
	/**
	 * The follow-up named by BreathOfLife's event. Power is built from 5, and no Length is given,
	 * so the default comes from trapOfLightEffect's duration.
	 */
	TrapOfLight("Trap of Light", InteractionEnum.I_CC, "Effect", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.trapOfLightEffect, null, null, "TrapOfLight", null, new String[]{"attack3"}, Range.CLOSE,
	            "", 0, null,
	            // Power
	            new ModifierSetting(SkillStateEnum.Power, 5.0f), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	            new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Range, RangeEnum.NONE.getValue())),
	/** BUFF **/
	BurstOfPower("Burst of Power", "Effect", null, "", GameManager.burstOfPowerEffect, new ModifierSetting(SkillStateEnum.Power, PowerEnum.HIGH_30.getValue()),
	             new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getPower()), new ModifierSetting(SkillStateEnum.Cooldown,
	                             DurationEnum.NONE.getValue())),
	/**
	 * The follow-up named by ShieldSlam's event. It uses the five-argument constructor, so it is
	 * an I_BUFF with single targeting and RANGED usage, and its source is "Effect".
	 */
	IronWill("Iron Will", "Effect", null, "", GameManager.IronWillEffect, new ModifierSetting(SkillStateEnum.IronWill, PowerEnum.HIGH_30.getPower()),
	         new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Fervour, 5f),
	         new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getPower()), new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue())),
	/**
	 * Celerity is built from 100 and Length from VHIGH_8k.getPower(). It takes the same
	 * five-argument defaults as IronWill.
	 */
	Quickness("Quickness", "Effect", null, "", GameManager.quicknessEffect, new ModifierSetting(SkillStateEnum.Celerity, 100f),
	          new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()), new ModifierSetting(SkillStateEnum.Length, DurationEnum.VHIGH_8k.getPower()),
	          new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue())),
	/**
	 * Passes MP explicitly, with Power built from -8. LifeLeech below is identical except that it
	 * targets HP.
	 */
	ManaLeech("Energy Leech", InteractionEnum.I_HEAL, "Effect", 1, PowerType.Magic, TargetingTypeEnum.single, GameManager.healEffect, null, null, "ManaLeech", null, new String[]{"attack1"}, Range.RANGED, null,
	          ObjectStateEnum.MP, "",
	          0, null, new ModifierSetting[]{new ModifierSetting(SkillStateEnum.Power, -8.0f), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	                                                                                         new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue()),}),
	LifeLeech("Life Leech", InteractionEnum.I_HEAL, "Effect", 1, PowerType.Magic, TargetingTypeEnum.single, GameManager.healEffect, null, null, "LifeLeech", null, new String[]{"attack1"}, Range.RANGED, null,
	          ObjectStateEnum.HP, "", 0, null, new ModifierSetting[]{new ModifierSetting(SkillStateEnum.Power, -8.0f), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	                                                                 new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue()),}),
	/**
	 * It lists no Cooldown or Energy, so those keep the constructor defaults of HIGH_4k and
	 * SMALL_10, unlike most effect entries, which set them to NONE.
	 */
	RainOfBlood("Rain of Blood", InteractionEnum.I_HEAL, "Effect", 1, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.healEffect, null, null, "RainOfBlood", "LifeLeech", new String[]{"attack1"}, Range.RANGED,
	            null, ObjectStateEnum.HP, "", 0, null, new ModifierSetting(SkillStateEnum.Power, -25f), new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue())),
	/**
	 * One of the two I_SDMG entries, together with ChaosRevenge. Power is built from
	 * PowerEnum.VLOW_10.getValue(), and the remaining settings use the defaults.
	 */
	YshanteRevenge("Yshante Revenge", InteractionEnum.I_SDMG, "Effect", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "YshanteRevenge", null, new String[]{"attack1"},
	               Range.RANGED, "", 500, null, new ModifierSetting(SkillStateEnum.Power, PowerEnum.VLOW_10.getValue())),
	ChaosRevenge("Chaos Revenge", InteractionEnum.I_SDMG, "Effect", 0, PowerType.Magic, TargetingTypeEnum.single, GameManager.attackEffect, null, null, "ChaosRevenge", null, new String[]{"attack1"}, Range.RANGED,
	             "", 500, null, new ModifierSetting(SkillStateEnum.Power, PowerEnum.VLOW_10.getValue())),
	/**
	 * Named by Charge's alternative skill string. It is a pbaoe with "Charge_Impact" as impact
	 * identifier, a LARGE radius of 6 and Length built from MEDIUM_2k5.getPower().
	 */
	ChargeOfBromhar("Charge of Bromhar", InteractionEnum.I_DMG, "Effect", 0, PowerType.Magic, TargetingTypeEnum.pbaoe,
	                GameManager.chargeOfBromharEffect, null, null, "Charge_Impact",
	                "CloseAttack",
	                new String[]{"attack3"}, Range.CLOSE, "", 0, null,
	                new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	                new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Length, DurationEnum.MEDIUM_2k5.getPower()),
	                new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue()), new ModifierSetting(SkillStateEnum.Range, RangeEnum.NONE.getValue())),
	/**
	 * The follow-up named by Devastation's event. Its Radius comes from EXTREM (8), and Power from
	 * PowerEnum.NONE.
	 */
	BreathOfBromhar("Breath of Bromhar", InteractionEnum.I_DMG, "Effect", 0, PowerType.Magic, TargetingTypeEnum.pbaoe, GameManager.breathOfBromharEffect, null, null, "BreathOfBromhar", "CloseAttack",
	                new String[]{"attack3"}, Range.CLOSE, "", 0, null,
	                new ModifierSetting(SkillStateEnum.Power, PowerEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	                new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Radius, Radius.EXTREM.getValue()),
	                new ModifierSetting(SkillStateEnum.Range, RangeEnum.NONE.getValue())),
	/**
	 * The follow-up named by ExaltedStrikes' event. It targets an aoe with a LARGE radius of 6 and
	 * Power built from VLOW_10.getValue().
	 */
	Sentence("Sentence", InteractionEnum.I_DMG, "Effect", 0, PowerType.Magic, TargetingTypeEnum.aoe, GameManager.attackEffect, null, null, "Sentence", null, new String[]{"attack3"}, Range.CLOSE, "", 0, null,
	         new ModifierSetting(SkillStateEnum.Power, PowerEnum.VLOW_10.getValue()), new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()),
	         new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.NONE.getValue()), new ModifierSetting(SkillStateEnum.Radius, Radius.LARGE.getValue()),
	         new ModifierSetting(SkillStateEnum.Range, RangeEnum.NONE.getValue())),
	/**
	 * Reaches the desc-taking constructor, so the sentence fragment becomes its desc and 500 its
	 * cast trigger time. It lists no Cooldown, so the HIGH_4k default remains.
	 */
	Resurrection("Resurrection", InteractionEnum.I_REZ, "Effect", 1, PowerType.Magic, TargetingTypeEnum.single, GameManager.healEffect, null, null, "Appeasement", null, new String[]{"attack3"}, Range.RANGED,
	             "and increases his Fervor for a short time.", 500, null, new ModifierSetting(SkillStateEnum.Power, PowerEnum.HEAL_HIGH_30.getValue()),
	             new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.NONE_0.getValue()));

	/**
	 * Empty for many constants; getDisplayName() replaces an empty value with the constant name,
	 * but a null value here would make that call throw.
	 */
	private final String displayName;
	private final String source;
	private final String[] anim;
	/**
	 * Stored and returned as given. Constants here pass 0 or 1, and the five-argument constructor
	 * always passes 1.
	 */
	private final int realmOnly;
	private final PowerType powerType;
	private final AbstractEffect effect;
	/**
	 * Holds the targeting type. isSelfUse() compares it with TargetingTypeEnum.self, and
	 * getSkillType() returns it.
	 */
	private final TargetingTypeEnum stt;
	private final InteractionEnum interaction;
	private final String castFX;
	private final String motionFX;
	private final String impactFX;
	private final String hitFX;
	private final String alternativeSkill;
	/**
	 * Filled only in the full constructor, first with seven defaults and then with the constant's
	 * own settings, which replace a default of the same SkillStateEnum. The map is never replaced,
	 * but getSettings() hands out this same instance, so outside code can add or remove entries.
	 */
	private TreeMap<SkillStateEnum, ModifierSetting> settings = new TreeMap<SkillStateEnum, ModifierSetting>();
	/**
	 * Every constant reaches the full constructor through a shorter one, and each of those passes
	 * Motion.NONE, Velocity.NONE, Speed.NONE and ActionSkillEnum.DIRECT, so these four fields hold
	 * those values for every constant here.
	 */
	private final Motion motionEnum;
	private final Velocity velocityEnum;
	private final Speed speedEnum;
	private final Range rangeUsage;
	private final ActionSkillEnum actionEnum;
	/**
	 * The shortest skill constructor stores the fixed text "blabla" here; other constructors store
	 * what the constant passes, which may be null or empty.
	 */
	private String desc;
	/**
	 * Every constructor path assigns this field, with 500 from the shortest skill constructor and
	 * 0 from the five-argument one. setCastTriggeringTime() can change it later for the whole
	 * game.
	 */
	private long castTriggeringTime = 500;
	/**
	 * Set only through the iteration-taking constructor. TorrentOfPower, Ravage and BreathOfLife
	 * pass LinearMotionControl, Charge passes ChargeMotionControl, and every other constant gets
	 * null.
	 */
	private Class<? extends AbstractMotionControl2> motionClass;
	/**
	 * Only the two longest constructors accept iteration settings; the shorter ones pass null.
	 */
	private IterationSettings[] iteration;
	private SkillSideApply skillSideApply;
	/**
	 * Never null after construction: the full constructor replaces a null argument with
	 * ObjectStateEnum.HP.
	 */
	private ObjectStateEnum targetObjectStateEnum;

	/**
	 * Used by the buff books, elixirs, auras and the BurstOfPower, IronWill and Quickness effects.
	 * It fixes I_BUFF, realm value 1, Magic, single targeting, animation "attack3" and RANGED
	 * usage, with 0 as cast trigger time and no cast, motion or hit identifier.
	 */
	SkillEnum(String displayName, String source, String impactFX, String desc, AbstractEffect effect, ModifierSetting... settings) {
		this(displayName, InteractionEnum.I_BUFF, source, 1, PowerType.Magic, TargetingTypeEnum.single, effect, null, null, impactFX, null, new String[]{"attack3"}, Range.RANGED, desc, 0, null, settings);
	}

	/**
	 * The shortest skill constructor. It gives desc "blabla", a cast trigger time of 500, no side
	 * effect, a null object state (HP) and no motion class or alternative skill.
	 */
	SkillEnum(String displayName, InteractionEnum interaction, String source, int realmOnly, PowerType powerType, TargetingTypeEnum targetingType, AbstractEffect effect, String castFX, String motionFX, String impactFX, String hitFX,
			String[] anim, Range range, ModifierSetting... settings) {
		this(displayName, interaction, source, realmOnly, powerType, targetingType, effect, castFX, motionFX, impactFX, hitFX, anim, null, Motion.NONE, Velocity.NONE, Speed.NONE, range, null, null, ActionSkillEnum.DIRECT,
				"blabla", 500, null, null, settings);
	}

	/**
	 * Adds desc, cast trigger time and alternative skill to the shortest form, and still passes
	 * null for the side effect and the object state.
	 */
	SkillEnum(String displayName, InteractionEnum interaction, String source, int realmOnly, PowerType powerType, TargetingTypeEnum targetingType, AbstractEffect effect, String castFX, String motionFX, String impactFX, String hitFX,
			String[] anim, Range range, String desc, long castTriggeringTime, String alternativeSkill, ModifierSetting... settings) {
		this(displayName, interaction, source, realmOnly, powerType, targetingType, effect, castFX, motionFX, impactFX, hitFX, anim, null, Motion.NONE, Velocity.NONE, Speed.NONE, range, null, null, ActionSkillEnum.DIRECT,
				desc, castTriggeringTime, null, alternativeSkill, settings);
	}

	/**
	 * Chosen by constants that pass a SkillSideApply or an ObjectStateEnum, either of which may be
	 * null. It never sets a motion class or iteration settings.
	 */
	SkillEnum(String displayName, InteractionEnum interaction, String source, int realmOnly, PowerType powerType, TargetingTypeEnum targetingType, AbstractEffect effect, String castFX, String motionFX, String impactFX, String hitFX,
			String[] anim, Range range, SkillSideApply skillSideApply, ObjectStateEnum objectState, String desc, long castTriggeringTime, String alternativeSkill, ModifierSetting... settings) {
		this(displayName, interaction, source, realmOnly, powerType, targetingType, effect, castFX, motionFX, impactFX, hitFX, anim, null, Motion.NONE, Velocity.NONE, Speed.NONE, range, skillSideApply, objectState,
				ActionSkillEnum.DIRECT, desc, castTriggeringTime, null, alternativeSkill, settings);
	}

	/**
	 * The only path that accepts a motion class, and the only path that stores iteration settings.
	 * It passes null as object state, so those constants target HP.
	 */
	SkillEnum(String displayName, InteractionEnum interaction, String source, int realmOnly, PowerType powerType, TargetingTypeEnum targetingType, AbstractEffect effect, String castFX, String motionFX, String impactFX, String hitFX,
			String[] anim, IterationSettings[] iterationSettings, Range range, SkillSideApply skillSideApply, String desc, long castTriggeringTime, Class<? extends AbstractMotionControl2> motionClass, String alternativeSkill,
			ModifierSetting... settings) {
		this(displayName, interaction, source, realmOnly, powerType, targetingType, effect, castFX, motionFX, impactFX, hitFX, anim, iterationSettings, Motion.NONE, Velocity.NONE, Speed.NONE, range, skillSideApply, null,
				ActionSkillEnum.DIRECT, desc, castTriggeringTime, motionClass, alternativeSkill, settings);
	}

	/**
	 * Every constant arrives here. The settings varargs array cannot be null in the entries shown,
	 * since each passes at least one ModifierSetting or an explicit array.
	 */
	SkillEnum(String displayName, InteractionEnum interaction, String source, int realmOnly, PowerType powerType, TargetingTypeEnum targetingType, AbstractEffect effect, String castFX, String motionFX, String impactFX,
			String hitFX, String[] anim, IterationSettings[] iteration, Motion motionEnum, Velocity velocityEnum, Speed speedEnum, Range rangeUsage, SkillSideApply skillSideApply, ObjectStateEnum targetObjectStateEnum,
			ActionSkillEnum actionEnum, String desc, long castTriggeringTime, Class<? extends AbstractMotionControl2> motionClass, String alternativeSkill, ModifierSetting... settings) {
		this.displayName = displayName;
		this.source = source;
		this.anim = anim;
		this.realmOnly = realmOnly;
		this.powerType = powerType;
		this.stt = targetingType;
		this.effect = effect;
		this.interaction = interaction;
		this.castFX = castFX;
		this.motionFX = motionFX;
		this.impactFX = impactFX;
		this.hitFX = hitFX;
		this.desc = desc;
		this.motionEnum = motionEnum;
		this.velocityEnum = velocityEnum;
		this.speedEnum = speedEnum;
		this.rangeUsage = rangeUsage;
		this.actionEnum = actionEnum;
		this.castTriggeringTime = castTriggeringTime;
		this.motionClass = motionClass;
		this.alternativeSkill = alternativeSkill;
		this.iteration = iteration;
		this.skillSideApply = skillSideApply;
		// A null object state defaults to HP, so callers of getTargetObjectStateEnum() never
		// receive null.
		if (targetObjectStateEnum == null) {
			this.targetObjectStateEnum = ObjectStateEnum.HP;
		} else {
			this.targetObjectStateEnum = targetObjectStateEnum;
		}
		//by Default
		this.settings.put(SkillStateEnum.Power, new ModifierSetting(SkillStateEnum.Power, PowerEnum.VLOW_10.getValue()));
		// Defaults are written before the loop over the supplied settings, so any constant that
		// lists Power, Energy, Cooldown, Range, Radius, Mastery or Length replaces them.
		// CloseAttack, for example, keeps only Range VSHORT, Radius 0, Mastery NONE and Length
		// from its effect.
		this.settings.put(SkillStateEnum.Energy, new ModifierSetting(SkillStateEnum.Energy, EnergyConsume.SMALL_10.getValue()));
		this.settings.put(SkillStateEnum.Cooldown, new ModifierSetting(SkillStateEnum.Cooldown, DurationEnum.HIGH_4k.getValue()));
		// rangeUsage must not be null, because equals is called on it. The default is VSHORT for
		// CLOSE and MEDIUM for RANGED.
		if (rangeUsage.equals(Range.CLOSE)) {
			this.settings.put(SkillStateEnum.Range, new ModifierSetting(SkillStateEnum.Range, RangeEnum.VSHORT.getValue()));
		} else {
			this.settings.put(SkillStateEnum.Range, new ModifierSetting(SkillStateEnum.Range, RangeEnum.MEDIUM.getValue()));
		}
		this.settings.put(SkillStateEnum.Radius, new ModifierSetting(SkillStateEnum.Radius, Radius.NONE.getValue()));
		this.settings.put(SkillStateEnum.Mastery, new ModifierSetting(SkillStateEnum.Mastery, PowerEnum.NONE.getValue()));
		// Requires a non-null effect, because its duration is read during construction. This value
		// is a snapshot taken when the enum is initialized, so a later change to the effect's
		// duration does not reach this setting.
		this.settings.put(SkillStateEnum.Length, new ModifierSetting(SkillStateEnum.Length, effect.getDuration()));
		// Ranks start at RankEnum.WHITE's ordinal and are counted across the modifiable settings
		// in the order the constant lists them.
		int rank = RankEnum.WHITE.ordinal();
		for (ModifierSetting setting : settings) {
			this.settings.put(setting.getSkillStateEnum(), setting);
			// Each modifiable setting takes the current rank and then increments it, until the
			// counter reaches 5. Starting from an ordinal of r, the settings receive r, r+1 and so
			// on up to 4, and later modifiable settings are not ranked here. Settings that are not
			// modifiable neither take nor consume a rank.
			if (setting.isModifiable() && rank < 5)
				setting.setRank(rank++);
		}
	}

	//Shake camera when the skill kicks in.
	public static final EnumMap<SkillEnum, Float> camShakerList = new EnumMap<SkillEnum, Float>(SkillEnum.class) {
				{
					// Static fields of an enum are initialized after all its constants, so this
					// map can refer to them. For the same reason, a constructor must never read
					// it, because it would still be null. The instance-initializer block fills the
					// map once.
					put(SkillEnum.Ravage, 0.5f);
					put(SkillEnum.Devastation, 0.5f);
					put(SkillEnum.TorrentOfPower, 0.5f);
					put(SkillEnum.ShadowWalk, 0.5f);
					put(SkillEnum.BreathOfLife, 0.2f);
					put(SkillEnum.ShieldSlam, 0.2f);
					put(SkillEnum.LunarImpact, 0.2f);
					put(SkillEnum.ShockWave, 0.2f);
					put(SkillEnum.ChargeOfBromhar, 0.2f);
					put(SkillEnum.BackStab, 0.2f);
					put(SkillEnum.FrozenRing, 1f);
					put(SkillEnum.PowerWave, 1f);
					put(SkillEnum.Eviscerate, 0.3f);
					put(SkillEnum.Decimate, 0.2f);
					put(SkillEnum.BloodStorm, 0.5f);
				}
			};

	/**
	 * Skills absent from the map shake nothing, returning 0. FrozenRing and PowerWave return the
	 * strongest value, 1, while BackStab returns 0.2.
	 */
	public float getShakePower() {
		return (camShakerList.containsKey(this)) ? camShakerList.get(this) : 0f;
	}

	//Toggable buff
	public static ArrayList<SkillEnum> toggleBuffList = new ArrayList<SkillEnum>() {
				{
					// Holds only Evanescence. The list is public, static and mutable, so code
					// elsewhere can add entries at run time, and isToggleBuff() will reflect them.
					add(SkillEnum.Evanescence);
				}
			};

	public boolean isToggleBuff() {
		return toggleBuffList.contains(this);
	}

	/**
	 * The same as buffList without BuffRunSpeed. Medal appears in neither list, so random buff
	 * picks never return it.
	 */
	public static SkillEnum[] buff_Pvp_List = {SkillEnum.BuffSpirit, SkillEnum.BuffIntelligence, SkillEnum.BuffWill, SkillEnum.BuffDexterity, SkillEnum.BuffStrength, SkillEnum.BuffCelerity,
	                                           SkillEnum.BuffCritic, SkillEnum.BuffRegenHp, SkillEnum.BuffRegenMp};
	public static SkillEnum[] buffList = {SkillEnum.BuffSpirit, SkillEnum.BuffIntelligence, SkillEnum.BuffWill, SkillEnum.BuffDexterity, SkillEnum.BuffStrength, SkillEnum.BuffCelerity, SkillEnum.BuffCritic,
	                                      SkillEnum.BuffRegenHp, SkillEnum.BuffRegenMp, SkillEnum.BuffRunSpeed};
	/**
	 * Both arrays are public and mutable. Replacing an element changes what getRandomElixir() and
	 * getRandomAura() return.
	 */
	public static SkillEnum[] elixirList = {SkillEnum.ElixirAdrenaline, SkillEnum.ElixirUnstoppable, SkillEnum.ElixirBerserker, SkillEnum.ElixirDreadfull, SkillEnum.ElixirThief};
	public static SkillEnum[] auraList = {SkillEnum.AuraBloodLust, SkillEnum.AuraHealth, SkillEnum.AuraPowerFull, SkillEnum.AuraSpeediness, SkillEnum.AuraCruelty, SkillEnum.AuraFanatic};

	public static SkillEnum getRandomAura() {
		return getRandomSkillEnum(auraList);
	}

	public static SkillEnum getRandomElixir() {
		return getRandomSkillEnum(elixirList);
	}

	/**
	 * Picks from buff_Pvp_List, which has nine entries, when isPvP is true, and from buffList,
	 * which has ten, otherwise.
	 */
	public static SkillEnum getRandomBuff(boolean isPvP) {
		return isPvP ? getRandomSkillEnum(buff_Pvp_List) : getRandomSkillEnum(buffList);
	}

	/**
	 * jME's FastMath.nextRandomInt(min, max) includes both bounds, so 0 to length - 1 covers every
	 * index. For the six-entry auraList the index ranges from 0 to 5. The array must be non-empty.
	 */
	public static SkillEnum getRandomSkillEnum(SkillEnum[] t) {
		return t[FastMath.nextRandomInt(0, t.length - 1)];
	}

	public ObjectStateEnum getTargetObjectStateEnum() {
		return targetObjectStateEnum;
	}

	public SkillSideApply getSkillSideApply() {
		return skillSideApply;
	}

	public InteractionEnum getInteraction() {
		return interaction;
	}

	public String getSource() {
		return source;
	}

	/**
	 * True only for constants built with TargetingTypeEnum.self, and for none of the five-argument
	 * entries, which are fixed to single targeting.
	 */
	public boolean isSelfUse() {
		return getSkillType().equals(TargetingTypeEnum.self);
	}

	public String[] getAnim() {
		return anim;
	}

	/**
	 * Returns the stored int as passed to the constructor, not a boolean.
	 */
	public int isRealmOnly() {
		return realmOnly;
	}

	/**
	 * Returns the ordinal, not the enum: 0 for Physic and 1 for Magic, following the declaration
	 * order of PowerType below.
	 */
	public int getPowerType() {
		return powerType.ordinal();
	}

	public AbstractEffect getEffect() {
		return effect;
	}

	public String getCastFX() {
		return castFX;
	}

	public String getMotionFX() {
		return motionFX;
	}

	public String getImpactFX() {
		return impactFX;
	}

	public String getHitFX() {
		return hitFX;
	}

	public TargetingTypeEnum getSkillType() {
		return stt;
	}

	//Settings
	private ModifierSetting getSettings(SkillStateEnum skillState) {
		// Returns null for any SkillStateEnum the constant never received, either as a default or
		// in its own list. The public methods below check for that.
		return settings.get(skillState);
	}

	/**
	 * Falls back to 0 when the state is absent. For example, getValue(Fortune) is 25 for
	 * MarkOfAelien and 0 for CloseAttack.
	 */
	public float getValue(SkillStateEnum skillState) {
		if (getSettings(skillState) != null) {
			return getSettings(skillState).getValue();
		}
		return 0;
	}

	public float getPower() {
		return getValue(SkillStateEnum.Power);
	}

	public float getRange() {
		return (getValue(SkillStateEnum.Range));
	}

	/**
	 * The constructor adds no Cast default, so this returns 0 for any constant whose settings map
	 * has no Cast entry.
	 */
	public float getCastTime() {
		return getValue(SkillStateEnum.Cast);
	}

	public float getReUse() {
		return getValue(SkillStateEnum.Cooldown);
	}

	public float getCritik() {
		// Reads the Mastery setting, which defaults to PowerEnum.NONE's value when a constant
		// lists none.
		return getValue(SkillStateEnum.Mastery);
	}

	public float getConsumeEnergy() {
		// ShieldSlam's and BackStab's side effects call this on their own constants at hit time to
		// decide how much energy to refund.
		return getValue(SkillStateEnum.Energy);
	}

	public float getRadius() {
		return (getValue(SkillStateEnum.Radius));
	}

	/**
	 * Returns -1 when the state is absent, otherwise whatever the ModifierSetting reports as
	 * active.
	 */
	public float isActive(SkillStateEnum skillState) {
		if (getSettings(skillState) != null) {
			return getSettings(skillState).getActive();
		}
		return -1;
	}

	/**
	 * Does nothing for a state the constant lacks. Otherwise it changes the shared
	 * ModifierSetting, so every later reader of that constant sees the new value.
	 */
	public void setActive(SkillStateEnum skillState, float value) {
		if (getSettings(skillState) != null) {
			getSettings(skillState).setActive(value);
		}
	}

	/**
	 * Returns a boxed 0 when the state is absent, so callers that unbox it never get a
	 * NullPointerException from this fallback.
	 */
	public Float getCoef(SkillStateEnum skillState) {
		if (getSettings(skillState) != null) {
			return getSettings(skillState).getCoef();
		}
		return 0f;
	}

	/**
	 * Returns the live map itself, not a copy; additions, removals or replacements by callers
	 * change the constant for the rest of the run.
	 */
	public TreeMap<SkillStateEnum, ModifierSetting> getSettings() {
		return settings;
	}

	public ActionSkillEnum getActionEnum() {
		return actionEnum;
	}

	public Motion getMotionEnum() {
		return motionEnum;
	}

	public Velocity getVelocityEnum() {
		return velocityEnum;
	}

	public Speed getSpeedEnum() {
		return speedEnum;
	}

	public Range getRangeUsage() {
		return rangeUsage;
	}

	/**
	 * An empty display name, compared ignoring case, falls back to the constant name, so
	 * Appeasement shows as "Appeasement" and ElixirThief as "ElixirThief".
	 */
	public String getDisplayName() {
		return displayName.equalsIgnoreCase("") ? this.name() : displayName;
	}

	public String getDesc() {
		return desc;
	}

	public long getCastTriggeringTime() {
		return castTriggeringTime;
	}

	/**
	 * Changes the shared constant, so the new time applies to every later use of this skill, not
	 * only the caller's.
	 */
	public void setCastTriggeringTime(long castTriggeringTime) {
		this.castTriggeringTime = castTriggeringTime;
	}

	public Class<? extends AbstractMotionControl2> getMotionClass() {
		return motionClass;
	}

	public IterationSettings[] getIteration() {
		return iteration;
	}

	/**
	 * Returns the stored string. Charge stores "ChargeOfBromhar", and most constants store null.
	 */
	public String getAlternativeSkill() {
		return alternativeSkill;
	}

	/**
	 * Chooses the Range default in the full constructor, VSHORT for CLOSE and MEDIUM for RANGED.
	 * getRangeUsage() returns it unchanged.
	 */
	public static enum Range {
		CLOSE,
		RANGED
	}

	/**
	 * getPowerType() returns the ordinal of these values, so reordering them would change the
	 * number that callers receive.
	 */
	public static enum PowerType {
		Physic,
		Magic
	}

	public static enum TimeLineEnum {
		START,
		PHASE1,
		PHASE2,
		PHASE3,
		END
	}

	;

	/**
	 * All constants here are built with NONE, as are Velocity and Speed below.
	 */
	public static enum Motion {
		NONE, LINEAR,
		CURVE,
		CIRCULAR,
		FALL
	}

	public static enum Velocity {
		NONE,
		CONSTANT,
		ACCELERATED,
		DECELERATED
	}

	public static enum Speed {
		NONE,
		SLOW,
		MEDIUM,
		FAST
	}

	/**
	 * Each value carries a float of -1, 0 or 1, which getValue() returns. Tags are passed to
	 * ModifierSetting constructors in the constant lists.
	 */
	public enum Tag {
		DISABLED(-1f),
		ENABLED(0f),
		ACTIVATED(1f);
		private final float value;

		Tag(float value) {
			this.value = value;
		}

		public float getValue() {
			return value;
		}
	}

	;

	/** Enum Modifiers **/
	public enum Radius implements ModifierInterface {
		/**
		 * Each radius maps to a fixed float from 0 to 32. Constants that pass Radius.X.getValue()
		 * store that number, while those passing the enum itself leave the conversion to
		 * ModifierSetting.
		 */
		NONE(0),
		SMALL(2f),
		NORMAL(4f),
		LARGE(6f),
		EXTREM(8f),
		EXTREM_16(16f),
		EXTREM_32(32f);

		private final float value;

		Radius(float value) {
			this.value = value;
		}

		public float getValue() {
			return value;
		}
	}

	/**
	 * Each entry holds a fixed energy cost from 0 to 55. The constructor's Energy default comes
	 * from SMALL_10, which is 10, and it applies to any constant that lists no Energy setting.
	 */
	public enum EnergyConsume implements ModifierInterface {
		NONE_0(0),
		VSMALL_5(5),
		SMALL_10(10),
		MEDIUM_15(15),
		HIGH_20(20),
		HIGH_25(25),
		EXTREM_33(33),
		EXTREM_55(55);

		private final float value;

		EnergyConsume(float value) {
			this.value = value;
		}

		public float getValue() {
			return value;
		}
	}
	/** End Enum Modifiers **/
}
