/*
 * Holds the fixed table of every combat effect as enum constants, each carrying its combat-log
 * text, whether it can be purged, a break resist and a break power, an interaction category, a
 * duration, and optionally a visual material name, a skill state, a linked skill name and a stack
 * limit. The shorter constructors all end in the ten-argument one, filling the missing slots with
 * null and a stack limit of 1. Callers read a constant's values through its getters. The material
 * is the only value that can be changed after loading, and that change is seen by every user of
 * the constant.
 */
package Enum;

import static Enum.InteractionEnum.*;

public enum EffectDefinitionEnum {

    /**
     * CASTING uses -1 for both break values, while NULL uses 0 for both.
     */
    CASTING(null, false, -1, -1, I_NULL, DurationEnum.NONE),
    NULL(null, false, 0, 0, I_NULL, DurationEnum.NONE),
    /**
     * Crowd control effects
     */
    MEZ("mesmerized and unable to act", true, 0, 1, I_CC, DurationEnum.EXTREM_12k, "Mez_FX",null,null),
    /**
     * TRAPOFLIGHT shares MEZ's log text, material and duration, but also carries the Length skill
     * state and a linked skill.
     */
    TRAPOFLIGHT("mesmerized and unable to act", true, 0, 1, I_CC, DurationEnum.EXTREM_12k, "Mez_FX", SkillStateEnum.Length, "BreathOfLife"),
    ROOT("rooted and unable to move", true, 1, 1, I_CC, DurationEnum.LONG_20k, "Snare_FX",null,null),
    SNARE("snared", true, 2, 1, I_CC, DurationEnum.EXTREM_12k, "Snare_FX", SkillStateEnum.Snare,null),
    MUTE("muted and unable to act", true, 2, 0, I_CC, DurationEnum.HIGH_5k, "Mute_FX",null,null),
    /**
     * Immobilize and unable to act
     */
    STUN("stunned and unable to act", true, 2, 1, I_CC, DurationEnum.MEDIUM_2k5, "Stun_FX",null,null),
    /**
     * CHARGEOFBROMHAR has the same break values and material as STUN, but it cannot be purged and
     * it carries a skill state and a linked skill.
     */
    CHARGEOFBROMHAR("stunned", false, 2, 1, I_CC, DurationEnum.MEDIUM_2k5, "Stun_FX", SkillStateEnum.Power, "Charge"),
    /**
     * movement impaired
     */
    SLOW("slowed", true, 2, 0, I_CC, DurationEnum.HIGH_5k, "Slow_FX", SkillStateEnum.Dazzle,null),
    /**
     * CHARM, GRAPPLE and BUMP have empty log text and break power 3. GRAPPLE and BUMP pass a null
     * material, so no visual name is stored for them.
     */
    CHARM("", false, 2, 3, I_CC, DurationEnum.MEDIUM_2k5, "Provocation_FX",null,null),
    GRAPPLE("", false, 2, 3, I_CC, DurationEnum.MEDIUM_2k, null,SkillStateEnum.Speed,null),
    BUMP("", false, 2, 3, I_CC, DurationEnum.MEDIUM_2k, null,SkillStateEnum.Speed,null),
/*
*
* Debuff alter player with negative effect
*
* */
    PROVOCATION("taunted and unable to change target", true, 2,-1, I_DEBUFF, DurationEnum.VHIGH_8k, "Provocation_FX",null,null),
    MARKOFSTABIA("marked by Stabia", true, 3,-1, I_DEBUFF, DurationEnum.EXTREM_12k, "MarkOfStabia_FX",SkillStateEnum.Restitution,"ShockWave"),
    MARKOFBROMHAR("marked by Bromhar", true, 3,-1, I_DEBUFF, DurationEnum.EXTREM_12k, "MarkOfBromhar_FX",SkillStateEnum.Weakness,"Devastation"),
    MARKOFYSHANTE("marked by Yshante", true, 3,-1, I_DEBUFF, DurationEnum.EXTREM_12k, "MarkOfYshante_FX",SkillStateEnum.LifeLeech,"BreathOfLife"),
    MARKOFNERHACTE("marked by Nerhacte", true, 3,-1, I_DEBUFF, DurationEnum.EXTREM_12k, "MarkOfNerhacte_FX",SkillStateEnum.Harassment,"ShieldSlam"),
    MARKOFAELIEN("marked by Aelien", true, 3,-1, I_DEBUFF, DurationEnum.EXTREM_12k, "MarkOfAelien_FX",SkillStateEnum.Celerity,"Slice"),
    MARKOFCHAOS("marked by the Chaos", true, 3,-1, I_BUFF, DurationEnum.EXTREM_12k, "MarkOfChaos_FX",null,null),
    /**
     * DEBUFF goes through the six-argument constructor, so its material, skill state and linked
     * skill are null and its stack limit is 1.
     */
    DEBUFF("", true, 3,-1, I_DEBUFF, DurationEnum.VLONG_30k),
    WEAKNESS(null, true, 3,-1, I_DEBUFF, DurationEnum.VHIGH_8k, "Weakness_FX",null,null),
    DESTRUCTION(null, true, 3,-1, I_DEBUFF, DurationEnum.HIGH_5k, "Destruction_FX",SkillStateEnum.Weakness,"Ravage"),
    RAGINGCLAWS(" is bleeding !", true, 3,-1, I_DEBUFF, DurationEnum.HIGH_5k, "RagingClaws_FX",null,null),
    POISON("", true, 3,-1, I_DEBUFF, DurationEnum.HIGH_5k, "RagingClaws_FX",null,null),
    ENERGYBURN("", true, 3,-1, I_DEBUFF, DurationEnum.HIGH_5k, "EnergyBurn_FX",null,null),
    /**
     * Buff alter player with positive effect
     */
    MEDAL("", true, 4,-1, I_BUFF, DurationEnum.XPBOOK_3600k),
    BUFFBOOK("", true, 4,-1, I_BUFF, DurationEnum.BOOK_300k),
    ELIXIR("", true, 4,-1, I_BUFF, DurationEnum.ONESHOT_60k),
    AURA("", true, 4,-1, I_BUFF, DurationEnum.INFINITE),
    FROZENSHIELD("shielded", true, 4,-1, I_BUFF, DurationEnum.LONG_20k, "FrozenShield_FX",null,null),
    /**
     * BURSTOFPOWER passes an explicit stack limit of 1, which is the same as the default, so
     * isStackable is false for it.
     */
    BURSTOFPOWER("recieved the energy of Stabia", true, 4,-1, I_BUFF, DurationEnum.VHIGH_8k, "BurstOfPower_FX",SkillStateEnum.Power,null,1),
    PROTECTION("saturated with energy", true, 4,-1, I_BUFF, DurationEnum.VHIGH_8k, "ResistAll_FX",null,"TakeCover"),
    RESTORATION("", true, 4,-1, I_BUFF, DurationEnum.VHIGH_8k, "Restoration_FX",SkillStateEnum.Vigor,null),
    TAKECOVER("protected by Nerhacte", true, 4,-1, I_BUFF, DurationEnum.MEDIUM_2k5, "TakeCover_FX",SkillStateEnum.Immunity,null),
    RENEW("", true, 4,-1, I_BUFF, DurationEnum.VHIGH_8k, "Renew_FX",SkillStateEnum.Fervour,null),
    SANCTUARY("protected by Yshante", true, 4,-1, I_BUFF, DurationEnum.HIGH_5k, "Sanctuary_FX",null,null),
    IRONWILL("", true, 4,-1, I_BUFF, DurationEnum.VHIGH_8k, "IronWill_FX",SkillStateEnum.IronWill,"ShieldSlam"),
    QUICKNESS("", true, 4,-1, I_BUFF, DurationEnum.VHIGH_8k, "Quickness_FX",SkillStateEnum.Celerity, "MarkOfAelien"),
    SERIALKILLER("", true, 4,-1, I_BUFF, DurationEnum.EXTREM_12k, "SerialKiller_FX",null,null),
    WARCRY("", true, 4,-1, I_BUFF, DurationEnum.VHIGH_8k, "WarCry_FX",SkillStateEnum.Purity,null),
    MINDBARRIER("'s mind is reinforced", true, 4,-1, I_BUFF, DurationEnum.LONG_20k, "MindBarrier_FX",SkillStateEnum.MindBarrier,null),
    CHAOSENERGY("saturated with energy", true, 4,-1, I_BUFF, DurationEnum.EXTREM_12k, "ChaosEnergy_FX",null,null),
    ENRAGE("enraged !", true, 4,-1, I_BUFF, DurationEnum.VHIGH_8k, "Enrage_FX",null,null),
    CLOAKOFDARKNESS("protected by energy", true, 4,-1, I_BUFF, DurationEnum.VHIGH_10k, "CloakOfDarkness_FX",null,null),
    GREATER_VEIL("reinforced", true, 4,-1, I_BUFF, DurationEnum.VHIGH_8k, "GreaterVeil_FX",null,null),
    LESSER_VEIL("exhausted", true, 4,-1, I_BUFF, DurationEnum.HIGH_4k, "LesserVeil_FX",null,null),
    AEGISOFBONES("", true, 4,-1, I_BUFF, DurationEnum.EXTREM_12k, "AegisOfBones_FX",null,null),
    /**
     * Buff alter player with positive effect, with break power
     */
    BARRIER("saturated with energy", true, 4,4, I_BUFF, DurationEnum.LONG_20k, "Barrier_FX",SkillStateEnum.Power,"Barrier"),
    AEGISOFTHORNS("under Yshante's protection", true, 4,4, I_BUFF, DurationEnum.EXTREM_12k, "AegisOfThorns_FX",null,null),
    EVANESCENCE("faded out in shadow", true, 4,4, I_BUFF, DurationEnum.LONG_20k, "Evanescence_FX",null,null),
    PRESCIENCE("protected by Nerhacte", true, 4,4, I_BUFF, DurationEnum.LONG_20k, "Prescience_FX",SkillStateEnum.Defense,null),
    WARRIORFURY("turned in a destructive fury !", true, 4,4, I_BUFF, DurationEnum.HIGH_4k, "WarriorFury_FX",null,null),

    /**
     * amount of threat added if actions
     */
    AGGRO(null, false, 5,-1, I_NULL, DurationEnum.VHIGH_8k),
    /**
     * prevent use of an action
     */
    COOLDOWN(null, false, 7,-1, I_NULL, DurationEnum.NONE),
    GLOBAL_COOLDOWN(null, false, 7,-1, I_NULL, DurationEnum.NONE),
    /**
     * Immunities
     */
    IMMUNE_DMG(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),
    IMMUNE_STUN(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),
    IMMUNE_MEZ(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),
    IMMUNE_ROOT(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),
    IMMUNE_SNARE(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),
    IMMUNE_MUTE(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),
    IMMUNE_SLOW(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),
    IMMUNE_AEGISOFTHORNS(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),
    IMMUNE_RESISTALL(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),
    IMMUNE_TAKECOVER(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),
    IMMUNE_MINDBARRIER(null, false, 7,-1, I_BUFF, DurationEnum.VHIGH_8k),

    HEAL(null, false, 8,-1, I_HEAL, DurationEnum.NONE),
    DEFENSE(null, false, 8,-1, I_DEFENSE, DurationEnum.NONE),
    CHARGE(null, false, 8,-1, I_BUFF, DurationEnum.MEDIUM_2k5, "Renew_FX",SkillStateEnum.Fervour,null),
    ANDLEIG_VEIL(null, false, 8,-1, I_BUFF, DurationEnum.VLONG_30k, "Evanescence_FX",null,null),
    /**
     * ICE has the same break power as MEZ and STUN (1) but cannot be purged, and it uses an 8 s
     * duration.
     */
    ICE("frozen", false, 8,1, I_CC, DurationEnum.VHIGH_8k, "Frozen_FX",null,null),
    INTERRUPT(null, false, 9,0, I_NULL, DurationEnum.NONE),
    ATTACK (null, false, 9,2, I_DMG, DurationEnum.NONE),
    BREATHOFBROMHAR("", false, 9,2, I_DMG, DurationEnum.NONE,null,SkillStateEnum.Amplification,"Devastation"),
    HEALINGWAVE("", false, 9,2, I_HEAL, DurationEnum.NONE,null,SkillStateEnum.Amplification,"AvengingStrike"),
    YSHANTEREVENGE("", false, 9,2, I_DMG, DurationEnum.NONE),
    /**
     * The three purges have break powers 3, 4 and 5, so each step up can reach further than the
     * one before it.
     */
    PURGE_CC(null, false, 9,3, I_BUFF, DurationEnum.LONG_20k),
    PURGE_NEGATIVE(null, false, 9,4, I_BUFF, DurationEnum.LONG_20k),
    PURGE_ALL(null, false, 9,5, I_BUFF, DurationEnum.LONG_20k),
    RESET("reset", false, 9,3, I_NULL, DurationEnum.NONE),
    /**
     * reset after specific time
     */
    SPAWN("spwan", true, 10,10, I_NULL, DurationEnum.HIGH_5k);

    private final boolean purgeable;
    /**
     * Break power and break resist are stored as bytes. The constructor casts its int arguments,
     * and every value given here lies between -1 and 10, so none of them wraps.
     */
    private final byte breakPower;
    private final byte breakResist;
    private final InteractionEnum interaction;
    private final DurationEnum duration;
    /**
     * The material is not final and has a setter, so changing it changes this shared constant for
     * the whole program.
     */
    private String effectMaterial;
    private SkillStateEnum skillState;
    private String linkedSkill;
    private final String logEffect;
    private final int maxStack;

    /**
     * Fills material, skill state and linked skill with null, then goes through the nine-argument
     * constructor, which sets the stack limit to 1.
     */
    EffectDefinitionEnum(String logEffect, boolean purgeable, int breakResist, int breakPower, InteractionEnum interaction, DurationEnum duration) {

        this(logEffect,purgeable,breakResist,breakPower,interaction,duration,null,null,null);
    }

    /**
     * Fills only the material and linked skill with null and keeps the given skill state.
     */
    EffectDefinitionEnum(String logEffect, boolean purgeable, int breakResist, int breakPower, InteractionEnum interaction, DurationEnum duration, SkillStateEnum skillState) {
        this(logEffect,purgeable,breakResist,breakPower,interaction,duration,null,skillState,null);
    }

    /**
     * Passes the stack limit through unchanged, so this is the only short path that can set a
     * limit other than 1.
     */
    EffectDefinitionEnum(String logEffect, boolean purgeable, int breakResist, int breakPower, InteractionEnum interaction, DurationEnum duration,
                         SkillStateEnum skillState, int maxStack) {
        this(logEffect,purgeable,breakResist,breakPower,interaction,duration,null,skillState,null, maxStack);
    }

    /**
     * Uses a stack limit of 1, so every constant built this way reports isStackable as false.
     */
    EffectDefinitionEnum(String logEffect, boolean purgeable, int breakResist, int breakPower, InteractionEnum interaction, DurationEnum duration, String effectMaterial,
                         SkillStateEnum skillState, String linkedSkill) {
        this(logEffect,purgeable,breakResist,breakPower,interaction,duration,effectMaterial,skillState,linkedSkill,1);
    }

    /**
     * The parameters arrive with resist before power, but they are assigned by name, so the field
     * order does not matter.
     */
    EffectDefinitionEnum(String logEffect, boolean purgeable, int breakResist, int breakPower, InteractionEnum interaction, DurationEnum duration, String effectMaterial,
                         SkillStateEnum skillState, String linkedSkill, int maxStack) {
        this.logEffect=logEffect;
        this.purgeable = purgeable;
        this.breakPower = (byte)breakPower;
        this.breakResist = (byte)breakResist;
        this.interaction=interaction;
        this.duration=duration;
        this.effectMaterial=effectMaterial;
        this.linkedSkill = linkedSkill;
        this.skillState=skillState;
        this.maxStack=maxStack;
    }

    /**
     * A stack limit of 1 or less means the effect is not stackable. Every constant listed here
     * ends up with a limit of 1, so this returns false for all of them.
     */
    public boolean isStackable(){
        return maxStack > 1;
    }

    public int getMaxStack() {
        return maxStack;
    }

    public String getLinkedSkill() {
        return linkedSkill;
    }

    public SkillStateEnum getSkillStateEnum(){
        return skillState;
    }

    public String getLogEffect() {
        return logEffect;
    }

    public boolean isPurgeable() {
        return purgeable;
    }

    /**
     * Returns -1 for effects declared without a break power, such as the marks and most buffs.
     */
    public byte getBreakPower() {
        return breakPower;
    }

    public byte getBreakResist() {
        return breakResist;
    }

    public InteractionEnum getInteraction() {
        return interaction;
    }

    public DurationEnum getDuration() {
        return duration;
    }

    public String getEffectMaterial() {
        return effectMaterial;
    }

    /**
     * Changes the material on the shared enum constant, so every later call to getEffectMaterial
     * anywhere sees the new value.
     */
    public void setEffectMaterial(String effectMaterial) {
        this.effectMaterial = effectMaterial;
    }
}
