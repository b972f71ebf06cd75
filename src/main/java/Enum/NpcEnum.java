/*
 * Defines the game's non-player characters and interactive world objects as a fixed catalog of
 * enum constants. Each constant pairs a race, faction, template and NPC category with its scale,
 * capsule height, audio range, AI control class, optional interaction and unique loot. Overloaded
 * constructors fill in defaults and copy the loot and power numbers from the nested NpcTypeEnum,
 * so those values come from the category row rather than the constant. Static arrays group the
 * constants into tiers and sets, which the random pickers and membership checks read. Each
 * constant also carries shared mutable state: an observable that relays events, and an added flag
 * that the named-pick helpers consult.
 */
package Enum;

import AI.AbstractAiControl;
import AI.AiAndleigControl;
import AI.AiBlackWidowControl;
import AI.AiControl;
import AI.AiCorruptedCrystalControl;
import AI.AiCouncilControl;
import AI.AiGlowingSoulControl;
import AI.AiLichControl;
import AI.AiLostSoulControl;
import AI.AiScavengerControl;
import AI.AiSoulEaterControl;
import AI.AiSummonerControl;
import AI.AiSwarmControl;
import AI.AvatarControl;

import CustomListener.ObservableObject;

import Interaction.ActionDialog;
import Interaction.Arcanist;
import Interaction.BlackMarket_2;
import Interaction.Helper;
import Interaction.Interaction_2;
import Interaction.MerchantStore;
import Interaction.TeleporterMaster;
import Interaction.Vault;

import Item.Armor;
import Item.ModifierItem;
import Item.Potion;
import Item.Rune;
import Item.Weapon;

import StateEnum.FightState;

import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Implementing the observable-user interface lets callers reach each constant's ObservableObject
 * through getObservable. Constants are singletons, so every spawn of one kind shares that
 * observable and the added flag.
 */
public enum NpcEnum implements ObservableObject.ObservableObjectUser {

    /**
     * These eight-argument entries resolve to the constructor that takes an Interaction_2 plus
     * loot varargs. The trailing null becomes the interaction and the loot list is an empty array,
     * so they default to AiControl, canMove true and the MEDIUM_2k duration.
     */
    Battler(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.Battler,
            NpcTypeEnum.Minion, .57f, 1.5f, 2, null),
    Armored_Skeleton(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.Guard,
            NpcTypeEnum.Minion, .57f, 1.5f, 2, null),
    Necromant(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.Necromant,
            NpcTypeEnum.Minion, .57f, 1.4f, 2, null),
    Dark_Priest(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.DarkPriest,
            NpcTypeEnum.Minion, .57f, 1.4f, 2, null),

    Dread_Spider(RaceEnum.Arachnid, FactionEnum.Chaos, TemplateEnum.DreadSpider,
            NpcTypeEnum.Minion, 1f, .65f, 2, null),
    Venom_Lurker(RaceEnum.Arachnid, FactionEnum.Chaos, TemplateEnum.VenomLurker,
            NpcTypeEnum.Minion, 1f, .65f, 2, null),

    /**
     * An AI class as the ninth argument selects the constructor that takes it explicitly,
     * replacing the AiControl default.
     */
    Shadow(RaceEnum.Swarm, FactionEnum.Chaos, TemplateEnum.Shadow,
            NpcTypeEnum.Swarm, .6f, 1.35f, 2, null, AiSwarmControl.class),
    Ethereal_Shadow(RaceEnum.Swarm, FactionEnum.Chaos, TemplateEnum.EtherealShadow,
            NpcTypeEnum.Swarm, .75f, 1.35f, 2, null, AiSwarmControl.class),

    Member_of_The_Council(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.Council,
            NpcTypeEnum.Member_Of_Council, .57f, 1.5f, 2, null, AiCouncilControl.class),

    Green_Limon(RaceEnum.Limon, FactionEnum.Chaos, TemplateEnum.GreenLimon,
            NpcTypeEnum.Minion, 1f, 1f, 2, null),
    Blue_Limon(RaceEnum.Limon, FactionEnum.Chaos, TemplateEnum.BlueLimon,
            NpcTypeEnum.Minion, 1f, 1f, 2, null),
    Red_Limon(RaceEnum.Limon, FactionEnum.Chaos, TemplateEnum.RedLimon,
            NpcTypeEnum.Minion, 1f, 1f, 2, null),

    //------------ Human Minion Tier 1 --------------
    Wicked_Servant(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.WickedServant,
            NpcTypeEnum.Minion, .57f, 1.3f, 2, null),
    Corrupted_Servant(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.CorruptedServant,
            NpcTypeEnum.Minion, .57f, 1.3f, 2, null),
    Scavenger(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.Scavenger,
            NpcTypeEnum.Minion, .5f, .7f, 2, null),
    Summoner(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.Summoner,
            NpcTypeEnum.Minion, .57f, 1.3f, 2, null, AiSummonerControl.class),
    Reaper(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.Reaper,
            NpcTypeEnum.Minion, .4f, 1, 1, null),
    Master_Summoner(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.MasterSummoner,
            NpcTypeEnum.Champion, .7f, 1.3f, 3, null, AiSummonerControl.class),
    Great_Scavenger(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.GreatScavenger,
            NpcTypeEnum.Champion, .7f, .7f, 3, null, AiScavengerControl.class),

    Giant_Dread_Spider(RaceEnum.Arachnid, FactionEnum.Chaos, TemplateEnum.GiantDreadSpider,
            NpcTypeEnum.Champion, 1f, .8f, 3, null),
    Giant_Venom_Lurker(RaceEnum.Arachnid, FactionEnum.Chaos, TemplateEnum.GiantVenomLurker,
            NpcTypeEnum.Champion, 1f, .8f, 3, null),

    Master_Necromant(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.MasterNecromant,
            NpcTypeEnum.Champion, .7f, 1.4f, 3, null),
    Heretic(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.Heretic,
            NpcTypeEnum.Champion, .7f, 1.4f, 3, null),
    Veteran_Skeleton(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.VeteranSkeleton,
            NpcTypeEnum.Champion, .7f, 1.5f, 3, null),
    Great_Battler(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.GreatBattler,
            NpcTypeEnum.Champion, .7f, 1.5f, 3, null),

    Fallen(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.Fallen,
            NpcTypeEnum.Champion, 1f, 1.3f, 3, null),
    Lich(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.Lich,
            NpcTypeEnum.Champion, 1f, 1, 3, null, AiLichControl.class),
    Wraith_of_Chaos(RaceEnum.Chaos, FactionEnum.Chaos, TemplateEnum.WraithOfChaos,
            NpcTypeEnum.Champion, 1f, 1.4f, 6, null),

    Witches(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.Witches,
            NpcTypeEnum.Witches, 1.3f, 1f, 5, null, AiLichControl.class),
    Lost_Soul(RaceEnum.Soul, FactionEnum.Chaos, TemplateEnum.LostSoul,
            NpcTypeEnum.Champion, .75f, 1.35f, 2, null, AiLostSoulControl.class),
    Dark_Golem(RaceEnum.Chaos, FactionEnum.Chaos, TemplateEnum.DarkGolem,
            NpcTypeEnum.Named, .8f, .8f, 6, null),

    Black_Widow(RaceEnum.Arachnid, FactionEnum.Chaos, TemplateEnum.BlackWidow,
            NpcTypeEnum.Named, 1f, .8f, 4, null, AiBlackWidowControl.class),
    Glowing_Soul(RaceEnum.Soul, FactionEnum.Chaos, TemplateEnum.GlowingSoul,
            NpcTypeEnum.Minion, .6f, 1.35f, 2, null, AiGlowingSoulControl.class),
    /**
     * A UniqueItemEnum after the null interaction goes into the loot varargs while the AI stays
     * AiControl, so Knight_Theric's loot list holds the one item The_Rempart.
     */
    Knight_Theric(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.Theric,
            NpcTypeEnum.Named, .7f, 1.5f, 3, null, UniqueItemEnum.The_Rempart),
    High_Priest_Haniel(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.Haniel,
            NpcTypeEnum.Named, .7f, 1.4f, 3, null, UniqueItemEnum.The_Codex_of_Chaos),
    The_Raging_Fool(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.RagingFool,
            NpcTypeEnum.Named, 1f, 1.3f, 3, null, UniqueItemEnum.The_Ring_of_Madness),
    The_Beast(RaceEnum.Chaos, FactionEnum.Chaos, TemplateEnum.Beast,
            NpcTypeEnum.Named, .8f, .8f, 6, null, UniqueItemEnum.Burning_Rage),
    Sir_Rafa(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.Rafa,
            NpcTypeEnum.Named, .7f, 1.5f, 3, null, UniqueItemEnum.Warbringer),
    Princess_Shrilla(RaceEnum.Swarm, FactionEnum.Chaos, TemplateEnum.Shrilla,
            NpcTypeEnum.Named, .85f, 1.4f, 2, null, UniqueItemEnum.Amulet_of_the_Banshee),

    /**
     * Given both an AI class and uniques, the explicit-AI constructor takes the class and collects
     * the rest as loot. Asa_the_Silent reuses AiLichControl and carries one unique.
     */
    Asa_the_Silent(RaceEnum.CorruptedHuman, FactionEnum.Chaos, TemplateEnum.AsaTheSilent,
            NpcTypeEnum.Named, 1f, 1, 3, null, AiLichControl.class, UniqueItemEnum.The_Reaper),
    The_Shard(RaceEnum.Chaos, FactionEnum.Chaos, TemplateEnum.TheShard,
            NpcTypeEnum.Named, .5f, 1.1f, 3, null, UniqueItemEnum.Etheral_Spike),
    The_Guardian_of_Secrets(RaceEnum.Skeleton, FactionEnum.Chaos, TemplateEnum.GuardianOfSecrets,
            NpcTypeEnum.Named, .7f, 1.4f, 3, null, UniqueItemEnum.The_Confessor),
    /**
     * Three uniques become a three-element loot array. The Boss category then supplies loot rate
     * 1, loot coefficient 2.5 and power bonus 2.2.
     */
    Andleig_Master_of_Council(RaceEnum.Chaos, FactionEnum.Chaos, TemplateEnum.Andleig,
            NpcTypeEnum.Boss, 1f, 1.4f, 6, null, AiAndleigControl.class,
            UniqueItemEnum.The_Ruin_of_Faith, UniqueItemEnum.Crown_of_Felony, UniqueItemEnum.Blessed_Ring),

    //------------ Boss --------------
    Soul_Eater(RaceEnum.Chaos, FactionEnum.Chaos, TemplateEnum.SoulEater,
            NpcTypeEnum.Boss, 1f, 1f, 6, null, AiSoulEaterControl.class,
            UniqueItemEnum.Corrupted_Spaulders, UniqueItemEnum.Haunted_Sabatons, UniqueItemEnum.BoneCracker),

    Avatar_of_Chaos(RaceEnum.Chaos, FactionEnum.Chaos, TemplateEnum.Avatar,
            NpcTypeEnum.Boss, 1f, 1.2f, 6, null, AvatarControl.class,
            UniqueItemEnum.Sword_of_the_Deepholm, UniqueItemEnum.Destroyer, UniqueItemEnum.Chitin_Armor, UniqueItemEnum.Quintessence_of_Chaos),


    /**
     * Merchants use the constructor with the interaction in fifth place and an explicit canMove,
     * where false keeps them in place. No uniques are passed, so lootList is an empty array. The
     * MerchantStore is created once, when the enum class initializes, and every spawn of this
     * constant shares it.
     */
    Jael_Fyren(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant2,
            NpcTypeEnum.Merchant, new MerchantStore("Jael", Armor.class, 10, false), .6f, 1.42f,
            0, false, AiControl.class),
    Edgar_Buckler(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant1,
            NpcTypeEnum.Merchant, new MerchantStore("Edgar", Armor.class, 5, false), .6f, 1.42f,
            0, false, AiControl.class),
    Goran_Riskarn(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant2,
            NpcTypeEnum.Merchant, new MerchantStore("Goran", Weapon.class, 5, false), .57f, 1.3f,
            0, false, AiControl.class),
    Arthel_Blackfingers(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant2,
            NpcTypeEnum.Merchant, new MerchantStore("Arthel", Weapon.class, 10, false), .57f, 1.3f,
            0, false, AiControl.class),

    Trainer(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant1,
            NpcTypeEnum.Merchant, new MerchantStore("Trainer", ModifierItem.class, 1, false), .57f, 1.3f,
            0, false, AiControl.class),

    Elsa_Taylor(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant3,
            NpcTypeEnum.Merchant, new MerchantStore("Elsa", Potion.class, 0, false, 0), .57f, 1.3f,
            2, false, AiControl.class),
    Lorie_Taylor(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant3,
            NpcTypeEnum.Merchant, new MerchantStore("Lorie", Potion.class, 1, false, 1), .57f, 1.3f,
            2, false, AiControl.class),

    Gerald(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant1,
            NpcTypeEnum.Merchant, new MerchantStore("Gerald", Rune.class, 2, false, 2), .57f, 1.3f,
            0, false, AiControl.class),
    Meroan_Shaad(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant3,
            NpcTypeEnum.Merchant, new MerchantStore("Meroan Shaad", ModifierItem.class, 1, true), .6f, 1.42f,
            0, false, AiControl.class),
    Pvp_Weapon_Merchant(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant2,
            NpcTypeEnum.Merchant, new MerchantStore("Weapon Merchant", Weapon.class, 10, true), .6f, 1.42f,
            0, false, AiControl.class),
    Pvp_Armor_Merchant(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant1,
            NpcTypeEnum.Merchant, new MerchantStore("Armor Merchant", Armor.class, 10, true), .57f, 1.3f,
            0, false, AiControl.class),

    /**
     * The Boss category makes isBoss true here, but the constant is not in BOSS_LIST, so getBoss
     * and getRandomBoss never return it.
     */
    Captain_Ironside(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.CaptainIronSide,
            NpcTypeEnum.Boss, new ActionDialog("Tier help", ActionDialogEnum.IronSide_Help1), .75f, 1.48f,
            0, false, AiControl.class),

    /**
     * The String[] in fifth place selects the quest-giver constructor, which sets a null
     * interaction, a null lootList rather than an empty one, canMove false and AiControl. These
     * twelve titles form the only linked quest list any constant sets.
     */
    Intendant_of_Fort_Merals(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant3, NpcTypeEnum.QuestGiver,
            new String[]{"Fallen must die !", "No salvation for the weak",
                "Treasures and mysteries", "Justice for a brother",
                "Don't care about phylacteries !", "A monster in the darkness",
                "The Tomb of the Primus Paladin", "Evil with evil",
                "Watch out, Spiders !", "The death comes from below",
                "Protect the faith, seal the Evil", "Asa the Silent"}, .57f, 1.3f, 0),
    /**
     * Dalanas and Brother_Brambling have the Guard category but are not in GUARD_LIST, so isGuard
     * returns false for them.
     */
    Dalanas_Fearless_Morth(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Guardian,
            NpcTypeEnum.Guard, new Helper(), .6f, 1.42f, 2, false, AiControl.class),
    Brother_Brambling(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.MeralsPriest,
            NpcTypeEnum.Guard, new ActionDialog(ActionDialogEnum.Guard_Hello2), .57f, 1.3f, 0, false, AiControl.class),
    Drenel_Runegath(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Merchant1, NpcTypeEnum.TeleporterMaster,
            new TeleporterMaster(), .57f, 1.3f, 0, false, AiControl.class),
    
    The_Arcanist(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.MeralsMage, NpcTypeEnum.Arcanist,
            new Arcanist(), .57f, 1.3f, 0, false, AiControl.class),
    Venek(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Executor,
            NpcTypeEnum.BlackMarket, new BlackMarket_2(), .57f, 1.47f, 2, false, AiControl.class),

    /**
     * A null interaction with canMove false picks the same constructor as the merchants. These
     * three constants make up GUARD_LIST, which isGuard and getRandomGuard read.
     */
    Guard_of_Fort_Merals(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.MeralsGuard,
            NpcTypeEnum.Guard, null, .6f, 1.42f, 2, false, AiControl.class),
    Priest_of_Fort_Merals(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.MeralsPriest,
            NpcTypeEnum.Guard, null, .6f, 1.3f, 2, false, AiControl.class),
    Mage_of_Fort_Merals(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.MeralsMage,
            NpcTypeEnum.Guard, null, .6f, 1.3f, 2, false, AiControl.class),

    Warrior(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Warrior,
            NpcTypeEnum.Minion, .65f, 1.42f, 2, null),
    Guardian(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Guardian,
            NpcTypeEnum.Minion, .65f, 1.42f, 2, null),
    Archmage(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Archmage,
            NpcTypeEnum.Minion, .57f, 1.3f, 2, null),
    Priest(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Priest,
            NpcTypeEnum.Minion, .5f, 1.38f, 2, null),
    Executor(RaceEnum.Human, FactionEnum.Merals, TemplateEnum.Executor,
            NpcTypeEnum.Minion, .57f, 1.47f, 2, null),


    /**
     * Here new Vault() names the imported interaction class, because only a type may follow new;
     * the constant Vault is a field. The null AI class makes getAiControlClass return null here,
     * as it also does for Crystal, Frozen_Cage and Flag.
     */
    Vault(RaceEnum.Item, FactionEnum.Merals, TemplateEnum.Vault,
            NpcTypeEnum.VaultKeeper, new Vault(), 1, 1, 0, false, null),
    /**
     * Crystal's own category gives loot rate 0, power bonus 0.5 and hpBonus 1. Its rangeVolume of
     * 15 is the largest any constant sets.
     */
    Crystal(RaceEnum.Item, FactionEnum.Merals, TemplateEnum.Crystal,
            NpcTypeEnum.Crystal, new ActionDialog("random", ActionDialogEnum.Crystal), 1.85f, .3f, 15, false, null),
    /**
     * Book has the Guard category and is in IMMUNE_CC_LIST, but it is in neither GUARD_LIST nor
     * WORLD_OBJECT_LIST.
     */
    Book(RaceEnum.Merals, FactionEnum.Merals, TemplateEnum.Item,
            NpcTypeEnum.Guard, null, 1.85f, 1, 0, false, AiControl.class),

    Frozen_Cage(RaceEnum.ChaosItem, FactionEnum.Chaos, TemplateEnum.FrozenCage,
            NpcTypeEnum.FrozenCage, null, 1f, 1f, 2, false, null),
    Corrupted_Crystal(RaceEnum.ChaosItem, FactionEnum.Chaos, TemplateEnum.CorruptedCrystal,
            NpcTypeEnum.Corrupted_Crystal, null, 1f, .7f, 2, false, AiCorruptedCrystalControl.class),

    Flag(RaceEnum.Merals, FactionEnum.Merals, TemplateEnum.Flag,
            NpcTypeEnum.Flag, null, 1f, 1.2f, 2, false, null),;
    private static final Random rand = new Random();
    private final RaceEnum race;
    private final FactionEnum faction;
    private final TemplateEnum template;
    /**
     * Every constructor builds this with the template's genModelName for the race, except the one
     * that receives a model string directly.
     */
    private final String model;
    private final float scale;
    private final float capsuleHeightCoef;
    private final float rangeVolume;//audio
    private final NpcTypeEnum typeEnum;
    /**
     * Not final, so setObservable can replace it. It starts as an ObservableObject named after the
     * constant.
     */
    private ObservableObject observable;
    private final Interaction_2 intertaction;
    private final boolean human = false;
    private final boolean canMove;
    /**
     * This flag lives on a singleton constant, so it is process-wide. Once it is set, isNamedFree
     * and getNextFreeNamed treat that kind as taken until setAdded(false) is called.
     */
    private boolean added = false;
    /**
     * These four values are copied at construction from the race's default run speed and from the
     * category's loot rate, power bonus and loot coefficient. Changing an NpcTypeEnum row
     * therefore changes every constant of that category.
     */
    private final float runSpeedCoef;
    private final float lootRate;
    private final float powerCoef;
    private final float lootCoef;
    /**
     * This is an empty array when no uniques are given, and null for the quest-giver and
     * model-string constructors, so readers must handle both.
     */
    private final UniqueItemEnum[] lootList;
    /**
     * Every construction path ends with DurationEnum.MEDIUM_2k. Only the full constructor accepts
     * a value, and its one caller always passes MEDIUM_2k.
     */
    private final DurationEnum IAS;
    private final String[] linkedQuestEnumTitle;
    /**
     * This is null for the world objects built with a null class and for the model-string
     * constructor.
     */
    private final Class<? extends AbstractAiControl> aiControlClass;

    /**
     * The full constructor for combat NPCs always sets canMove true and leaves the quest titles
     * null. name() already returns the constant's name here, because the Enum superclass
     * constructor runs first, so each observable is labelled correctly.
     */
    private NpcEnum(RaceEnum race, FactionEnum faction, TemplateEnum template,
                    NpcTypeEnum typeEnum, DurationEnum duration, float scale, float capsuleHeightCoef, float rangeVolume,
                    Interaction_2 interaction,
                    Class<? extends AbstractAiControl> aiControlClass, UniqueItemEnum... lootList) {
        this.race = race;
        this.faction = faction;
        this.template = template;
        this.model = template.genModelName(race);
        this.scale = scale;
        this.rangeVolume = rangeVolume;
        this.capsuleHeightCoef = capsuleHeightCoef;
        this.typeEnum = typeEnum;

        this.intertaction = interaction;
        this.runSpeedCoef = race.getDefaultRunSpeed();
        this.lootRate = typeEnum.getLootRate();
        this.powerCoef = typeEnum.getPowerBonus();
        this.lootCoef = typeEnum.getLootCoef();
        this.observable = new ObservableObject(name());
        this.lootList = lootList;
        this.IAS = duration;
        this.linkedQuestEnumTitle = null;
        this.canMove = true;
        this.aiControlClass = aiControlClass;
    }

    /**
     * Delegates with AiControl as the default AI. Java chooses this form when the ninth argument
     * is a UniqueItemEnum or when there is none.
     */
    private NpcEnum(RaceEnum race, FactionEnum faction, TemplateEnum template,
                    NpcTypeEnum typeEnum, float scale, float capsuleHeightCoef, float rangeVolume,
                    Interaction_2 interaction,
                    UniqueItemEnum... lootList) {
        this(race, faction, template, typeEnum, scale, capsuleHeightCoef, rangeVolume,
                interaction, AiControl.class, lootList);
    }

    /**
     * Fixes the duration to MEDIUM_2k and passes everything else to the full constructor.
     */
    private NpcEnum(RaceEnum race, FactionEnum faction, TemplateEnum template,
                    NpcTypeEnum typeEnum, float scale, float capsuleHeightCoef, float rangeVolume,
                    Interaction_2 interaction,
                    Class<? extends AbstractAiControl> aiControlClass,
                    UniqueItemEnum... lootList) {
        this(race, faction, template, typeEnum, DurationEnum.MEDIUM_2k, scale, capsuleHeightCoef, rangeVolume,
                interaction, aiControlClass, lootList);
    }

    /**
     * Quest-giver variant: it sets no interaction, a null loot list, canMove false and AiControl.
     */
    private NpcEnum(RaceEnum race, FactionEnum faction, TemplateEnum template,
                    NpcTypeEnum typeEnum, String[] linkedQuestEnumTitle, float scale, float capsuleHeightCoef, float rangeVolume) {
        this.race = race;
        this.faction = faction;
        this.template = template;
        this.model = template.genModelName(race);
        this.scale = scale;
        this.rangeVolume = rangeVolume;
        this.capsuleHeightCoef = capsuleHeightCoef;
        this.typeEnum = typeEnum;

        this.intertaction = null;
        this.runSpeedCoef = race.getDefaultRunSpeed();
        this.lootRate = typeEnum.getLootRate();
        this.powerCoef = typeEnum.getPowerBonus();
        this.lootCoef = typeEnum.getLootCoef();
        this.observable = new ObservableObject(name());
        this.lootList = null;
        this.IAS = DurationEnum.MEDIUM_2k;
        this.linkedQuestEnumTitle = linkedQuestEnumTitle;
        this.canMove = false;
        this.aiControlClass = AiControl.class;
    }

    /**
     * Variant for service NPCs and world objects. The caller chooses canMove and the AI class, and
     * may pass null for either the interaction or the class.
     */
    private NpcEnum(RaceEnum race, FactionEnum faction, TemplateEnum template,
                    NpcTypeEnum typeEnum, Interaction_2 interaction, float scale,
                    float capsuleHeightCoef, float rangeVolume,
                    boolean canMove,
                    Class<? extends AbstractAiControl> aiControlClass,
                    UniqueItemEnum... lootList) {
        this.race = race;
        this.faction = faction;
        this.template = template;
        this.model = template.genModelName(race);
        this.scale = scale;
        this.rangeVolume = rangeVolume;
        this.capsuleHeightCoef = capsuleHeightCoef;
        this.typeEnum = typeEnum;
        this.intertaction = interaction;
        this.runSpeedCoef = race.getDefaultRunSpeed();
        this.lootRate = typeEnum.getLootRate();
        this.powerCoef = typeEnum.getPowerBonus();
        this.lootCoef = typeEnum.getLootCoef();
        this.observable = new ObservableObject(name());
        this.lootList = lootList;
        this.IAS = DurationEnum.MEDIUM_2k;
        this.linkedQuestEnumTitle = null;
        this.canMove = canMove;
        this.aiControlClass = aiControlClass;
    }

    /**
     * Builds an item-like entry from a bare model name: Item race and template, Neutral faction,
     * scale and capsule 1, rangeVolume 0, canMove false and no AI class. Its category is Champion,
     * so it takes loot rate 0.15, power bonus 1.4 and loot coefficient 0.5.
     */
    private NpcEnum(String model, Interaction_2 interaction) {
        this.race = RaceEnum.Item;
        this.faction = FactionEnum.Neutral;
        this.template = TemplateEnum.Item;
        this.model = model;
        this.scale = 1;
        this.rangeVolume = 0;
        this.capsuleHeightCoef = 1;
        this.typeEnum = NpcTypeEnum.Champion;
        this.intertaction = interaction;
        this.runSpeedCoef = race.getDefaultRunSpeed();
        this.lootRate = typeEnum.getLootRate();
        this.powerCoef = typeEnum.getPowerBonus();
        this.lootCoef = typeEnum.getLootCoef();
        this.observable = new ObservableObject(name());
        this.lootList = null;
        this.IAS = DurationEnum.MEDIUM_2k;
        this.linkedQuestEnumTitle = null;
        this.canMove = false;
        this.aiControlClass = null;
    }

    public Class<? extends AbstractAiControl> getAiControlClass() {
        return aiControlClass;
    }

    public String[] getLinkedQuestEnumTitle() {
        return linkedQuestEnumTitle;
    }

    /**
     * The index is zero-based into BOSS_LIST: 0 is Andleig, 1 Soul_Eater and 2 Avatar_of_Chaos.
     * Any other value throws ArrayIndexOutOfBoundsException.
     */
    public static NpcEnum getBoss(int index) {
        return BOSS_LIST[index];
    }

    /**
     * Scans the list, comparing enum identity. Only Vault, Crystal and Flag count; Frozen_Cage and
     * Book do not.
     */
    public boolean isWorldObject() {
        return Arrays.asList(WORLD_OBJECT_LIST).contains(this);
    }

    /**
     * These category checks compare typeEnum. Witches and Member_of_The_Council have their own
     * categories, so all four checks return false for them.
     */
    public boolean isMinion() {
        return typeEnum.equals(NpcTypeEnum.Minion);
    }

    public boolean isNamed() {
        return typeEnum.equals(NpcTypeEnum.Named);
    }

    public boolean isChampion() {
        return typeEnum.equals(NpcTypeEnum.Champion);
    }

    public boolean isBoss() {
        return typeEnum.equals(NpcTypeEnum.Boss);
    }

    /**
     * Membership in IMMUNE_CC_LIST, which mixes the three bosses, Dark_Golem, The_Beast and the
     * inert objects. The result does not depend on the category.
     */
    public boolean isImmuneCC() {
        return Arrays.asList(IMMUNE_CC_LIST).contains(this);
    }

    public boolean isGuard() {
        return Arrays.asList(GUARD_LIST).contains(this);
    }

    /**
     * Matches the five spider constants in CRAWLER_LIST, Black_Widow included.
     */
    public boolean isCrawler() {
        return Arrays.asList(CRAWLER_LIST).contains(this);
    } 

    /**
     * An enum's static arrays are initialized after all its constants exist. They can therefore
     * list constants freely, but no constructor may read them.
     */
    public static final NpcEnum[] IMMUNE_CC_LIST = new NpcEnum[]{Andleig_Master_of_Council, Soul_Eater,
        Avatar_of_Chaos, Flag, Vault, Crystal, Book, Frozen_Cage, Dark_Golem, The_Beast};
    public static final NpcEnum[] BOSS_LIST = new NpcEnum[]{Andleig_Master_of_Council, Soul_Eater, Avatar_of_Chaos};
    public static final NpcEnum[] CRAWLER_LIST = new NpcEnum[]{Black_Widow, Giant_Venom_Lurker, Giant_Dread_Spider, Venom_Lurker, Dread_Spider};
    /**
     * The named helpers select a row with a one-based group index from 1 to 3. Black_Widow is in
     * every row, so flagging it as added removes it from all three groups.
     */
    public static final NpcEnum[][] NAMED_LIST = new NpcEnum[][]{{Knight_Theric, The_Raging_Fool, High_Priest_Haniel, Black_Widow},
    {Sir_Rafa, The_Shard, Princess_Shrilla, Black_Widow},
    {The_Beast, The_Guardian_of_Secrets, Asa_the_Silent, Black_Widow}};
    /**
     * A constant can sit in more than one tier. Summoner and Scavenger appear in minion tiers 1
     * and 3, and Master_Summoner in champion tiers 1 and 3.
     */
    public static final NpcEnum[] MINION_LIST_T1 = new NpcEnum[]{Green_Limon, Wicked_Servant, Corrupted_Servant, Scavenger, Summoner};
    public static final NpcEnum[] MINION_LIST_T2 = new NpcEnum[]{Blue_Limon, Armored_Skeleton, Dread_Spider, Dark_Priest, Battler};
    public static final NpcEnum[] MINION_LIST_T3 = new NpcEnum[]{Red_Limon, Venom_Lurker, Summoner, Necromant, Scavenger};
    public static final NpcEnum[] CHAMPION_LIST_T1 = new NpcEnum[]{Fallen, Veteran_Skeleton, Master_Summoner, Master_Necromant};
    public static final NpcEnum[] CHAMPION_LIST_T2 = new NpcEnum[]{Lich, Heretic, Great_Battler, Giant_Dread_Spider};
    public static final NpcEnum[] CHAMPION_LIST_T3 = new NpcEnum[]{Lost_Soul, Great_Scavenger, Giant_Venom_Lurker, Master_Summoner};
    public static final NpcEnum[] GUARD_LIST = new NpcEnum[]{Guard_of_Fort_Merals,
        Priest_of_Fort_Merals, Mage_of_Fort_Merals};
    public static final NpcEnum[] SWARM_LIST = new NpcEnum[]{Shadow, Ethereal_Shadow, Dark_Golem};
    public static final NpcEnum[] WORLD_OBJECT_LIST = new NpcEnum[]{Vault, Crystal, Flag};

    /**
     * Reads SWARM_LIST, whereas isSwarm checks the Swarm category. The two differ for Dark_Golem,
     * whose category is Named, so only actAsSwarm is true for it.
     */
    public boolean actAsSwarm() {
        return Arrays.asList(SWARM_LIST).contains(this);
    }

    public boolean isSwarm() {
        return typeEnum.equals(NpcTypeEnum.Swarm);
    }

    /**
     * The index is one-based, so 1 reads NAMED_LIST[0]. The method returns true as soon as one
     * member of that row is not flagged, and false once setAdded(true) has flagged all four.
     */
    public static boolean isNamedFree(final int index) {

        final NpcEnum[] nes = NAMED_LIST[index - 1];
        for (NpcEnum ne : nes) {
            if (!ne.isAdded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the unflagged members of the row and picks one with FastMath.nextRandomInt, whose
     * bounds are both inclusive; with two free members the bounds are 0 and 1. The list must not
     * be empty, so call isNamedFree first. This pick does not set the added flag itself.
     */
    public static NpcEnum getNextFreeNamed(final int index) {
        final ArrayList<NpcEnum> list = new ArrayList<>();
        for (NpcEnum ne : NAMED_LIST[index - 1]) {
            if (!ne.isAdded()) {
                list.add(ne);
            }
        }
        return list.get(FastMath.nextRandomInt(0, list.size() - 1));
    }

    /**
     * Both fire methods pass the object straight to the shared observable; fireFightStateNotify
     * only narrows the argument type to FightState.
     */
    public void fireEventNotify(final Object event) {
        observable.fire(event);
    }

    public void fireFightStateNotify(FightState state) {
        observable.fire(state);
    }

    public static NpcEnum getRandomGuard() {
        return getRandom(GUARD_LIST);
    }

    /**
     * Tiers 1 to 3 pick from the matching minion list. Any other value, including 0 or a negative,
     * falls back to tier 1.
     */
    public static NpcEnum getRandomMinion(int tier) {
        switch (tier) {
            case 1:
                return getRandom(MINION_LIST_T1);
            case 2:
                return getRandom(MINION_LIST_T2);
            case 3:
                return getRandom(MINION_LIST_T3);
        }
        return getRandom(MINION_LIST_T1);
    }

    public static NpcEnum getRandomBoss() {
        return getRandom(BOSS_LIST);
    }

    /**
     * Uses the same tier mapping and tier-1 fallback as getRandomMinion, but over the champion
     * lists.
     */
    public static NpcEnum getRandomChampion(int tier) {
        switch (tier) {
            case 1:
                return getRandom(CHAMPION_LIST_T1);
            case 2:
                return getRandom(CHAMPION_LIST_T2);
            case 3:
                return getRandom(CHAMPION_LIST_T3);
        }
        return getRandom(CHAMPION_LIST_T1);
    }

    /**
     * Ignores the added flags, unlike getNextFreeNamed, so it can return a named kind that is
     * already in play.
     */
    public static NpcEnum getRandomNamed(final int index) {
        return getRandom(NAMED_LIST[index - 1]);
    }

    /**
     * Picks among four Skeleton-race champions from a new array built on each call.
     */
    public static NpcEnum getRandomSkull() {
        return getRandom(new NpcEnum[]{Veteran_Skeleton, Master_Necromant, Heretic, Great_Battler});
    }

    /**
     * Makes an even pick: nextRandomInt(0, length - 1) includes both ends, so each entry of a
     * four-element array has a one-in-four chance.
     */
    private static NpcEnum getRandom(NpcEnum[] nes) {
        return nes[FastMath.nextRandomInt(0, nes.length - 1)];
    }

    public UniqueItemEnum[] getLootList() {
        return lootList;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public float getCapsuleHeightCoef() {
        return capsuleHeightCoef;
    }

    @Override
    public ObservableObject getObservable() {
        return observable;
    }

    /**
     * Replaces the observable for every user of this constant, because the constant is a single
     * shared instance.
     */
    public void setObservable(ObservableObject observable) {
        this.observable = observable;
    }

    public RaceEnum getRace() {
        return race;
    }

    public FactionEnum getFaction() {
        return faction;
    }

    public TemplateEnum getTemplate() {
        return template;
    }

    public String getModel() {
        return model;
    }

    public float getScale() {
        return scale;
    }

    public NpcTypeEnum getTypeEnum() {
        return typeEnum;
    }

    public float getLootRate() {
        return lootRate;
    }

    /**
     * Returns null for combat NPCs and for entries given a null interaction. Otherwise it returns
     * the single instance created at class initialization.
     */
    public Interaction_2 getIntertaction() {
        return intertaction;
    }

    /**
     * The field is fixed at false, so this returns false for every constant, including those of
     * Human race.
     */
    public boolean isHuman() {
        return human;
    }

    public float getRunSpeedCoef() {
        return runSpeedCoef;
    }

    public float getPowerCoef() {
        return powerCoef;
    }

    public float getLootCoef() {
        return lootCoef;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isAdded() {
        return added;
    }

    public float getRangeVolume() {
        return rangeVolume;
    }

    public DurationEnum getIAS() {
        return IAS;
    }

    /**
     * Per-category tuning table: each row sets loot, power, health, key drop, rank range, marker
     * colour and gold numbers. NpcEnum copies the loot rate, loot coefficient and power bonus from
     * it.
     */
    public static enum NpcTypeEnum {

        /**
         * The arguments are lootRate, lootCoef, powerBonus, minRankId, maxRankId, hpBonus,
         * keySerialId, keyDropRate, spotColor and goldCoef. For Champion that gives loot rate
         * 0.15, loot coefficient 0.5, power 1.4, ranks 1 to 3, hpBonus 5, key 1 with drop rate
         * 0.2, orange and gold 1.
         */
        Minion(0.05f, 0, 1f, 0, 2, 1, -1, -1, ColorRGBA.Yellow, 0),
        Champion(0.15f, .5f, 1.4f, 1, 3, 5, 1, .2f, ColorRGBA.Orange, 1),
        Named(1, 1.5f, 1.8f, 1, 4, 10, 2, .5f, ColorRGBA.Red, 2),
        Boss(1, 2.5f, 2.2f, 2, 4, 20, 2, 1f, ColorRGBA.Cyan, 3),
        Crystal(0, 0, .5f, 0, 0, 1, -1, -1, ColorRGBA.Red, -1),

        /**
         * Rows without arguments use the default constructor below.
         */
        Merchant,
        QuestGiver,

        Guard,
        Swarm(0, 0, 1f, 0, 0, 1, -1, -1, ColorRGBA.White, -1),
        VaultKeeper,

        Priest,

        TeleporterMaster,
        BlackMarket,
        Flag(0, 0, 1f, 0, 0, 10, -1, -1, ColorRGBA.Black, -1),
        Arcanist,
        FrozenCage(0, 0, 1f, 0, 0, 2.5f, -1, -1, ColorRGBA.Black, -1),
        Member_Of_Council(0, 0, 1.4f, 0, 0, 6, -1, -1, ColorRGBA.Black, 1),
        Corrupted_Crystal(0, 0, 1f, 0, 0, 15, -1, -1, ColorRGBA.Black, -1),
        /**
         * Witches repeats Named's numbers except goldCoef, which is 1 instead of 2.
         */
        Witches(1, 1.5f, 1.8f, 1, 4, 10, 2, .5f, ColorRGBA.Red, 1);

        private final float lootRate;
        private final float lootCoef;
        private final float powerBonus;
        private final float hpBonus;
        /**
         * Stored as a byte, so -1 stays -1 and getKeySerialId widens it back with its sign. Values
         * outside -128 to 127 would wrap around.
         */
        private final byte keySerialId;
        private final float keyDropRate;
        private ColorRGBA spotColor;
        private final int minRankId;
        private final int maxRankId;
        private final float goldCoef;

        /**
         * Defaults for service and other non-combat categories: no loot or gold, power and health
         * of 1, no key (-1 with rate 0), a green marker, and the full rank span from WHITE to
         * CHAOS_BLUE by ordinal.
         */
        private NpcTypeEnum() {
            lootRate = 0;
            lootCoef = 0;
            powerBonus = 1;
            hpBonus = 1;
            keySerialId = -1;
            keyDropRate = 0;
            spotColor = ColorRGBA.Green;
            minRankId = RankEnum.WHITE.ordinal();
            maxRankId = RankEnum.CHAOS_BLUE.ordinal();
            goldCoef = 0;
        }

        private NpcTypeEnum(float lootRate, float lootCoef, float powerBonus, int minRankId, int maxRankId,
                            float hpBonus, int keySerialId, float keyDropRate,
                            ColorRGBA spotColor, float goldCoef) {
            this.lootRate = lootRate;
            this.lootCoef = lootCoef;
            this.powerBonus = powerBonus;
            this.hpBonus = hpBonus;
            this.keySerialId = (byte) keySerialId;
            this.keyDropRate = keyDropRate;
            this.spotColor = spotColor;
            this.minRankId = minRankId;
            this.maxRankId = maxRankId;
            this.goldCoef = goldCoef;
        }

        public float getGoldCoef() {
            return goldCoef;
        }

        public int getMinRankId() {
            return minRankId;
        }

        public int getMaxRankId() {
            return maxRankId;
        }

        public float getLootRate() {
            return lootRate;
        }

        public float getPowerBonus() {
            return powerBonus;
        }

        public float getLootCoef() {
            return lootCoef;
        }

        public float getHpBonus() {
            return hpBonus;
        }

        public int getKeySerialId() {
            return keySerialId;
        }

        public float getKeyDropRate() {
            return keyDropRate;
        }

        public ColorRGBA getSpotColor() {
            return spotColor;
        }
    }
}
