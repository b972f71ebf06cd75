/*
 * Describes every character class template, playable heroes and non-playable creatures alike, as
 * an enum constant carrying a main stat, hp and power bonuses, a combat style, an aggro
 * coefficient, a primary skill and extra skills. Playable constants call the full constructor
 * directly; the others go through shorter constructors that delegate to it with empty texts, a
 * null mark, aggro coefficient 1 and playable false. Static arrays group templates by the
 * equipment they may use, and by player or healer role for random picks and healer checks. The
 * skill lookups filter or index only the extra skills array, never the primary skill or the mark.
 */
package Enum;

import com.jme3.math.FastMath;

import java.util.ArrayList;
import java.util.Arrays;

 /**
 *
 * contient les types de classes
 */
public enum TemplateEnum {

    //######################PLAYABLE##########################
    Guardian(
            "Robust and brave, Guardians are strong fighters. Their awesome strength and heavy armor make them formidable opponents and a shield behind which teamates can withdraw.",
            "Bromhar's younger brother, Nerhacte has inspired justice and honor in the hearts of men. He taught them to distinguish between good and evil in order not to succumb to their primal warrior instinct. Eternal guardian of the gates of the Other Side, Nerhacte brings the final judgment of souls who leave the mortal world. ",
            "Guardian_spec1",
            "Guardian_spec2",
            2.0f,
            1.0f,
            "Nerhacte",
            SkillEnum.MarkOfNerhacte,
            ObjectStateEnum.WILL,
            0,
            1.66f,
            true,
            SkillEnum.CloseAttack,
            SkillEnum.Ravage,
            SkillEnum.Provocation,
            SkillEnum.ExaltedStrikes,
            SkillEnum.ShieldSlam,
            SkillEnum.Prescience,
            SkillEnum.TakeCover
    ),

    /**
     * Warrior has the highest hpBonus among the playable templates, 2.25 against Guardian's 2.0,
     * but a lower aggro coefficient, 1.33 against Guardian's 1.66.
     */
    Warrior(
            "Frenzied warriors, thirsty for blood and battles, trained to slice their enemies into pieces. Warriors are fierce fighters, skillfully using dreadfull two handed weapons. They are guided by an endless rage.",
            "At the dawn of life, Bromhar decided to teach men how to control fire to fight the shadows of the night and the cold of winter. Since then, their instinct of conquest were limitless and they traveled beyond the frontiers. Men, once united, were torn apart into tribes and clans, determined to assert their independence by force if necessary.",
            "Warrior_spec1",
            "Warrior_spec2",
            2.25f,
            1.0f,
            "Bromhar",
            SkillEnum.MarkOfBromhar,
            ObjectStateEnum.STRENGTH,
            0,
            1.33f,
            true,
            SkillEnum.CloseAttack,
            SkillEnum.Devastation,
            SkillEnum.BloodForBromhar,
            SkillEnum.Rampage,
            SkillEnum.Charge,
            SkillEnum.WarCry,
            SkillEnum.WarriorFury
    ),

    /**
     * The specialisation arguments here are "Archmage_spec1" and "Archmage_spec2".
     */
    Archmage(
            "Archmages are the most feared and the most dangerous of all mages. Capable of controlling the elements, they draw their magic from the huge imbalance caused by the return of Chaos.",
            "Yshante's daughter, Stabia is the guardian of the Heavenly Scale, ensuring the balance between Good and Evil. She has given men reason, taught them the moderation, and has woven the time. When the betrayer god Methem released Chaos to the world, Stabia collapsed, as if struck at the heart ... The Heavenly Scale was broken.",
            "Archmage_spec1",
            "Archmage_spec2",
            1.25f,
            1.0f,
            "Stabia",
            SkillEnum.MarkOfStabia,
            ObjectStateEnum.INTELLIGENCE,
            1,
            1.0f,
            true,
            SkillEnum.RangedAttack,
            SkillEnum.ShockWave,
            SkillEnum.EnergyBlast,
            SkillEnum.PsychicAssault,
            SkillEnum.TimeTrap,
            SkillEnum.Barrier,
            SkillEnum.TorrentOfPower
    ),

    /**
     * Priest is the only playable template also listed in healerTemplateEnum, so isHealerTemplate
     * is true for it and false for the other four playable ones.
     */
    Priest(
            "Carrying the breath of life, Priests can cure any disease and any wound. The magic of their goddess is so powerful that some of them can bring back the souls of the dead from the Other Side.",
            "Yshante is the first born and most powerful of the five deities. She created the world from the Void, raised the mountains and valleys, traced and filled all rivers, seas and oceans. It is also her who created the Life, and who gave men the power to create it as well.",
            "Priest_spec1",
            "Priest_spec2",
            1.5f,
            1.0f,
            "Yshante",
            SkillEnum.MarkOfYshante,
            ObjectStateEnum.SPIRIT,
            0,
            1.0f,
            true,
            SkillEnum.CloseAttack,
            SkillEnum.BreathOfLife,
            SkillEnum.Appeasement,
            SkillEnum.AvengingStrike,
            SkillEnum.LunarImpact,
            SkillEnum.AegisOfThorns,
            SkillEnum.Sanctuary
    ),

    /**
     * Executor appears in both L_WEAPON_USER and H_WEAPON_USER and is the only entry in
     * AMBIDEXTRY_USER.
     */
    Executor(
            "Expert in the use of bows and crossbows, Trackers prefer to keep away from the melee, riddling their enemies from the shadows. Their mastery of traps and their extreme agility allow them to avoid direct confrontation and to fall back when needed.",
            "Last-born among the Gods, Aelien jealously watch over the Book of Fate, a powerful artifact that reveals the secrets of the future. For a long time, he hesitated to use it to prevent the return of Chaos and now, face to a world ravaged by war and dispair, he can't help but feeling guilty.",
            "Executor_spec1",
            "Executor_spec2",
            1.75f,
            1.0f,
            "Aelien",
            SkillEnum.MarkOfAelien,
            ObjectStateEnum.DEXTERITY,
            0,
            1.0f,
            true,
            SkillEnum.CloseAttack,
            SkillEnum.SilentHit,
            SkillEnum.SerialKiller,
            SkillEnum.Slice,
            SkillEnum.BackStab,
            SkillEnum.ShadowWalk,
            SkillEnum.Evanescence
    ),

    //##############NON PLAYABLE####################

    Andleig(ObjectStateEnum.SPIRIT, 0.8f, 1.0f, 1, SkillEnum.RangedAttack,
            SkillEnum.Restoration,
            SkillEnum.AegisOfBones,
            SkillEnum.Blast,
            SkillEnum.Mezmerize
    ),
    /**
     * Built by the four-argument constructor, so its hp and power bonuses both default to 1 and
     * only its stat, combat style and skills set it apart.
     */
    SoulEater(ObjectStateEnum.WILL, 1, SkillEnum.RangedAttack,
            SkillEnum.Crushing,
            SkillEnum.IcyBlast
    ),
    Avatar(ObjectStateEnum.STRENGTH, 0, SkillEnum.CloseAttack,
            SkillEnum.Decimate
    ),
    CaptainIronSide(ObjectStateEnum.WILL, 0, SkillEnum.CloseAttack,
            SkillEnum.guardian1,
            SkillEnum.guardian2,
            SkillEnum.ShieldSlam
    ),
    /**
     * The float constructor takes hp before power, so here hpBonus is 1.0 and powerBonus is 1.8.
     */
    DarkGolem(ObjectStateEnum.STRENGTH, 1.0f, 1.8f, 0, SkillEnum.CloseAttack,
            SkillEnum.PowerWave,
            SkillEnum.Smash
    ),
    Beast(ObjectStateEnum.STRENGTH, 1.0f, 2.5f, 0, SkillEnum.CloseAttack,
            SkillEnum.PowerWave,
            SkillEnum.Smash,
            SkillEnum.Enrage
    ),
    BlackWidow(ObjectStateEnum.DEXTERITY, 1.5f, 1.5f, 0, SkillEnum.CloseAttack,
            SkillEnum.Limpness,
            SkillEnum.Tangle,
            SkillEnum.Poisoning
    ),
    Theric(ObjectStateEnum.WILL, 1.5f, 1.0f, 0, SkillEnum.CloseAttack,
            SkillEnum.KnightStrike,
            SkillEnum.Placate,
            SkillEnum.Reinforcement
    ),
    AsaTheSilent(ObjectStateEnum.INTELLIGENCE, 0, SkillEnum.CloseAttack,
            SkillEnum.Drain,
            SkillEnum.Charm,
            SkillEnum.Silence
    ),
    Haniel(ObjectStateEnum.SPIRIT, 1, SkillEnum.RangedAttack,
            SkillEnum.Restoration,
            SkillEnum.AegisOfBones,
            SkillEnum.Mezmerize
    ),
    Rafa(ObjectStateEnum.WILL, 0, SkillEnum.CloseAttack,
            SkillEnum.KnightStrike,
            SkillEnum.Enrage,
            SkillEnum.RagingClaws
    ),
    ArchivistSamuel(ObjectStateEnum.INTELLIGENCE, 1, SkillEnum.RangedAttack,
            SkillEnum.Blast,
            SkillEnum.Warp,
            SkillEnum.PhysicRevenge
    ),
    RagingFool(ObjectStateEnum.STRENGTH, 0, SkillEnum.CloseAttack,
            SkillEnum.Eviscerate,
            SkillEnum.RagingClaws,
            SkillEnum.Whirlwind
    ),
    GuardianOfSecrets(ObjectStateEnum.STRENGTH, 0, SkillEnum.CloseAttack,
            SkillEnum.Eviscerate,
            SkillEnum.Weakening,
            SkillEnum.Whirlwind
    ),
    Shrilla(ObjectStateEnum.DEXTERITY, 2.0f, 1.0f, 0, SkillEnum.CloseAttack,
            SkillEnum.Howl,
            SkillEnum.BitterStrike,
            SkillEnum.CloakOfDarkness
    ),
    TheShard(ObjectStateEnum.DEXTERITY, 0, SkillEnum.CloseAttack,
            SkillEnum.IcyBlast,
            SkillEnum.Crushing,
            SkillEnum.GlowOfChaos
    ),
    GiantDreadSpider(ObjectStateEnum.DEXTERITY, 0, SkillEnum.CloseAttack,
            SkillEnum.Limpness,
            SkillEnum.Weakness
    ),
    GiantVenomLurker(ObjectStateEnum.DEXTERITY, 0, SkillEnum.CloseAttack,
            SkillEnum.Weakening,
            SkillEnum.Poisoning
    ),
    Fallen(ObjectStateEnum.STRENGTH, 0, SkillEnum.CloseAttack,
            SkillEnum.RagingClaws,
            SkillEnum.Whirlwind
    ),
    Lich(ObjectStateEnum.SPIRIT, 0, SkillEnum.CloseAttack,
            SkillEnum.Drain,
            SkillEnum.Charm
    ),
    Witches(ObjectStateEnum.SPIRIT, 0, SkillEnum.RangedAttack,
            SkillEnum.Drain,
            SkillEnum.Charm
    ),
    MasterNecromant(ObjectStateEnum.INTELLIGENCE, 1, SkillEnum.RangedAttack,
            SkillEnum.Blast,
            SkillEnum.Warp
    ),
    VeteranSkeleton(ObjectStateEnum.WILL, 0, SkillEnum.CloseAttack,
            SkillEnum.Placate,
            SkillEnum.KnightStrike
    ),
    GreatBattler(ObjectStateEnum.STRENGTH, 0, SkillEnum.CloseAttack,
            SkillEnum.Slash,
            SkillEnum.Rampage2
    ),
    Heretic(ObjectStateEnum.SPIRIT, 1, SkillEnum.RangedAttack,
            SkillEnum.Restoration,
            SkillEnum.AegisOfBones
    ),
    /**
     * No skills follow the primary one, so the varargs array is empty: getSkillList returns an
     * empty list and getSkillOrder returns -1 for any name.
     */
    EtherealShadow(ObjectStateEnum.DEXTERITY, 1, SkillEnum.RangedAttack),
    WraithOfChaos(ObjectStateEnum.STRENGTH, 0, SkillEnum.CloseAttack,
            SkillEnum.Decimate,
            SkillEnum.Drain,
            SkillEnum.Mezmerize
    ),
    MasterSummoner(ObjectStateEnum.SPIRIT, 1, SkillEnum.RangedAttack,
            SkillEnum.Weakness
    ),
    GreatScavenger(ObjectStateEnum.DEXTERITY, 0, SkillEnum.CloseAttack,
            SkillEnum.Shredding
    ),
    DreadSpider(ObjectStateEnum.DEXTERITY, 0, SkillEnum.CloseAttack,
            SkillEnum.Limpness
    ),
    VenomLurker(ObjectStateEnum.DEXTERITY, 0, SkillEnum.CloseAttack,
            SkillEnum.Weakening
    ),
    Guard(ObjectStateEnum.WILL, 0, SkillEnum.CloseAttack,
            SkillEnum.KnightStrike
    ),
    Battler(ObjectStateEnum.STRENGTH, 0, SkillEnum.CloseAttack,
            SkillEnum.Slash
    ),
    /**
     * Shadow keeps hpBonus at 1.0 but halves powerBonus to 0.5.
     */
    Shadow(ObjectStateEnum.DEXTERITY, 1.0f, 0.5f, 0, SkillEnum.CloseAttack),
    DarkPriest(ObjectStateEnum.SPIRIT, 1, SkillEnum.RangedAttack,
            SkillEnum.Restoration
    ),
    Necromant(ObjectStateEnum.INTELLIGENCE, 1, SkillEnum.RangedAttack,
            SkillEnum.Blast
    ),
    Council(ObjectStateEnum.DEXTERITY, 0, SkillEnum.CloseAttack,
            SkillEnum.Slash,
            SkillEnum.Drain
    ),
    GlowingSoul(ObjectStateEnum.SPIRIT, 0.5f, 1.0f, 0, SkillEnum.CloseAttack,
            SkillEnum.GlowingWave
    ),
    LostSoul(ObjectStateEnum.SPIRIT, 0, SkillEnum.CloseAttack,
            SkillEnum.Blast,
            SkillEnum.Slash
    ),
    WickedServant(ObjectStateEnum.DEXTERITY, 0, SkillEnum.CloseAttack,
            SkillEnum.Slash
    ),
    CorruptedServant(ObjectStateEnum.INTELLIGENCE, 1, SkillEnum.RangedAttack,
            SkillEnum.Drain
    ),
    Summoner(ObjectStateEnum.INTELLIGENCE, 1, SkillEnum.RangedAttack,
            SkillEnum.Blast
    ),
    Scavenger(ObjectStateEnum.DEXTERITY, 0, SkillEnum.CloseAttack,
            SkillEnum.Shredding
    ),
    GreenLimon(ObjectStateEnum.INTELLIGENCE, 0, SkillEnum.CloseAttack,
            SkillEnum.Rotting
    ),
    BlueLimon(ObjectStateEnum.INTELLIGENCE, 0, SkillEnum.CloseAttack,
            SkillEnum.Rotting2
    ),
    RedLimon(ObjectStateEnum.INTELLIGENCE, 0, SkillEnum.CloseAttack,
            SkillEnum.Rotting3
    ),
    /**
     * Reaper lowers both bonuses, hp to 0.2 and power to 0.5.
     */
    Reaper(ObjectStateEnum.DEXTERITY, 0.2f, 0.5f, 0, SkillEnum.CloseAttack),
    Item(ObjectStateEnum.SPIRIT, 0, SkillEnum.CloseAttack),
    Flag(ObjectStateEnum.SPIRIT, 0, SkillEnum.CloseAttack),
    FrozenCage(ObjectStateEnum.SPIRIT, 0, SkillEnum.CloseAttack),
    CorruptedCrystal(ObjectStateEnum.SPIRIT, 0, SkillEnum.CloseAttack),
    Crystal(ObjectStateEnum.INTELLIGENCE, 0, SkillEnum.CloseAttack),
    Vault(ObjectStateEnum.INTELLIGENCE, 0, SkillEnum.CloseAttack),
    MeralsPriest(ObjectStateEnum.SPIRIT, 0, SkillEnum.CloseAttack,
            SkillEnum.priest1,
            SkillEnum.priest2
    ),
    MeralsMage(ObjectStateEnum.INTELLIGENCE, 1, SkillEnum.RangedAttack,
            SkillEnum.mage1,
            SkillEnum.mage2
    ),
    MeralsGuard(ObjectStateEnum.WILL, 0, SkillEnum.CloseAttack,
            SkillEnum.guardian1,
            SkillEnum.guardian2
    ),
    Merchant1(ObjectStateEnum.INTELLIGENCE, 0, SkillEnum.CloseAttack),
    Merchant2(ObjectStateEnum.INTELLIGENCE, 0, SkillEnum.CloseAttack),
    Merchant3(ObjectStateEnum.INTELLIGENCE, 0, SkillEnum.CloseAttack);

    private final ObjectStateEnum mainStat;
    private final float hpBonus;
    private final float powerBonus;
    /**
     * Stored as given (0 or 1 among these constants) and kept separate from primarySkill, so
     * nothing here forces the two to agree.
     */
    private final int combatStyle;
    /**
     * Held apart from skills; the lookup methods below scan only skills, so the primary skill is
     * never returned or indexed by them.
     */
    private final SkillEnum primarySkill;
    private final SkillEnum[] skills;
    /**
     * Null for every template built by a delegating constructor, so callers of getMarkSkillEnum
     * must expect null on non-playable templates.
     */
    private final SkillEnum mark;
    /**
     * The initializer runs before the constructor body, and the full constructor always assigns
     * playable again, so the value passed at construction is what remains.
     */
    private boolean playable = true;
    private final String specialisation1;
    private final String specialisation2;
    /**
     * 1 for non-playable templates; playable ones set it per class, for example 1.66 for Guardian
     * and 1.0 for Archmage.
     */
    private final float genAggroCoef;
    private final String generalDesc;
    private final String godDesc;
    /**
     * Empty string for non-playable templates.
     */
    private String god;
    /**
     * Holds every constant, creatures and props included, because values() returns them all;
     * values() gives a fresh array on each call, so this one is built once at class
     * initialization.
     */
    public static TemplateEnum[] CLOTH_USER = TemplateEnum.values();
    /**
     * The narrower armor, weapon, shield and book arrays from here on list only playable
     * templates.
     */
    public static TemplateEnum[] LEATHER_USER = {Guardian, Executor, Warrior, Priest};
    public static TemplateEnum[] CHAIN_USER = {Guardian, Warrior};
    public static TemplateEnum[] PLATE_USER = {Guardian};
    
    public static TemplateEnum[] STAFF_USER = {Archmage};
    public static TemplateEnum[] L_WEAPON_USER = {Executor, Priest};
    public static TemplateEnum[] H_WEAPON_USER = {Guardian, Executor};
    public static TemplateEnum[] TH_WEAPON_USER = {Warrior};
    
    public static TemplateEnum[] SHIELD_USER = {Guardian};
    
    public static TemplateEnum[] BOOK_USER = {Priest};
    
    public static TemplateEnum[] AMBIDEXTRY_USER = {Executor};

    /**
     * Every constant ends up here, directly or through a delegating constructor. The field skills
     * keeps the varargs array itself, which is empty when a constant lists nothing after its
     * primary skill.
     */
    TemplateEnum(String generalDesc, String godDesc, String specialisation1, String specialisation2, float hpBonus, float powerBonus, String god, SkillEnum mark,
            ObjectStateEnum mainStat, int combatStyle, float genAggroCoef, boolean playable, SkillEnum primarySkill, SkillEnum... skills) {

        this.generalDesc = generalDesc;
        this.godDesc = godDesc;
        this.specialisation1 = specialisation1;
        this.specialisation2 = specialisation2;
        this.mainStat = mainStat;
        this.combatStyle = combatStyle;
        this.primarySkill = primarySkill;
        this.skills = skills;
        this.genAggroCoef = genAggroCoef;
        this.playable = playable;
        this.god = god;
        this.hpBonus = hpBonus;
        this.powerBonus = powerBonus;
        this.mark = mark;
    }

    /**
     * Example: SoulEater lands here and gets hpBonus 1, powerBonus 1, genAggroCoef 1, god "", mark
     * null and playable false.
     */
    TemplateEnum(ObjectStateEnum mainStat, int combatStyle, SkillEnum primarySkill, SkillEnum... skills) {
        this("", "", "", "", 1, 1, "", null, mainStat, combatStyle, 1, false, primarySkill, skills);
    }
    
    /**
     * Same defaults as the constructor above, but it keeps the given bonuses; Andleig gets hpBonus
     * 0.8 and powerBonus 1.0.
     */
    TemplateEnum(ObjectStateEnum mainStat,float hpBonus, float powerBonus, int combatStyle, SkillEnum primarySkill, SkillEnum... skills) {
        this("", "", "", "", hpBonus, powerBonus, "", null, mainStat, combatStyle, 1, false, primarySkill, skills);
    }
    
    /**
     * Sets only specialisation2; specialisation1 stays empty and every other default matches the
     * four-argument constructor. Java tells it apart from that one by its leading String argument.
     */
    TemplateEnum(String specialisation2, ObjectStateEnum mainStat, int combatStyle, SkillEnum primarySkill, SkillEnum... skills) {
        this("", "", "",specialisation2, 1, 1, "", null, mainStat, combatStyle, 1, false, primarySkill, skills);
    }

    public float getHpBonus() {
        return hpBonus;
    }

    public float getPowerBonus() {
        return powerBonus;
    }

    /**
     * Linear search of the six entries of healerTemplateEnum; Priest yields true and Archmage
     * yields false.
     */
    public boolean isHealerTemplate() {
        return Arrays.asList(healerTemplateEnum).contains(this);
    }


    /**
     * jME's FastMath.nextRandomInt includes both bounds, so passing length - 1 gives indexes 0 to
     * 4, and any of the five player templates can come back.
     */
    public static TemplateEnum getRandomPlayerTemplateEnum() {
        return playerTemplateEnum[FastMath.nextRandomInt(0, playerTemplateEnum.length - 1)];
    }

    /**
     * Builds a new list on each call holding the template's skills whose skill type equals
     * targetingType, in declaration order. The primary skill and the mark are not considered, and
     * a template with no extra skills yields an empty list.
     */
    public static ArrayList<SkillEnum> getSkillList(TemplateEnum template, TargetingTypeEnum targetingType) {
        ArrayList<SkillEnum> list = new ArrayList<SkillEnum>();
        for (SkillEnum skill : template.skills) {
            if (skill.getSkillType().equals(targetingType)) {
                list.add(skill);
            }
        }
        return list;
    }

    public SkillEnum getMarkSkillEnum() {
        return mark;
    }

    /**
     * Joins the race and template constant names into a mesh path; for a race constant R and
     * Warrior it gives Models/R/Warrior/R_Warrior.mesh.
     */
    public String genModelName(RaceEnum race) {
        return "Models/" + race.name() + "/" + name() + "/" + race.name() + "_" + name() + ".mesh";
    }

    /**
     * Returns the index of the first skill whose name matches ignoring case, or -1. Example:
     * Warrior with "charge" checks Devastation, BloodForBromhar and Rampage, then Charge, and
     * returns 3. The primary skill is not in skills, so "CloseAttack" gives -1.
     */
    public byte getSkillOrder(String skillName) {
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].name().equalsIgnoreCase(skillName)) {
                return (byte) i;
            }
        }
        return -1;
    }
    
    /**
     * Returns the stored array, not a copy, so writes to its elements are seen through this
     * constant everywhere.
     */
    public SkillEnum[] getSkills() {
        return skills;
    }
    
    public float getGenAggroCoef() {
        return genAggroCoef;
    }

    public int getCombatStyle() {
        return combatStyle;
    }

    public SkillEnum getPrimarySkill() {
        return primarySkill;
    }

    public String getSpecialisation1() {
        return specialisation1;
    }

    public String getSpecialisation2() {
        return specialisation2;
    }

    
    public String getGeneralDesc() {
        return generalDesc;
    }

    public String getGodDesc() {
        return godDesc;
    }

    public ObjectStateEnum getMainStat() {
        return mainStat;
    }

    /**
     * Returns a new two-element array of 1s on each call, the same for every template.
     */
    public float[] getResist() {
        return new float[]{1, 1};
    }

    public boolean isPlayable() {
        return playable;
    }

    /**
     * Each enum constant is a single instance, so this changes isPlayable for every user of that
     * constant until it is set again.
     */
    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public String getGod() {
        return god;
    }
    /**
     * Declared after the constants and methods, but static initialization finishes before any code
     * outside the enum can call a method, so the lookups above see these arrays filled in.
     */
    private static TemplateEnum[] playerTemplateEnum = new TemplateEnum[]{Guardian, Archmage, Warrior, Priest, Executor};
    /**
     * Mixes the playable Priest with non-playable healer creatures.
     */
    private static TemplateEnum[] healerTemplateEnum = new TemplateEnum[]{DarkPriest, MeralsPriest, Priest, Haniel, Heretic, Andleig};
}
