/*
 * Holds the game state and rules that concrete game managers share. The effect instances declared
 * here are built at class load, and the constructor indexes them by definition name into
 * skillEffectList and sorts them into top, center and ground display lists. Maps flow from the
 * dungeon builder's plan through loadPlan and loadMap into gameMapList, and createInstance turns
 * them into town and dungeon scene nodes kept in instanceList. Characters live in eventManager's
 * object list, which every lookup and filter scans, and most checks and tier maths read the static
 * mod, so loadMod must run before them. stop enqueues a teardown that ends scheduled tasks,
 * empties registries, detaches scene and physics content and resets id counters.
 */
package Manager;

import CustomListener.AbstractListenerEvent;
import CustomListener.CustomStateEvent;

import Effect.AbstractEffect;
import Effect.AttackEffect;
import Effect.BuffEffect;
import Effect.BumpEffect;
import Effect.CharmEffect;
import Effect.CommonEffect;
import Effect.CustomTimer2;
import Effect.CustomTimerTask;
import Effect.DefenseEffect;
import Effect.EvanescenceEffect;
import Effect.FrozenShieldEffect;
import Effect.GrappleEffect;
import Effect.HealEffect;
import Effect.IceEffect;
import Effect.MarkEffect;
import Effect.MarkOfAelienEffect;
import Effect.MarkOfBromharEffect;
import Effect.MarkOfChaosEffect;
import Effect.MarkOfNerhacteEffect;
import Effect.MarkOfStabiaEffect;
import Effect.MarkOfYshanteEffect;
import Effect.MedalEffect;
import Effect.MezEffect;
import Effect.MuteEffect;
import Effect.PurgeEffect;
import Effect.ReverseSkillEffect;
import Effect.StunEffect;
import Effect.TauntEffect;

import Entity.AbstractGameWorldObject;
import Entity.Entity_2;
import Entity.GameCharacter;
import Entity.Player;

import Enum.AmbientEnum;
import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;
import Enum.FactionEnum;
import Enum.InteractionEnum;
import Enum.MapEnum;
import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.PowerEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;
import Enum.SlotEnum;

import FX.InteractionFX;

import Logger.LoggerManager;

import Main.Storage;

import Map.DungeonBuilder;
import Map.GameMap;
import Map.GameMapModule;
import Map.MapMatrix;
import Map.MapNodeGraph;
import Map.Path;
import Map.SpotNode;

import Mod.AbstractMod;
import Mod.ClassicMod;
import Mod.DefenseMod;
import Mod.PvpMod;

import Requests.ActionRequest;

import Skill.AbstractSkill;
import Skill.AdvancedSkillManager;
import Skill.MapTag;

import Tools.Tools_2;

import Trigger.InstanceObject;
import Trigger.PowerUp;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetManager;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.light.Light;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Quad;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Level;

/**
 * Abstract: subclasses implement the lifecycle hooks declared abstract below. Every static field
 * is shared by all instances of every subclass.
 */
public abstract class GameManager extends AbstractManager {
    
    /**
     * Chosen by loadMod from GAME_MODE. createInstance, loadPlan, checkApplyCondition,
     * fireEventGeneratedAction, getInstanceTierFromY and stop all dereference it, so loadMod must
     * have run first.
     */
    public static AbstractMod mod;
    public static boolean withOutMob=false;
    public static boolean specialMobOnly=false;
    public static boolean bossOnly=false; 
    /**
     * Attached to the GUI node in the constructor. stop detaches its children but leaves the node
     * itself attached.
     */
    public Node hudNode = new Node("hudNode");  
    public static final String GAME_VERSION="v3.2";
    public static final int NB_THREAD = 2;
    public BitmapText threadCount;
    /**
     * Static, so one executor serves every instance. stop removes the sync and update tasks, shuts
     * it down and nulls it, and setExecutor replaces it.
     */
    public static ScheduledThreadPoolExecutor executor;
    
    /**
     * The separator comes from the running platform, so the paths below use the native separator.
     */
    public static final String GOOD_SLASH = (System.getProperty("file.separator"));
    public static final String CFG_PATH=(GOOD_SLASH + "ChaosKeyBindings.cfg");
    public static final String RELATIVE_PATH=(System.getProperty("user.dir"));
    /**
     * Resolves to the process working directory followed by the key-binding file name. It is
     * computed once at class load, so later changes to user.dir are not seen.
     */
    public static final String CFG_FULLPATH=(RELATIVE_PATH + CFG_PATH);
    public static final String EMITTER_PATH=(RELATIVE_PATH + GOOD_SLASH + "Ressources" + GOOD_SLASH + "Emitters" + GOOD_SLASH);
    
    /**
     * Display options read and written only through the getters and setters at the end of the
     * class.
     */
    private boolean useFullscreen = false;
    private boolean useFog = true;
    private boolean useSsao = false;
    private boolean useDof = true;
    private boolean usePssm = true;
    private boolean useDynlight = true;
    private boolean useLowQuality = false;
    
    /**
     * Volume levels that start at 0.15 and are exposed through getters and setters.
     */
    private float IgMusicPower=0.15f;
    private float OffMusicPower=0.15f;
    private float ambientPower=0.15f;
    private float fxPower=0.15f;
    
    /**
     * Source of the MapMatrix that loadPlan walks to create the dungeon maps.
     */
    public DungeonBuilder builder=new DungeonBuilder();
    /**
     * Cached from the application in the constructor, so it always refers to the scene root of the
     * app passed in.
     */
    public final Node rootNode;
    /**
     * loadPlan lowers every dungeon map by this amount below the town, and getInstanceTierFromY
     * adds it back to recover the tier from a height.
     */
    public static final int ZoffSetFromTown=1000;
    /**
     * Fixed rotations about the Y axis by pi, pi/2, 3pi/2 and pi/4 radians, that is 180, 90, 270
     * and 45 degrees.
     */
    public static final Quaternion YAW180 =new Quaternion().fromAngleAxis((float)Math.PI,            new Vector3f(0,1,0));
    public static final Quaternion YAW090 =new Quaternion().fromAngleAxis((float)Math.PI/2,          new Vector3f(0,1,0));
    public static final Quaternion YAW270 =new Quaternion().fromAngleAxis((float) 3*FastMath.PI/2,   new Vector3f(0,1,0));
    public static final Quaternion YAW045 =new Quaternion().fromAngleAxis((float) FastMath.PI/4,     new Vector3f(0,1,0));
    /**
     * createInstance logs this manager's teleporter list once the instances are built.
     */
    public final TeleporterManager teleporterManager=new TeleporterManager();
    public static final TeamManager  teamManager  =new TeamManager();
    
    /**
     * Registry of every game character keyed by id. bindToGame adds to it, remove takes from it,
     * and each lookup and filter below iterates its object list.
     */
    public final EventManager<Integer, ObjectStateEnum , GameCharacter> eventManager = new EventManager<Integer, ObjectStateEnum , GameCharacter>("GameCharacterListener");
    protected AdvancedSkillManager asm;
    
    /**
     * Power-ups keyed by id. The map is concurrent so other threads may update it, and stop
     * removes each power-up's physics control before detaching it.
     */
    public final ConcurrentHashMap<Integer,PowerUp> dynamicObjectManager=new ConcurrentHashMap<>();
    /**
     * Maps keyed by GameMap id. addMap replaces any earlier map with the same id, and the town map
     * takes id 1000 in createInstance.
     */
    public final HashMap<Integer,GameMap> gameMapList=new HashMap<>();
    /**
     * Instances keyed by their scene node name. createInstance fills it with THE_TOWN and, unless
     * only the town is wanted, THE_DUNGEON.
     */
    public final HashMap<String,InstanceObject> instanceList=new HashMap<>();
    public static final String THE_TOWN="TOWN";
    public static final String THE_DUNGEON="DUNGEON";
    public static int nbMob=0;
    public static int nbSpot=0;
    
    protected ArrayList<Integer> addedNamedMapId=new ArrayList<>();
    
    public final long SERVER_SYNC=100;
    public final long CLIENT_SYNC=100;
    public static final float PHYSIC_TPF=0.080f;
    
    public static String GAME_SERIAL;
    public static CustomTimer2 globalCDTimer=new CustomTimer2();
    public static final int XPGAIN_RANGE=100;
    /**
     * Tasks scheduled on the executor. stop removes both from it before shutting it down and then
     * nulls them.
     */
    public Runnable syncTask;
    public Runnable updateTask;
    
    /**
     * Difficulty codes 1 to 3 and game-mode codes 0 to 2 are separate sets. GAME_NORMAL and
     * GAME_PVP share the value 1, so they must not be compared with each other.
     */
    public static final int GAME_NORMAL=1;
    public static final int GAME_HARD=2;
    public static final int GAME_HELL=3;
    public static final int GAME_PVE=0;
    public static final int GAME_PVP=1;
    public static final int GAME_DEF=2;
    
    //expected stat
    public static boolean GAME_SHAREDATA=false;
    public static boolean GAME_HARDCORE=false;
    /**
     * Read by loadMod's switch. A value outside 0 to 2 matches no case and leaves mod as it was.
     */
    public static int GAME_MODE=GAME_PVE;
    /**
     * Enters the power maths as GAME_DIFFICULTY-1, so normal adds nothing, hard adds one step and
     * hell adds two.
     */
    public static int GAME_DIFFICULTY=GAME_NORMAL;
    public static int GAME_MAX_LVL=30;
    public static float HP_BONUS_PER_PLAYER=0.4f;
    public static float HP_BASE_COEF=1f;
    public static float POWER_BONUS_PER_PLAYER=0.2f;
    public static float POWER_BASE_COEF=1f;
    public static float GOLD_DEATH_PENALITY=0.05f;
    public static final float maxNbStatPerItem=5.0f;
    public static final float nbEditableStat=7.0f;
    public static final float nbSpecialEditableStat=9.0f;
    public static final float orangeSpecialStateRate=0.3f;
    
    public static final float LOOTCOEF_MAINSTAT=0.2f;
    public static final float LOOTCOEF_QUEST_BONUS=2.0f;
    public static final float LOOTCOEF_CHEST_BONUS_PER_TYPE=1.0f;
    public static final float LOOTCOEF_UNIQUEITEM=0.1f;
    
    public static final double GAME_MODIFIER_DROPRATE=0.16000000f;
    
    // Player Leveling 
    public static final float CALIB_maxLvl=     100.0f;
    public static final float CALIB_maxPPPStat= maxNbStatPerItem;    
    public static final float CALIB_statCap=    500.0f;
    /**
     * Per-item stat cap multiplied by the number of equipment slots. With the cap of 5 and, say,
     * 10 slots, this gives 50.
     */
    public static final float CALIB_maxPPPS=    CALIB_maxPPPStat*SlotEnum.getNbSlot();
    public static final float CALIB_statCapPerStuff=2500.0f;
    
    public static final float CALIB_PowerOverCap=2.0f;
    public static final float CALIB_PowerMiddleCap=1.0f;
    public static final float CALIB_PowerMiddleAtt=1.35f;
    public static final float CALIB_PowerMiddleAttPerLevel=0.50f;
    public static final float CALIB_QAOffSet=25;
    /**
     * 30 times CALIB_QAOffSet, which is 750. getCoefQAFromChar adds it to a human's level term to
     * form the human defence reference.
     */
    public static final float CALIB_QAOffSet_CONST=30*CALIB_QAOffSet;
    public static final float CALIB_QDefOffSet=25;
    /**
     * Built from CALIB_QAOffSet rather than CALIB_QDefOffSet, so it follows the attack offset. It
     * equals 750 while both offsets are 25.
     */
    public static final float CALIB_QDefOffSet_CONST=30*CALIB_QAOffSet;
    /**
     * Mob offsets per level. getSkillPowerFromChar multiplies CALIB_QDefOffSet_MOB by the caster's
     * level to form its defence reference.
     */
    public static final float CALIB_QAOffSet_MOB=12;
    public static final float CALIB_QDefOffSet_MOB=12;
    /**
     * Base of getInstanceQAQDefConst, before the difficulty and tier terms are added.
     */
    public static final float CALIB_INSTANCE_QAQDEF=60;
 
    //equipement stat
    public static final float CALIB_compoStuffBonus=0.3f;
    public static final float CALIB_compoLanneTiaBonus=0.2f;
    public static final float CALIB_compoWeaponBonus=0.5f;
    public static final float CALIB_criticBonus=0.5f;
    public static final float CALIB_lvlDiffCoef=0.05f;
    
    //afflictions & ressistance
    public static final float CALIB_compoAfBonus=0.5f;
    public static final float CALIB_compoResBonus=0.5f;
    public static final float CALIB_maxAF=40.0f;
    public static final float CALIB_maxRES=40.0f;
    
    
    /**
     * Keyed by each effect's definition name and filled by registerEffect. Effects that report the
     * same definition share one key, so the later registration replaces the earlier one.
     */
    public static HashMap<String,AbstractEffect> skillEffectList=new HashMap<>();
    /**
     * Each row of the int[][] tables below pairs an ObjectStateEnum ordinal with a SkillStateEnum
     * ordinal. Because ordinals are stored, reordering either enum changes which constants these
     * rows name.
     */
    public static BuffEffect weaknessEffect  = new BuffEffect(EffectDefinitionEnum.WEAKNESS,SkillStateEnum.Attribute,ObjectStateEnum.POWERCOEF);
    public static BuffEffect ragingClawsEffect= new BuffEffect(EffectDefinitionEnum.RAGINGCLAWS,new int[][]{{ObjectStateEnum.REGENHP.ordinal(),SkillStateEnum.Vigor.ordinal()}});
    public static BuffEffect poisonEffect= new BuffEffect(EffectDefinitionEnum.POISON,new int[][]{{ObjectStateEnum.REGENHP.ordinal(),SkillStateEnum.Vigor.ordinal()}});
    public static BuffEffect energyBurnEffect= new BuffEffect(EffectDefinitionEnum.ENERGYBURN,new int[][]{{ObjectStateEnum.REGENMP.ordinal(),SkillStateEnum.Fervour.ordinal()}});

    public static BuffEffect chaosEnergyEffect=new BuffEffect(EffectDefinitionEnum.CHAOSENERGY,
                                                                    new int[][]{{ObjectStateEnum.CELERITY.ordinal(),SkillStateEnum.Celerity.ordinal()},
                                                                                {ObjectStateEnum.RUNSPEED.ordinal(),SkillStateEnum.Speed.ordinal()}});
    public static BuffEffect enrageEffect=new BuffEffect(EffectDefinitionEnum.ENRAGE,
                                                                   new int[][]{{ObjectStateEnum.CELERITY.ordinal(),SkillStateEnum.Celerity.ordinal()},
                                                                               {ObjectStateEnum.RUNSPEED.ordinal(),SkillStateEnum.Speed.ordinal()}});
    /**
     * Effect that reflects part of the incoming skill power as a ChaosRevenge event while the
     * owner holds it.
     */
    public static ReverseSkillEffect aegisOfBonesEffect=new ReverseSkillEffect(EffectDefinitionEnum.AEGISOFBONES.name()+"_BUFF",EffectDefinitionEnum.AEGISOFBONES,
                                                                              EffectDefinitionEnum.AEGISOFBONES.getDuration().getPower(),null,InteractionEnum.I_DMG,
                                                                              (int[][])null,-1,"ChaosRevenge",false,false,true){
        @Override
        public void consummeIteration(GameCharacter character, HashMap<String, Integer> params) {
            // Runs only where isClient is false. The reflected amount is ceil(skillPower * Mirror
            // / 100), using the caster's AegisOfBones Mirror value; skillPower 37 with Mirror 25
            // gives ceil(9.25) = 10.
            if (!GameManager.isClient) {
                int skillPower=0;
                float coef=caster.getSkillModifierValue("AegisOfBones", SkillStateEnum.Mirror)/100f;
                if (params != null) {
                    if (params.get(GameManager.PARAM_SKILLPOWER)!=null) skillPower=params.get(GameManager.PARAM_SKILLPOWER);
                    // Missing params, an absent skill power or a power of zero or less leaves
                    // params untouched and fires nothing.
                    if (skillPower>0){
                      int dmg = (int) Math.ceil(skillPower*coef);
                      // Writes the amount into the caller's own params map under PARAM_ABS, so the
                      // caller sees it after this call returns.
                      params.put(GameManager.PARAM_ABS, dmg); 
                      CustomStateEvent<Integer> event=new CustomStateEvent<Integer>();
                      // The event carries params' id, the ChaosRevenge ordinal, the PARAM_TARGET
                      // entry and the amount, under the same FIRE_SKILL_INFO name as the other
                      // skill-trigger events here.
                      event.set(this,params.get("id"), SkillEnum.ChaosRevenge.ordinal(),
                                params.get(GameManager.PARAM_TARGET), dmg);
                      event.setName("FIRE_SKILL_INFO");
                      fireEvent(event);
                    } 
                }
            }
        }
    };
    
    /**
     * Grants immunity for the definition's duration. apply and fadeAction run the base behaviour
     * first and then toggle the owner's immune flag.
     */
    public static BuffEffect cloakOfDarknessEffect=new BuffEffect(null,EffectDefinitionEnum.CLOAKOFDARKNESS.name()+"_BUFF",
                                                                       EffectDefinitionEnum.CLOAKOFDARKNESS.getDuration().getPower(),
                                                                       EffectDefinitionEnum.CLOAKOFDARKNESS,
                                                                       PowerEnum.NONE.getPower(),null,null,(int[][])null,-1,
                                                                       "CloakOfDarkness_FX",false){
          @Override
          public boolean apply() {
             // apply reports true whatever the base apply returned.
             super.apply();
             owner.setImmune(true);
             return true;
          }
        
          @Override
          public void fadeAction() {
             super.fadeAction();
             owner.setImmune(false);
          }
    };
    
    /**
     * Plain buff that scales DEFCOEF by a flat attribute value and POWERCOEF by a percentage, with
     * no extra behaviour on fade.
     */
    public static BuffEffect lesserVeilEffect=new BuffEffect(null,EffectDefinitionEnum.LESSER_VEIL.name()+"_BUFF",
                                                                       EffectDefinitionEnum.LESSER_VEIL.getDuration().getPower(),
                                                                       EffectDefinitionEnum.LESSER_VEIL,
                                                                       PowerEnum.NONE.getPower(),null,null,
                                                                       new int[][]{{ObjectStateEnum.DEFCOEF.ordinal(),SkillStateEnum.Attribute.ordinal()},
                                                                                  {ObjectStateEnum.POWERCOEF.ordinal(),SkillStateEnum.AttributePercent.ordinal()}},
                                                                       -1,null,false);
    /**
     * Same stat rows as lesserVeilEffect. When it fades, the server fires a LesserVeil skill event
     * for the owner, so the lesser veil follows the greater one.
     */
    public static BuffEffect greaterVeilEffect=new BuffEffect(null,EffectDefinitionEnum.GREATER_VEIL.name()+"_BUFF",
                                                                   EffectDefinitionEnum.GREATER_VEIL.getDuration().getPower(),
                                                                   EffectDefinitionEnum.GREATER_VEIL,
                                                                   PowerEnum.NONE.getPower(),null,null,
                                                                   new int[][]{{ObjectStateEnum.DEFCOEF.ordinal(),SkillStateEnum.Attribute.ordinal()},
                                                                                  {ObjectStateEnum.POWERCOEF.ordinal(),SkillStateEnum.AttributePercent.ordinal()}},
                                                                   -1,null,false){
              @Override
              public void fadeAction() {
                super.fadeAction();
                // Only a non-client fires the follow-up event. Info1 carries the caster id so the
                // follow-up is credited to the original caster.
                if (!GameManager.isClient) {
                  CustomStateEvent<Integer> event=new CustomStateEvent<Integer>();
                  event.set(this,owner.getId(), SkillEnum.LesserVeil.ordinal(),null,null);
                  event.setInfo1(caster.getId());
                  event.setName("FIRE_SKILL_INFO");
                  // set oldInfo is target id
                  // set newInfo as skillID
                  fireEvent(event);
                }
              }  
    };
    
    
    /**
     * Takes the owner out of play: it cannot be selected, takes no damage, its AI goes passive and
     * its aggro is wiped. Neither override calls the base class.
     */
    public static CommonEffect andleigVeilEffect=new CommonEffect(EffectDefinitionEnum.ANDLEIG_VEIL){
      
         @Override
         public boolean apply(){
            // checkApplyCondition rejects targets that are not selectable, so while this is active
            // no skill check can pass against the owner. The owner must have an AI control and an
            // aggro manager.
            owner.setSelectable(false);
            owner.setImmune(true);
            owner.getAiControl().setPassiveMode(true);
            owner.getAggroManager().reset();
            return true;
         }
        
        // Restores selectability, immunity and AI mode. The aggro wiped in apply stays empty.
        @Override
        public void fadeAction() {
            owner.setSelectable(true);
            owner.setImmune(false);
            owner.getAiControl().setPassiveMode(false);
        }
    
    };
    
    
    //Buff passif 
    public static BuffEffect auraBloodLustEffect=new BuffEffect(EffectDefinitionEnum.AURA,
                                                                        new int[][]{{ObjectStateEnum.CELERITY.ordinal(),SkillStateEnum.Celerity.ordinal()},
                                                                                    {ObjectStateEnum.POWERCOEF.ordinal(),SkillStateEnum.Power.ordinal()}});
    /**
     * Aura buffs all share the AURA definition and are not registered by the constructor.
     */
    public static BuffEffect auraHealthEffect=new BuffEffect(EffectDefinitionEnum.AURA,
                                                                     new int[][]{{ObjectStateEnum.DEFCOEF.ordinal(),SkillStateEnum.Power.ordinal()},
                                                                                 {ObjectStateEnum.REGENHP.ordinal(),SkillStateEnum.Vigor.ordinal()}});
    public static BuffEffect auraPowerFullEffect=new BuffEffect(EffectDefinitionEnum.AURA,
                                                                 new int[][]{{ObjectStateEnum.CRITICS.ordinal(),SkillStateEnum.Mastery.ordinal()},
                                                                             {ObjectStateEnum.POWERCOEF.ordinal(),SkillStateEnum.Power.ordinal()}});
    public static BuffEffect auraSpeedinessEffect=new BuffEffect(EffectDefinitionEnum.AURA,
                                                                 new int[][]{{ObjectStateEnum.RUNSPEED.ordinal(),SkillStateEnum.Speed.ordinal()},
                                                                             {ObjectStateEnum.CELERITY.ordinal(), SkillStateEnum.Celerity.ordinal()}});
    public static BuffEffect auraCrueltyEffect=new BuffEffect(EffectDefinitionEnum.AURA,
                                                              new int[][]{{ObjectStateEnum.CRITICS.ordinal(),SkillStateEnum.Mastery.ordinal()},
                                                                          {ObjectStateEnum.CRITDMG.ordinal(),SkillStateEnum.Ruthless.ordinal()}});
    
    public static BuffEffect auraFanaticEffect=new BuffEffect(EffectDefinitionEnum.AURA,
                                                              new int[][]{{ObjectStateEnum.REGENHP.ordinal(),SkillStateEnum.Vigor.ordinal()},
                                                                          {ObjectStateEnum.DEFENSE.ordinal(),SkillStateEnum.Defense.ordinal()}});
            
    
    /**
     * Singletons shared by every character and every manager, because the fields are static.
     */
    public static AttackEffect attackEffect             = new AttackEffect();
    public static GrappleEffect grappleEffect           = new GrappleEffect();
    public static CharmEffect charmEffect               = new CharmEffect();
    public static BumpEffect bumpEffect                 = new BumpEffect();
    public static DefenseEffect defenseEffect           = new DefenseEffect();
    public static HealEffect healEffect                 = new HealEffect();
    public static HealEffect healingWaveEffect                 = new HealEffect(EffectDefinitionEnum.HEALINGWAVE);
    public static BuffEffect regenHpEffect              = new BuffEffect(EffectDefinitionEnum.RESTORATION,ObjectStateEnum.REGENHP);
    public static BuffEffect regenMpEffect              = new BuffEffect(EffectDefinitionEnum.RENEW,ObjectStateEnum.REGENMP);
    public static FrozenShieldEffect frozenShieldEffect = new FrozenShieldEffect();
    
    /**
     * Three purge variants that differ only in the definition passed in: CC only, negative only,
     * or all.
     */
    public static PurgeEffect purgeCcEffect=new PurgeEffect(EffectDefinitionEnum.PURGE_CC);
    public static PurgeEffect purgeNegativeEffect=new PurgeEffect(EffectDefinitionEnum.PURGE_NEGATIVE);
    public static PurgeEffect purgeEffect=new PurgeEffect(EffectDefinitionEnum.PURGE_ALL);
    public static TauntEffect tauntEffect=new TauntEffect();
    
    public static IceEffect iceEffect= new IceEffect();
    public static StunEffect stunEffect= new StunEffect();
    public static MezEffect  mezEffect= new MezEffect();
    /**
     * A mez effect with its own definition, registered separately from mezEffect.
     */
    public static MezEffect  trapOfLightEffect= new MezEffect(EffectDefinitionEnum.TRAPOFLIGHT);
    
    public static MuteEffect muteEffect= new MuteEffect();
    /**
     * Single-stat debuffs: slow acts on CELERITY, snare on RUNSPEED.
     */
    public static BuffEffect slowEffect= new BuffEffect(EffectDefinitionEnum.SLOW,ObjectStateEnum.CELERITY);
    public static BuffEffect snareEffect= new BuffEffect(EffectDefinitionEnum.SNARE,ObjectStateEnum.RUNSPEED);
     
    public static MedalEffect medalEffect=new MedalEffect();
    /**
     * Book buffs that scale a main attribute by a percentage.
     */
    public static BuffEffect spiritEffect=new BuffEffect(EffectDefinitionEnum.BUFFBOOK,SkillStateEnum.AttributePercent,ObjectStateEnum.SPIRIT);
    public static BuffEffect intelligenceEffect=new BuffEffect(EffectDefinitionEnum.BUFFBOOK,SkillStateEnum.AttributePercent,ObjectStateEnum.INTELLIGENCE);
    public static BuffEffect dexterityEffect=new BuffEffect(EffectDefinitionEnum.BUFFBOOK,SkillStateEnum.AttributePercent,ObjectStateEnum.DEXTERITY);
    public static BuffEffect willEffect=new BuffEffect(EffectDefinitionEnum.BUFFBOOK,SkillStateEnum.AttributePercent,ObjectStateEnum.WILL);
    public static BuffEffect strengthEffect=new BuffEffect(EffectDefinitionEnum.BUFFBOOK,SkillStateEnum.AttributePercent,ObjectStateEnum.STRENGTH);
    
    /**
     * Book buffs that add a flat attribute value to a secondary stat.
     */
    public static BuffEffect celerityEffect=new BuffEffect(EffectDefinitionEnum.BUFFBOOK,SkillStateEnum.Attribute,ObjectStateEnum.CELERITY);
    public static BuffEffect criticEffect=new BuffEffect(EffectDefinitionEnum.BUFFBOOK,SkillStateEnum.Attribute,ObjectStateEnum.CRITICS);
    public static BuffEffect speedEffect=new BuffEffect(EffectDefinitionEnum.BUFFBOOK,SkillStateEnum.Attribute,ObjectStateEnum.RUNSPEED);
    public static BuffEffect mpEffect=new BuffEffect(EffectDefinitionEnum.BUFFBOOK,SkillStateEnum.Attribute,ObjectStateEnum.REGENMP);
    public static BuffEffect hpEffect=new BuffEffect(EffectDefinitionEnum.BUFFBOOK,SkillStateEnum.Attribute,ObjectStateEnum.REGENHP);
    
    /**
     * Elixir buffs. Each pairs three stats with the skill state that sets its size.
     */
    public static BuffEffect adrenalineEffect=new BuffEffect(EffectDefinitionEnum.ELIXIR,
                                                                 new int[][]{{ObjectStateEnum.REGENMP.ordinal(),SkillStateEnum.Fervour.ordinal()},
                                                                             {ObjectStateEnum.CELERITY.ordinal(), SkillStateEnum.Celerity.ordinal()},
                                                                             {ObjectStateEnum.RUNSPEED.ordinal(),SkillStateEnum.Speed.ordinal()}});
    public static BuffEffect unstoppableEffect=new BuffEffect(EffectDefinitionEnum.ELIXIR,
                                                                 new int [][]{{ObjectStateEnum.DEFENSE.ordinal(),SkillStateEnum.Defense.ordinal()},
                                                                              {ObjectStateEnum.DEFCOEF.ordinal(),SkillStateEnum.Power.ordinal()},
                                                                              {ObjectStateEnum.MAXHP.ordinal(), SkillStateEnum.Attribute.ordinal()}});
    public static BuffEffect berserkerEffect=new BuffEffect(EffectDefinitionEnum.ELIXIR,
                                                                new int[][]{{ObjectStateEnum.CELERITY.ordinal(),SkillStateEnum.Celerity.ordinal()},
                                                                            {ObjectStateEnum.MAXHP.ordinal(), SkillStateEnum.Attribute.ordinal()},
                                                                            {ObjectStateEnum.POWERCOEF.ordinal(), SkillStateEnum.Power.ordinal()}});
    public static BuffEffect dreadfullEffect=new BuffEffect(EffectDefinitionEnum.ELIXIR,
                                                                new int[][]{{ObjectStateEnum.CRITDMG.ordinal(),SkillStateEnum.Power.ordinal()},
                                                                            {ObjectStateEnum.DEXTERITY.ordinal(), SkillStateEnum.Purity.ordinal()},
                                                                            {ObjectStateEnum.CRITICS.ordinal(),SkillStateEnum.Mastery.ordinal()}});
    public static BuffEffect thiefEffect=new BuffEffect(EffectDefinitionEnum.ELIXIR,
                                                           new int[][]{{ObjectStateEnum.FORTUNE.ordinal(),SkillStateEnum.Attribute.ordinal()},
                                                                       {ObjectStateEnum.DEFENSE.ordinal(), SkillStateEnum.Defense.ordinal()},
                                                                       {ObjectStateEnum.RUNSPEED.ordinal(), SkillStateEnum.Speed.ordinal()}});
    
    /**
     * Single-stat effect on DEFCOEF, shown in the top display list.
     */
    public static BuffEffect destructionEffect=new BuffEffect(EffectDefinitionEnum.DESTRUCTION,
                                                                  ObjectStateEnum.DEFCOEF);
     
    /**
     * Raises WILL by the IronWill state and REGENMP by the Fervour state.
     */
    public static BuffEffect IronWillEffect=new BuffEffect(EffectDefinitionEnum.IRONWILL,
                                                                new int[][]{{ObjectStateEnum.WILL.ordinal(),SkillStateEnum.IronWill.ordinal()},
                                                                          {ObjectStateEnum.REGENMP.ordinal(),SkillStateEnum.Fervour.ordinal()}});
     
    /**
     * Damage-absorbing shield. The constructor's 50 is only a start value, because apply sets the
     * cap from the caster.
     */
    public static BuffEffect protectionEffect=new BuffEffect(null,EffectDefinitionEnum.PROTECTION.name()+"_BUFF",
                                                                       EffectDefinitionEnum.PROTECTION.getDuration().getPower(),
                                                                       EffectDefinitionEnum.PROTECTION,
                                                                       0f,null,InteractionEnum.I_DMG,(int[][])null,50,
                                                                       EffectDefinitionEnum.PROTECTION.getEffectMaterial(),false){
        @Override
        public boolean apply() {
           super.apply();
           // Cap = caster max HP * the caster's TakeCover Protection value / 100. A caster with
           // 1200 max HP and a value of 15 absorbs up to 180 damage.
           MAX_ITERATION=(int)(caster.getMaxHp() * caster.getSkillManager().getValue(caster.getSkillByName("TakeCover"), SkillStateEnum.Protection) / 100f);
           return true;
        }
    
        // Appends a description to the base text, adding the absorb cap only when a caster is set.
        @Override
        public String printMe(Object... additionalText) {
    	   String superText=super.printMe(additionalText);
    	   String text=superText+System.getProperty("line.separator");
    	   text+="You are protected by a magical shield.";
    	   if (caster!=null) text+=System.getProperty("line.separator")+"Absorbs a maximum of "+MAX_ITERATION+" damages before fading out.";
    	   return text; 
        }
     };
    
    /**
     * Buff that raises DEFENSE and REGENHP, linked to the NerhacteGift skill name.
     */
    public static ReverseSkillEffect prescienceEffect=new ReverseSkillEffect(EffectDefinitionEnum.PRESCIENCE.name()+"_BUFF",EffectDefinitionEnum.PRESCIENCE,
                                                                              PowerEnum.NONE.getPower(),null,InteractionEnum.I_DEFENSE,
                                                                              new int[][]{{ObjectStateEnum.DEFENSE.ordinal(),SkillStateEnum.Defense.ordinal()},
                                                                                         {ObjectStateEnum.REGENHP.ordinal(),SkillStateEnum.Vigor.ordinal()}},-1,"NerhacteGift",false,false,false);
    
    /**
     * Immunity for a fixed MEDIUM_2k5 duration rather than the definition's own. When it fades,
     * the server fires a Protection skill event, which can lead to protectionEffect, whose cap
     * reads the caster's TakeCover skill.
     */
    public static BuffEffect takeCoverEffect=new BuffEffect(null,EffectDefinitionEnum.TAKECOVER.name()+"_BUFF",
                                                                       DurationEnum.MEDIUM_2k5.getPower(),
                                                                       EffectDefinitionEnum.TAKECOVER,
                                                                       PowerEnum.NONE.getPower(),
                                                                       null,null,(int[][])null,-1,
                                                                       "TakeCover_FX",false){
         @Override
         public boolean apply() {
            super.apply();
            owner.setImmune(true);
            return true;
         }
        
         @Override
         public void fadeAction() {
            super.fadeAction();
            owner.setImmune(false);
             // Only a non-client fires the event. It names the owner as target and sets info1 to
             // the caster id.
             if (!GameManager.isClient) {
               CustomStateEvent<Integer> event=new CustomStateEvent<Integer>();
               event.set(this,owner.getId(), SkillEnum.Protection.ordinal(),null,null);
               event.setInfo1(caster.getId());
               event.setName("FIRE_SKILL_INFO");
               // set oldInfo is target id
               // set newInfo as skillID
               fireEvent(event);
            } 
         }
    };
    
    /**
     * Shares the SLOW definition with slowEffect but drives CELERITY from the Dazzle state.
     */
    public static BuffEffect lunarImpactEffect=new BuffEffect(EffectDefinitionEnum.SLOW,
                                                                 new int[][]{{ObjectStateEnum.CELERITY.ordinal(),SkillStateEnum.Dazzle.ordinal()}});
    
    /**
     * Raises DEFENSE by the Defense state and is shown in the top display list.
     */
    public static BuffEffect sanctuaryEffect=new BuffEffect(EffectDefinitionEnum.SANCTUARY,
                                                            new int[][]{{ObjectStateEnum.DEFENSE.ordinal(),SkillStateEnum.Defense.ordinal()}});
    
    /**
     * Reflects part of the incoming skill power as a YshanteRevenge event, using the same formula
     * as aegisOfBonesEffect.
     */
    public static ReverseSkillEffect aegisOfThornsEffect=new ReverseSkillEffect(EffectDefinitionEnum.AEGISOFTHORNS.name()+"_BUFF",EffectDefinitionEnum.AEGISOFTHORNS,
                                                                              EffectDefinitionEnum.AEGISOFTHORNS.getDuration().getPower(),
                                                                              null,InteractionEnum.I_DMG,(int[][])null,
                                                                              -1,"YshanteRevenge",false,false,true){
        @Override
        public String printMe(Object... additionalText) {
    	   // Starts from additionalText[0] instead of the base text, so callers must pass at least
    	   // one argument and it must be a String. The percentage shown is the caster's raw
    	   // AegisOfThorns Mirror value.
    	   String superText=(String)additionalText[0];
    	   String text=superText+(System.getProperty("line.separator")+System.getProperty("line.separator"));
    	   text+="You are protected by a magical shield.";
    	   if (caster!=null) text+=System.getProperty("line.separator")+"Absorbs and reflects " + caster.getSkillModifierValue("AegisOfThorns", SkillStateEnum.Mirror) + "% of damages received to the attacker.";
    	   return text; 
        }
    
        @Override
        public void consummeIteration(GameCharacter character, HashMap<String, Integer> params) {
            // Server-only. Mirror 40 and skillPower 55 give ceil(22.0) = 22, which is written to
            // PARAM_ABS and sent with the event.
            if (!GameManager.isClient) {
                int skillPower=0;
                float coef=caster.getSkillModifierValue("AegisOfThorns", SkillStateEnum.Mirror)/100f;
                if (params != null) {
                    if (params.get(GameManager.PARAM_SKILLPOWER)!=null) skillPower=params.get(GameManager.PARAM_SKILLPOWER);
		    if (skillPower>0){
                      // Math.ceil rounds any fraction up, so even a tiny positive product reflects
                      // at least 1.
                      int dmg = (int) Math.ceil(skillPower*coef);
		      params.put(GameManager.PARAM_ABS, dmg); 
		      CustomStateEvent<Integer> event=new CustomStateEvent<Integer>();
                      event.set(this,params.get("id"), SkillEnum.YshanteRevenge.ordinal(),params.get(GameManager.PARAM_TARGET), dmg);
                      event.setName("FIRE_SKILL_INFO");
                      fireEvent(event);
                    } 
                }
            }
        }
    };
    
    
    public static BuffEffect burstOfPowerEffect=new BuffEffect(EffectDefinitionEnum.BURSTOFPOWER,
                                                               new int[][]{{ObjectStateEnum.POWERCOEF.ordinal(),SkillStateEnum.Power.ordinal()}});
    
    /**
     * Shield that also raises MP and HP regeneration and run speed. Its absorb cap comes from the
     * owner, not the caster.
     */
    public static BuffEffect barrierEffect=new BuffEffect(null,EffectDefinitionEnum.BARRIER.name()+"_BUFF",
                                                                       EffectDefinitionEnum.BARRIER.getDuration().getPower(),
                                                                       EffectDefinitionEnum.BARRIER,
                                                                       0,null,InteractionEnum.I_DMG,
                                                                       new int[][]{{ObjectStateEnum.REGENMP.ordinal(),SkillStateEnum.Fervour.ordinal()}, 
                                                                                   {ObjectStateEnum.REGENHP.ordinal(),SkillStateEnum.Fervour.ordinal()},
                                                                                   {ObjectStateEnum.RUNSPEED.ordinal(),SkillStateEnum.Speed.ordinal()}},50,
                                                                       EffectDefinitionEnum.BARRIER.getEffectMaterial(),false){
    
        @Override
        public String printMe(Object... additionalText) {
    	   String superText=super.printMe(additionalText);
    	   String text=superText+(System.getProperty("line.separator")+System.getProperty("line.separator"));
    	   text+="You are protected by a magical shield.";
    	   if (caster!=null) text+=System.getProperty("line.separator")+"Absorbs a maximum of "+MAX_ITERATION+" damages before fading out.";
    	   return text; 
        }
    
        @Override
        public boolean apply() {
           super.apply();
           // Cap = the owner's Barrier Resilience value truncated to an int, replacing the
           // constructor's 50.
           MAX_ITERATION=(int)owner.getSkillModifierValue("Barrier", SkillStateEnum.Resilience).intValue();
           return true;
    	}
    };
    
   
    
    /**
     * Effect types with their own classes, plus a single-stat CELERITY buff.
     */
    public static EvanescenceEffect evanescenceEffect=new EvanescenceEffect();
    public static BuffEffect quicknessEffect=new BuffEffect(EffectDefinitionEnum.QUICKNESS,ObjectStateEnum.CELERITY);
   
  
    /**
     * Five-stat buff covering celerity, critics, defense, MP regen and run speed.
     */
    public static BuffEffect serialKillerEffect=new BuffEffect(EffectDefinitionEnum.SERIALKILLER,
                                                               new int[][]{{ObjectStateEnum.CELERITY.ordinal(),SkillStateEnum.Celerity.ordinal()},
                                                                           {ObjectStateEnum.CRITICS.ordinal(),SkillStateEnum.Mastery.ordinal()},
                                                                           {ObjectStateEnum.DEFENSE.ordinal(),SkillStateEnum.Defense.ordinal()},
                                                                           {ObjectStateEnum.REGENMP.ordinal(),SkillStateEnum.Fervour.ordinal()},
                                                                           {ObjectStateEnum.RUNSPEED.ordinal(),SkillStateEnum.Speed.ordinal()}});
    public static BuffEffect chargeEffect=new BuffEffect(EffectDefinitionEnum.CHARGE,ObjectStateEnum.REGENMP);
  
    /**
     * An attack effect and a stun effect that carry the Bromhar definitions instead of the
     * defaults.
     */
    public static AttackEffect breathOfBromharEffect   =new AttackEffect(EffectDefinitionEnum.BREATHOFBROMHAR);
    public static StunEffect  chargeOfBromharEffect    =new StunEffect(EffectDefinitionEnum.CHARGEOFBROMHAR);
    
    
    /**
     * Raises STRENGTH by the Purity state and RUNSPEED by the Speed state.
     */
    public static BuffEffect warCryEffect=new BuffEffect(EffectDefinitionEnum.WARCRY,new int[][]{{ObjectStateEnum.STRENGTH.ordinal(),SkillStateEnum.Purity.ordinal()},
                                                                                                {ObjectStateEnum.RUNSPEED.ordinal(),SkillStateEnum.Speed.ordinal()}});
    
    /**
     * Multi-stat buff whose reaction fires a LifeLeech event.
     */
    public static ReverseSkillEffect warriorFuryEffect=new ReverseSkillEffect(EffectDefinitionEnum.WARRIORFURY.name()+"_BUFF",
                                                                              EffectDefinitionEnum.WARRIORFURY,0f,InteractionEnum.I_DMG,null,
                                                                              new int[][]{{ObjectStateEnum.RESMAG.ordinal(),SkillStateEnum.Resistance.ordinal()}, 
                                                                                          {ObjectStateEnum.RESPHY.ordinal(),SkillStateEnum.Resistance.ordinal()},
                                                                                          {ObjectStateEnum.POWERCOEF.ordinal(),SkillStateEnum.Rage.ordinal()},
                                                                                          {ObjectStateEnum.CRITICS.ordinal(),SkillStateEnum.Rage.ordinal()},
                                                                                          {ObjectStateEnum.CELERITY.ordinal(),SkillStateEnum.Celerity.ordinal()},
                                                                                          {ObjectStateEnum.REGENMP.ordinal(),SkillStateEnum.Fervour.ordinal()}},
                                                                              0,"WarriorFury_FX",false,false,false){
        @Override
        public <T> void reactToEvent(AbstractListenerEvent<T> event) {
            // Every event this effect reacts to fires one LifeLeech event on the server. The
            // incoming event's content is not read, and the caster id fills both trailing slots.
            if (!GameManager.isClient) {
               CustomStateEvent<Integer> stateEvt=new CustomStateEvent<Integer>();
               stateEvt.set(this,this.owner.getId(), SkillEnum.LifeLeech.ordinal(), caster.getId(), caster.getId());
               stateEvt.setName("FIRE_SKILL_INFO");
               fireEvent(stateEvt);
            }
        }
    };
    
    
    /**
     * Mark effects. registerEffect keeps them out of the display lists, and
     * fireEventGeneratedAction takes their power as the action's power, except for the chaos mark.
     */
    public static MarkOfStabiaEffect   markOfStabiaEffect   = new MarkOfStabiaEffect();
    public static MarkOfBromharEffect  markOfBromharEffect  = new MarkOfBromharEffect();
    public static MarkOfAelienEffect   markOfAelienEffect   = new MarkOfAelienEffect();
    public static MarkOfYshanteEffect  markOfYshanteEffect  = new MarkOfYshanteEffect();
    public static MarkOfNerhacteEffect markOfNerhacteEffect = new MarkOfNerhacteEffect();
    public static MarkOfChaosEffect    markOfChaosEffect    = new MarkOfChaosEffect();
    
    
    /**
     * Names of effects drawn above, at the centre of and under a character. registerEffect fills
     * them, and a name appears twice if its effect is registered twice.
     */
    public static ArrayList<String> topEffectList=new ArrayList<>();
    public static ArrayList<String> centerEffectList=new ArrayList<>();
    public static ArrayList<String> groundEffectList=new ArrayList<>();
    
    /**
     * Six colours indexed 0 to 5 by getDiffRank, running from gray for well below the base value
     * to cyan for well above it.
     */
    public static ColorRGBA[] combatTextNodeColor={ColorRGBA.Gray,ColorRGBA.White,ColorRGBA.Yellow,ColorRGBA.Orange,ColorRGBA.Red,ColorRGBA.Cyan};
    /**
     * Working objects for checkVisu, reused on every call, which is why checkVisu is synchronized.
     */
    public Ray ray=new Ray();
    public Vector3f rayDir=new Vector3f();
    public CollisionResults results  = new CollisionResults();
    public Spatial circle;
    
    /**
     * The selection-circle material is set up by prepareSelectionCircle and recoloured by
     * setUpSelectionCircle.
     */
    public Material mat_selectionCircle;
    public static ColorRGBA friendlyColor=ColorRGBA.Green;
    public static ColorRGBA ennemyColor=new ColorRGBA(0.94f, 0.08f, 0.06f,1f);
    
    /**
     * A second ray and result set, used by getFirstWorldCollision and kept apart from the ones
     * checkVisu fills.
     */
    public Ray myRay=new Ray();
    public Vector3f myRayDir=new Vector3f();
    
    public CollisionResults myResults=new CollisionResults();
    public Vector3f downVector=new Vector3f(0,-1,0);
    /**
     * Distinct single bits (2, 4, 8, 16, 32), so they can be OR-ed into one mask and tested
     * separately.
     */
    public static final int MOB=1<<1;
    public static final int PLAYER=1<<2;
    public static final int FX_2=1<<3;
    public static final int HELPER=1<<4;
    public static final int POWERUP=1<<5;
    
   
    /**
     * Keys of the params map handed to consummeIteration: skill power is read from SkillPower, the
     * reflected amount is written under absorbed, and target and id are read back.
     */
    public static final String PARAM_ID = "id";
    public static final String PARAM_POWER = "power";
    public static final String PARAM_ABS = "absorbed";
    public static final String PARAM_EFFECTPOWER = "effectPower";
    public static final String PARAM_LENGTH = "length";
    public static final String PARAM_IT = "iterationLeft";
    public static final String PARAM_SKILLPOWER = "SkillPower";
    public static final String PARAM_TARGET = "target";
    
    /*******Master node list******/
    public static MapNodeGraph masterMng_T1=new MapNodeGraph();
    public static MapNodeGraph masterMng_T2=new MapNodeGraph();
    public static MapNodeGraph masterMng_T3=new MapNodeGraph();
    
    public int championMinSpotLvl=2;
    public float championPopRate=0.1f;
    
    /**
     * Characters keyed by NpcEnum, so each NpcEnum holds at most one entry.
     */
    protected EnumMap<NpcEnum,GameCharacter> bossList=new EnumMap<>(NpcEnum.class);
    
    
   /**
    * Registration writes into static collections, so building a second manager re-registers every
    * effect and appends its names to the display lists again.
    */
   public GameManager(final SimpleApplication app) {
      super(app);
      this.rootNode = app.getRootNode();
      // The HUD node lives under the GUI node, so it is drawn in screen space.
      app.getGuiNode().attachChild(hudNode);
     
      
      // The one-argument registerEffect places each of these in the center display list.
      registerEffect(attackEffect);
      registerEffect(healEffect);
      registerEffect(defenseEffect);
      
      registerEffect(regenHpEffect);
      registerEffect(regenMpEffect);
      registerEffect(grappleEffect);
      registerEffect(bumpEffect);
      // Passing a list puts the effect in that display list instead of the center one.
      registerEffect(charmEffect,topEffectList);
      
      
      registerEffect(chaosEnergyEffect);
      registerEffect(ragingClawsEffect);
      registerEffect(energyBurnEffect);
      registerEffect(poisonEffect);
      registerEffect(enrageEffect);
      
      registerEffect(aegisOfBonesEffect);
      
      // Both veils appear in the ground list. andleigVeilEffect goes to the center list.
      registerEffect(greaterVeilEffect,groundEffectList);
      registerEffect(lesserVeilEffect,groundEffectList);
      registerEffect(andleigVeilEffect);
      
      
      registerEffect(weaknessEffect,topEffectList);
      registerEffect(cloakOfDarknessEffect);
      
      registerEffect(purgeEffect);
      registerEffect(purgeNegativeEffect);
      registerEffect(purgeCcEffect);
      registerEffect(tauntEffect,groundEffectList);
      registerEffect(stunEffect,topEffectList);
      registerEffect(mezEffect,topEffectList);
      registerEffect(muteEffect,topEffectList);
      registerEffect(snareEffect,groundEffectList); 
      registerEffect(slowEffect);
      registerEffect(iceEffect);
      
      registerEffect(strengthEffect);
      registerEffect(dexterityEffect);
      registerEffect(willEffect);
      registerEffect(intelligenceEffect);
      registerEffect(spiritEffect);
      
      // Second registration of these two: the map entry is replaced by the same object, and the
      // name is added to centerEffectList again if the effect has a j3o buff effect.
      registerEffect(regenMpEffect);
      registerEffect(regenHpEffect);
      
      registerEffect(celerityEffect);
      registerEffect(speedEffect);
      registerEffect(criticEffect);
      
      
      registerEffect(medalEffect);
      registerEffect(adrenalineEffect);
      registerEffect(unstoppableEffect);
      registerEffect(berserkerEffect);
      registerEffect(dreadfullEffect);
      registerEffect(thiefEffect);
      
      registerEffect(markOfStabiaEffect);
      registerEffect(markOfAelienEffect);
      registerEffect(markOfBromharEffect);
      registerEffect(markOfNerhacteEffect);
      registerEffect(markOfYshanteEffect);
      registerEffect(markOfChaosEffect);
      
      registerEffect(barrierEffect,groundEffectList);
      registerEffect(burstOfPowerEffect);
      registerEffect(evanescenceEffect);
      registerEffect(quicknessEffect,groundEffectList); 
      registerEffect(serialKillerEffect,groundEffectList);
      registerEffect(chargeEffect);
      registerEffect(breathOfBromharEffect);
      registerEffect(chargeOfBromharEffect);
      registerEffect(warCryEffect,groundEffectList);
      registerEffect(warriorFuryEffect,groundEffectList);
      registerEffect(lunarImpactEffect);
      
      registerEffect(aegisOfThornsEffect);
      registerEffect(sanctuaryEffect,topEffectList);
      registerEffect(trapOfLightEffect,topEffectList);
      registerEffect(prescienceEffect,groundEffectList);
      registerEffect(IronWillEffect,groundEffectList);
      registerEffect(destructionEffect,topEffectList);
      registerEffect(takeCoverEffect);
      registerEffect(protectionEffect,groundEffectList);
      
      
   }

   /**
    * Indexes an effect by its definition name and optionally records its name in a display list.
    */
   private static void registerEffect(AbstractEffect effect,ArrayList<String> list){
       // An effect whose definition name is already present replaces the earlier entry.
       skillEffectList.put(effect.getEffectDefinition().name(),effect);
       // Marks and effects without a j3o buff effect still enter skillEffectList but are kept out
       // of every display list.
       if (list!=null && !(effect instanceof MarkEffect))
        if (effect.getJ3oBuffEffect()!=null) list.add(effect.getName());
   }
    
   /**
    * Default registration: the effect goes to the center display list.
    */
   private static void registerEffect(AbstractEffect effect){
        registerEffect(effect,centerEffectList);
   }
   
   /**
    * Builds a new mod from GAME_MODE using Storage.app. An existing mod is replaced without being
    * stopped.
    */
   public static void loadMod(){
        //choose Mod according to gameMode
        switch (GameManager.GAME_MODE){
            case GameManager.GAME_PVE: mod=new ClassicMod(Storage.app); break;
            case GameManager.GAME_PVP: mod=new PvpMod(Storage.app); break;
            case GameManager.GAME_DEF: mod=new DefenseMod(Storage.app); break;
        }
   }
    
   /**
    * Subclasses supply startup, sync scheduling, per-frame updates, restart and entity loading.
    */
   public abstract void initialise();
   
   public abstract void startSyncControl();
   
   public abstract void updateEntity(float tpf);
   
   public abstract void updateAiControl(float tpf);
   
   public abstract void restart();
   
   /**
    * Teardown runs as a Callable on the application's own update thread through enqueue, so it
    * does not race with scene-graph updates. The order matters: tasks go first, then registries,
    * then scene and physics content, then id counters.
    */
   public void stop(){
        app.enqueue(new Callable() {
        @Override
            public Object call() throws Exception {
                // Removing and purging the two tasks before shutdown means no new run of them
                // starts against the maps cleared below. shutdown lets a run already in progress
                // finish.
                if (executor!=null){
                    executor.remove(syncTask);
                    executor.remove(updateTask);
                    executor.purge();
                    executor.shutdown();
                    executor =null;
                }
                syncTask=null;
                updateTask=null;
                
                // Empties the character, map and instance registries while leaving the collections
                // themselves in place.
                eventManager.getObjectList().clear();
                gameMapList.clear();
                instanceList.clear();
                hudNode.detachAllChildren();
                getWorldManager().emitterInfoList.clear();
                getWorldManager().emitterMasterList.clear();
                // Emitter groups 0, 1 and 2 are recreated empty, so later code can fetch them
                // without a null check.
                getWorldManager().emitterMasterList.put(0, new TreeMap<>());
                getWorldManager().emitterMasterList.put(1, new TreeMap<>());
                getWorldManager().emitterMasterList.put(2, new TreeMap<>());
                
                // Each world object's physics capsule is removed from the physics space before its
                // model is detached.
                for(AbstractGameWorldObject gwo:(getWorldManager().getGameWorldObjectList().values())){
                    if (gwo.getCapsule()!=null) Storage.getBulletAppState().getPhysicsSpace().remove(gwo.getCapsule());
                    gwo.getModel().removeFromParent();
                }
                getWorldManager().gameWorldObjectList.clear();
                
                // Power-ups: the physics control is removed first, then the node is detached, then
                // the map is cleared.
                for(PowerUp o:dynamicObjectManager.values()){
                    if (o.getControl()!=null) Storage.getBulletAppState().getPhysicsSpace().remove(o.getControl());
                    o.removeFromParent();
                }
                dynamicObjectManager.clear();
                // Resets the static node graphs of the three dungeon tiers.
                masterMng_T1.reset();
                masterMng_T2.reset();
                masterMng_T3.reset();
                
                // Removes lights one at a time from index 0 until the list is empty, instead of
                // iterating a list that shrinks during the loop.
                while(getWorldManager().getWorldNode().getLocalLightList().size()>0){
                    getWorldManager().getWorldNode().removeLight(getWorldManager().getWorldNode().getLocalLightList().get(0));
                }
                // Physics objects under the world node are removed before the node's children are
                // detached.
                getBulletAppState().getPhysicsSpace().removeAll( getWorldManager().getWorldNode());
                getWorldManager().getWorldNode().detachAllChildren();
                
                while(app.getRootNode().getLocalLightList().size()>0){
                    app.getRootNode().removeLight(app.getRootNode().getLocalLightList().get(0));
                }
                getBulletAppState().getPhysicsSpace().removeAll(app.getRootNode());
                app.getRootNode().detachAllChildren();
                // Id counters restart only after every object that used them has been discarded.
                resetClassInstanceId();
                // The current mod is stopped last among the game pieces, after which the manager
                // disables itself.
                mod.stop();
                setEnabled(false);
                System.gc();
                return null;
            }});
   }
   
    /**
     * Calls resetInstanceId on each class that hands out instance ids.
     */
    public void resetClassInstanceId(){
        Entity_2.resetInstanceId();
        GameMapModule.resetInstanceId();
        CustomTimerTask.resetInstanceId();
        AbstractEffect.resetInstanceId();
        InteractionFX.resetInstanceId();
        Path.resetInstanceId();
        MapTag.resetInstanceId();
        AbstractGameWorldObject.resetInstanceId();
    }
   
   public abstract void loadEntity(); 
   
   @Override
   public String toString() {
      // Prints the character registry, the map registry and the enabled flag.
      return "GameManager{" + "gameCharacterList=" + eventManager.getObjectList() + ", gameMapList=" + gameMapList + ", enabled=" + isEnabled() + '}';
   }
    
   /**
    * Creates an empty text label from the default font and attaches it to the GUI node.
    */
   public void displayThreadCount(float x,float y,float z){
      BitmapFont  guiFont = app.getAssetManager().loadFont("Interface/Fonts/Default.fnt");
      threadCount = new BitmapText(guiFont, false);
      threadCount.setSize(guiFont.getCharSet().getRenderedSize());
      threadCount.setText("");
      // The y argument is not read: the label's height is set to its own line height, and x and z
      // come from the arguments.
      threadCount.setLocalTranslation(x,  threadCount.getLineHeight(), z);
      // It is attached to the GUI node directly, not to hudNode, so stop's hudNode cleanup leaves
      // it in place.
      app.getGuiNode().attachChild(threadCount); 
      
   }
    
   /**
    * Sends every client one Fire request for a skill hitting a single target at a given location.
    */
   public void manageWorldActionRequest(SkillEnum skill,GameCharacter target,GameCharacter caster,Vector3f location, int skillPower ){
        ActionRequest atkAction = new ActionRequest();
        // One target row built from the caster id, -1, 0 and the target id.
        atkAction.setWith(target, skill, new int[][]{{caster.getId(),-1,0,target.getId()}}, null);   
        atkAction.setSuccess(false);
        atkAction.setActionFromSkillEnum(true);
        atkAction.setRequestFightStatus(ActionRequest.FightStatus.Fire);
        atkAction.setMsgTypeOrdinal(ActionRequest.MessageType.power);
        // The display value is the absolute power, while the custom power keeps its sign, so -40
        // is shown as 40 but sent as -40.
        atkAction.setDisplayedValue(Math.abs(skillPower));
        atkAction.setLoc(location.toArray(null));
        atkAction.setCustomPower(skillPower);
        getRequestManager().sendToAll(atkAction);     
   }
    
   public abstract void loadAmbiance(AmbientEnum amb,boolean addToInstance);
   
   /**
    * Attaches an instance's scene and registers its physics. A null instance only logs a warning.
    */
   public void loadInstance(InstanceObject ins, boolean activPhysics,boolean withAmbient){
       if (ins != null) {
          getWorldManager().getWorldNode().attachChild(ins.getSceneNode());
          // Ambiance loads only on a client and only when asked. activPhysics is forwarded as
          // loadAmbiance's addToInstance flag.
          if (isClient && withAmbient) loadAmbiance(ins.getAmb(),activPhysics);
          // Physics objects of the scene node are added whatever the value of activPhysics.
          getBulletAppState().getPhysicsSpace().addAll(ins.getSceneNode());
        } else {
           tl("loadInstance() : cannot load instance", Level.WARNING);
       }
    }
    
    /**
     * Looks the instance up by name. The caller's flag is forwarded as withAmbient, and
     * activPhysics is fixed to false; an unknown name reaches the null branch above.
     */
    public void loadInstance(String instanceName, boolean activPhysics) {
        loadInstance(this.getInstanceList().get(instanceName),false,activPhysics);
    }
    
    /**
     * Keyed by the node's name, so adding a second node with the same name replaces the first.
     */
    public void addInstance(Node sceneNode,AmbientEnum amb, Vector3f playerLoc) {
        instanceList.put(sceneNode.getName(),new InstanceObject(sceneNode.getName(), sceneNode,amb,playerLoc));
    }
    
    public void createInstance() {
        createInstance(false);
    }
    
    /**
     * Builds the town instance and, unless isTown is true, a dungeon instance holding every
     * non-town map already in gameMapList. loadPlan must therefore have run for the dungeon to
     * contain maps.
     */
    public void createInstance(boolean isTown) {
        Node town=new Node(THE_TOWN);
        GameMap gm;
        // A DefenseMod uses the TownMod model, and every other mod uses the standard town model.
        if (mod instanceof DefenseMod) gm=new GameMap(MapEnum.TownMod.getModelName());
        else gm=new GameMap(MapEnum.Town.getModelName());
        // The town sits at the world origin. Dungeon maps are placed ZoffSetFromTown below it by
        // loadPlan.
        gm.setWorldLocation(Vector3f.ZERO);
        town.attachChild(getWorldManager().createSceneForInstance(gm,1f));
        Node townModel=((Node)town.getChild("Town"));
        townModel.setShadowMode(RenderQueue.ShadowMode.CastAndReceive);
        // The town scene must contain children named Town and startLoc. getChild returns null when
        // a name is missing, and these lines would then throw.
        Vector3f spawnLoc=town.getChild("startLoc").getWorldTranslation();
        addInstance(town, mod.getModTownAmbient(),spawnLoc);
        // The town's fixed id 1000 must not clash with a dungeon map id, because addMap overwrites
        // by id.
        gm.setId(1000);
        addMap(gm);
        mod.customizeTown(town);
        // Skipping this branch gives a town-only instance list.
        if (!isTown){
            Node dungeon=new Node(THE_DUNGEON);
            dungeon.setShadowMode(RenderQueue.ShadowMode.Receive);
            if (mod instanceof PvpMod) addInstance(dungeon, AmbientEnum.ARENA_T1,null);
                                  else addInstance(dungeon, AmbientEnum.DUNGEON_T1,null);
            for(GameMap modelle:gameMapList.values()){
                // Maps with Town in their name are excluded from the dungeon node.
                if (modelle.getName().contains("Town")) continue;
                // Tier is the matrix floor plus one, so floor 0 is tier 1. This matches
                // getInstanceTierFromY for the heights loadPlan assigns.
                int tier=modelle.getMatrixFloor()+1;
                dungeon.attachChild(getWorldManager().createSceneForInstance(modelle,1f));
                // getGameMapByStepId reads this id user data, so only maps attached here can be
                // found by step id.
                modelle.getModel().setUserData("id", modelle.getStepId());
                modelle.getModel().setUserData("title", modelle.getMapTitle());
                modelle.getModel().setUserData("tier", tier);
                mod.customizeGameMap(townModel, modelle);
            }
        }
        // Logged at FINE, listing the teleporters known when the instances are ready.
        tl("createInstance() : "+ teleporterManager.getTpList(),Level.FINE);
    }

    
    /**
     * Turns a plan module into a GameMap at the given world position and registers it.
     */
    public void loadMap(GameMapModule module,float gx,float gy, float gz){
        try {
            // The map model name is the first seven characters of the module name. A shorter name
            // makes substring throw.
            GameMap modele = new GameMap(module.getName().substring(0,7));
            modele.setWorldLocation(new Vector3f(gx,gy,gz));
            modele.setRotationCoef(module.getRotationCoef());
            modele.setId(module.getId());
            modele.setStepId(module.getStepId());
            modele.setMainExit(module.isEnd());
            modele.setStartMap(module.isStart());
            modele.setSpotLvl(module.getSpotLvl());
            modele.setMatrixFloor(module.getZ());
            addMap(modele);
        } catch (Exception e) {
            tl("loadMap() : map ignored");
        }
    }
    
    /**
     * Walks every cell of the builder's plan, level by level, then row by row, then column by
     * column, creating one map per cell at the cell's centre.
     */
    public void loadPlan(){
        MapMatrix matrix=builder.getPlan();
        for(Integer z=0;z<matrix.getLevel();z++)
            for(Integer x=0;x<matrix.getRow();x++)
                for(Integer y=0;y<matrix.getCol();y++){
                    // Each cell must hold a module. A null here would throw at setZ, outside
                    // loadMap's catch.
                    GameMapModule module=matrix.getGameMapModule(x, y, z);
                    // The level index is stored on the module before loadMap copies it into the
                    // map's matrix floor.
                    module.setZ(z);
                    // Column drives world x, row drives world z, and level drives a negative y
                    // offset below the town. With length 100, height 50 and width 80, cell row 1,
                    // column 2, level 0 lands at (250, -1025, 120).
                    loadMap(module, (y*mod.getTdLength()+mod.getTdLength()*0.5f), -(z*mod.getTdHeight()+mod.getTdHeight()*0.5f+GameManager.ZoffSetFromTown), (x*mod.getTdWidth()+mod.getTdWidth()*0.5f));
                }
    }
    
    /**
     * Synchronized, and replaces any map already stored under the same id.
     */
    public synchronized void addMap(GameMap gm){
           tl("add() : "+gm);
           gameMapList.put(gm.getId(),gm);
    }
    
    /**
     * Linear scan comparing the id user data that createInstance sets. Maps without that data are
     * skipped, and each map must have a model.
     */
    public GameMap getGameMapByStepId(int id){
        for(GameMap gm:gameMapList.values()){
            if (gm.getModel().getUserData("id")!=null && id==(int)gm.getModel().getUserData("id")) return gm;
         }
        return null;
    }
    

    /**
     * Checks, in order, target state, range, realm rules, life and line of view. It returns false
     * at the first failure and logs a message for the failures meant for the player.
     */
    public boolean checkApplyCondition(String skillName,GameCharacter caster,GameCharacter target, boolean silent) {
        if (target == null) {
            tl("checkSkillApplyCondition() : target is null !",Level.WARNING);
            return false;
        }
        // Phase-shifted and unselectable targets are refused silently.
        if (target.isPhaseShift() ) return false;
        if (!target.isSelectable()) return false;
        if (target.getNpcEnum().isWorldObject()){
            if (!silent) tl("You can't do that !",Level.INFO,
                        LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
          return false;
        }
        // valueOf throws IllegalArgumentException for a name that is not a SkillEnum constant.
        SkillEnum se = SkillEnum.valueOf(skillName);
        // The caster's own skill range is preferred, and the enum default is used when the caster
        // lacks the skill.
        float range=caster.getSkillByName(skillName)!=null ? caster.getSkillByName(skillName).getValueFromManager(SkillStateEnum.Range):se.getRange();
        // Holds the target's monitor so its state does not change under the remaining checks. A
        // range of zero or less skips the distance test.
        synchronized(target){
          if (range>0){
            // The target's range volume is subtracted from the distance. Range 10 with distance 12
            // and volume 1.5 gives 10.5, which is beyond 10, so the target is too far.
            if  (caster.getRange(target.getLoc())-target.getNpcEnum().getRangeVolume()>range && !silent){
                 tl(target.getName()+" is too far away !",Level.INFO,
                                LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                 return false;
            }
          }
          // Realm code 0 means the target must be an enemy and also pass the mod's own check. Code
          // 1 means it must not be an enemy. Any other code skips this block.
          switch (se.isRealmOnly()){
            case 0: if(!mod.isEnnemy(caster,target))  return false; // become an ennemy ? 0 -> ennemy
                    if(!mod.checkApplyCondition(skillName,caster,target,silent)) return false;// is skill caster ready to attack ?
                    break;//1 -> realm
            // A friendly-only skill aimed at an enemy fails. For a single-target skill, the caster
            // also retargets itself.
            case 1: if(mod.isEnnemy(caster,target)){
                        if (!se.getSkillType().isAoe()) { caster.setTarget(caster);}
                        return false; // become a realm's man ?
                   } 
          }  
          // Dead targets are refused unless the skill's interaction is resurrection.
          if(!se.getInteraction().equals(InteractionEnum.I_REZ) && !target.isAlive()){
              tl(target.getName()+" is dead !",Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
              return false;
          }
          // Damage, debuff and crowd-control skills also need the target inside the caster's view
          // frustum.
          if ((se.getInteraction().equals(InteractionEnum.I_DEBUFF) ||
               se.getInteraction().equals(InteractionEnum.I_DMG) ||
               se.getInteraction().equals(InteractionEnum.I_CC))){
              if (!silent && !caster.isTargetInViewFrustum(target.getLoc())){
                  tl(caster.getName()+" is not in view !",Level.INFO);
                  return false;
              }
          }
        }
      return true;
    }
    
    /**
     * Builds the character into the scene with the given options, then registers it by id.
     */
    public void bindToGame(GameCharacter garc,boolean physic,boolean bindModel,boolean autoCaster,boolean addToTeam,Vector3f modelIniLoc){
       garc.build(app,physic,bindModel,autoCaster,addToTeam,modelIniLoc);
       eventManager.addObject(garc.getId(),garc);
    }
    
    /**
     * Non-human characters are detached from their AI spot first, so they need an AI control with
     * a spot.
     */
    public synchronized void remove(GameCharacter g){
       if (!g.isHuman()) removeObjectFromSpot(g.getAiControl().getSpot(),g);
       eventManager.removeObject(g.getId());
       tl("remove() : list size = " + eventManager.getNbObject(), Level.FINER);
    }
    
    /**
     * A phase-shifted target is never visible. Otherwise the ray test runs between the two
     * characters' locations.
     */
    public synchronized boolean checkVisuBetween(GameCharacter caster,GameCharacter target){
        if (target.isPhaseShift() ) return false;
        return checkVisu(caster.getId(), caster.getLoc(), target.getId(), target.getLoc());
    }
    
    /**
     * Casts a ray from the caster toward the target and reports whether the target is the first
     * thing in the way.
     */
    public synchronized boolean checkVisu(int casterId, Vector3f from,int targetId, Vector3f to) {
        // A character always sees itself. A missing position on either side means it is not
        // visible.
        if (casterId==targetId) return true;
        if (from == null || to == null) return false;
        // The origin is raised by 2 units on the vector passed in, and that vector itself is
        // changed.
        from.addLocal(0,2f,0);
        rayDir.set(to.subtract(from).normalizeLocal());
        ray.setOrigin(from);
        ray.setDirection(rayDir);
        // The shared result list is cleared before each cast, because it is reused across calls.
        results.clear();
        app.getRootNode().collideWith(ray, results);
        // Hits are read nearest first, because CollisionResults sorts by distance when read.
        for (int i = 0; i < results.size(); i++) {
           CollisionResult collision = results.getCollision(i);
           String lastContact;
           // A hit is identified by its parent's name when there is a parent, and otherwise by its
           // own name.
           if (collision.getGeometry().getParent()!=null) lastContact = collision.getGeometry().getParent().getName();
           else lastContact = collision.getGeometry().getName(); 
           if (lastContact!=null){
              // Ground, target and emitter geometries, and anything under a node whose name
              // contains _FX, never block the view.
              if (!"ground".equalsIgnoreCase(collision.getGeometry().getName())  && !"target".equalsIgnoreCase(collision.getGeometry().getName()) && 
                  !"emitter".equalsIgnoreCase(collision.getGeometry().getName())){
                  if (!lastContact.contains("_FX")){
                     // Numeric names are character ids. Reaching the target id means visible,
                     // while other characters are passed through; any other named object blocks.
                     // Example: ground, then 17, then 42 is visible for target 42, but a wall
                     // before 42 is not.
                     if (Tools_2.isInteger(lastContact)){
                         if (Integer.valueOf(lastContact)==targetId) return true;
                         else continue;
                     } else return false;
                  }
               }
            }
         }
        // Nothing matched the target, so it counts as not visible.
        return false;
    }

    
    /**
     * Turns a skill-trigger event into an action request for the named caster, skill and target.
     */
    public void fireEventGeneratedAction(CustomStateEvent<?> evt){
        // The old info must be the integer target id, because unboxing a null would throw. The
        // caster defaults to the target when info1 is absent.
        int targetId=(int)evt.getOldInfo();
        int castId=targetId;
        ActionRequest atkAction = new ActionRequest();
        if (evt.getOwner() instanceof AbstractEffect){
            AbstractEffect eff=(AbstractEffect) evt.getOwner();
            // Mark effects, except the chaos mark, pass their power as the action's power. A
            // non-null info2 then overrides it.
            if (eff instanceof MarkEffect && !(eff instanceof MarkOfChaosEffect)) atkAction.setCustomPower((int) eff.getPower());
        }
        if (evt.getInfo2()!=null) atkAction.setCustomPower((int)evt.getInfo2());
        if (evt.getInfo1()!=null) castId=(int)evt.getInfo1();
        // An unknown caster id ends the call without sending anything.
        GameCharacter caster = getGameCharacter(castId);
        if (caster==null) return;
        int oId = (int)evt.getNewInfo();
        SkillEnum sId = SkillEnum.values()[oId];
        // Non-human casters get a server-side Fake action. Human casters get a Fire action.
        if (!caster.isHuman()){
            // For an area skill from a non-human, the targets are every spawned, living enemy of
            // the caster within the skill's radius, centred on the caster's location.
            if (sId.getSkillType().isAoe()){
                ArrayList<int[]> targets=new ArrayList<int[]>();
                caster.getLoc().toArray(atkAction.getLoc());
                for(GameCharacter gc:Storage.getGameManager().getGameCharactertList().values()){
                    // The caster's location is copied into the action's existing location array,
                    // which must already exist with room for three values.
                    if (gc.isSpawn() && gc.isAlive() && 
                        mod.isEnnemy(caster,gc) && caster.getRange(gc)<=sId.getValue(SkillStateEnum.Radius)){
                        targets.add (new int[]{gc.getId(),-1,0,caster.getId()});
                    }
                }
                // The list is copied into a fixed array, which may be empty if no enemy is in
                // range.
                int[][] trgList=new int[targets.size()][4];
                for (int index=0;index<targets.size();index++) trgList[index]=targets.get(index);
                atkAction.setTargetList(trgList);
            }
            atkAction.setRequestFightStatus(ActionRequest.FightStatus.Fake);
        } else atkAction.setRequestFightStatus(ActionRequest.FightStatus.Fire);
        // Without an area list, one row is used: target id, -1, the chosen power and the caster
        // id.
        if (atkAction.getTargetList()==null) atkAction.setTargetList(new int[][]{{targetId,-1,atkAction.getCustomPower(),castId}});
        atkAction.setId(castId);
        atkAction.setAction(sId.ordinal());
        atkAction.setActionFromSkillEnum(true);
        // Fire is processed first. For a non-human caster, an Impact pass follows immediately on
        // the same request.
        getRequestManager().processActionFire(null, atkAction);      
        if (!caster.isHuman()){
            atkAction.setRequestFightStatus(ActionRequest.FightStatus.Impact);
            getRequestManager().processAction(null, atkAction);
        }
    }
    
    /**
     * Each tier spans three books, and each book starts four levels after the previous one. Tier
     * 1, book 2 gives (0+1)*4+2 = 6.
     */
    public static float getMinBookEntranceLvl(int bookid,int tier){
        return ((tier-1)*3+(bookid-1))*4+2;//ordre 2,6,10 pour les niveaux 1; 14,18,22 pour les niveaux 2; 26,30,34 pour les niveaux 3
    }
    
    /**
     * Each tier covers 30 levels, and each spot band adds 10. Tier 2 with spot level 1 gives
     * 30+10+1 = 41.
     */
    public static float getMaxLvl(int spotMaxLvl,int tier){
        return 30*(tier-1)+spotMaxLvl*10+1;
    }
    
    /**
     * A band's minimum is the previous band's maximum. Tier 2 with spot level 1 gives 30+0+1 = 31.
     */
    public static float getMinLvl(int spotMaxLvl,int tier){
        return getMaxLvl(spotMaxLvl-1,tier);
    }
    
    /**
     * 60 + 230*(difficulty-1) + 50*(tier-1). Hard difficulty in tier 2 gives 60+230+50 = 340.
     */
    public static float getInstanceQAQDefConst(int tier){
        return CALIB_INSTANCE_QAQDEF + (200*(GAME_DIFFICULTY-1))+50*(tier-1)+30*(GAME_DIFFICULTY-1);
    }

    /**
     * Maps an attack value against a defence reference to a power multiplier between 0.05 and 3.
     */
    public static float getCoefQAFromChar(boolean isHuman,int lvl,float QA,float defOffSet){
        // Humans compare against 25*level + 750, while mobs use their own attack value as the
        // reference.
        float QDef = isHuman ? CALIB_QAOffSet*lvl+CALIB_QAOffSet_CONST : QA;
        // At or above the defence reference, the multiplier rises from 1 by twice the relative
        // excess. A mob with attack 300 against 200 gets 1+2*100/300 = 1.67. Below it, humans lose
        // 1.35 per unit of shortfall, more at higher difficulty, and mobs scale linearly.
        float result = QA>=defOffSet ? 1+2.0f*(QA-defOffSet)/(!isHuman?QDef:QDef-defOffSet) :
                                      (isHuman ? 1.0f-(1.0f+(GAME_DIFFICULTY-1)*CALIB_PowerMiddleAttPerLevel)*CALIB_PowerMiddleAtt*(1-QA/defOffSet) :
                                                 CALIB_PowerMiddleCap*QA/defOffSet );
        // A human at level 10 with attack 100 against 200 on hard gives 1-1.5*1.35*0.5 = -0.01,
        // which the clamp raises to 0.05.
        return FastMath.clamp(result,0.05f,3f);
    }
    
    
    /**
     * Uses only the skill's Power value and dexterity. The level and strength arguments are not
     * read.
     */
    public static float getSkillPowerFromChar(GameCharacter caster,float lvl,float strength,float dexterity, AbstractSkill as, int tier){
        return getSkillPowerFromChar(caster,dexterity, as.getValueFromManager(SkillStateEnum.Power).floatValue(), tier);
    }
    

   /**
    * Power = attack multiplier * skill power * (1 + POWERCOEF/100). The defence reference comes
    * from the caster's level and the instance tier.
    */
   public static float getSkillPowerFromChar(GameCharacter caster,float dexterity,float skillPower, int tier){
            // A level 10 caster in tier 1 on normal difficulty gets 12*10 + 60 = 180.
            float QDef=CALIB_QDefOffSet_MOB*caster.getLvl()+GameManager.getInstanceQAQDefConst(tier);
            float coefQA = getCoefQAFromChar(caster.isHuman(),caster.getLvl(),caster.getQA(dexterity,caster.getLvl(),false),QDef);
            // Continuing that case: an attack value of 270 gives a multiplier of 1.67, and skill
            // power 60 with POWERCOEF 20 gives about 120.
            float result=coefQA*skillPower*(1+caster.getValueAndBuff(ObjectStateEnum.POWERCOEF)/100f);
        return result;
   }
    
    
    /**
     * Returns the first map whose name contains T11. HashMap order decides which one when several
     * match, and null is returned, with a severe log, when none does.
     */
    public GameMap getStartMap(){
         for(GameMap gm:gameMapList.values()){
              if (gm.getName().contains("T11")) return gm;
          }
         tl("getStartMap() : no start map found !",Level.SEVERE);
         return null;
    }
    
    /**
     * Picks a uniform index and walks the collection to it. An empty collection makes nextInt(0)
     * throw IllegalArgumentException.
     */
    public GameCharacter getRandomObject(Collection<? extends GameCharacter> goList){
      int id=new Random().nextInt(goList.size());
      int i=0;
        for(GameCharacter go:goList ){
            if (i==id) return go;
            i++;
        }
        return null;
    }
    
    /**
     * Both spot helpers are synchronized on the manager so spot changes are serialised with the
     * other synchronized calls.
     */
    public synchronized void clearSpot(SpotNode sn){
        sn.dettachAll();
    }

    public synchronized void removeObjectFromSpot(SpotNode sn,GameCharacter go){
        sn.dettach(go);
    }
    
    /**
     * Colours combat text by how far the value differs from the base value.
     */
    public static void updateTextNodeColor(BitmapText battleTextLabel,float baseDmg,float dmg){
        battleTextLabel.setColor(getCombatTextNodeColor(getDiffRank(baseDmg,dmg)));
    }
    
    /**
     * Rank = 2.5 + (dmg-base)/3, truncated and clamped to 0 to 5. Equal values give 2 (yellow),
     * base 100 against 106 gives 4 (red), and against 94 gives 0 (gray).
     */
    public static int getDiffRank(float baseDmg,float dmg){
        return clampInt((int)(2.5f+((dmg-baseDmg)/3f)),0,combatTextNodeColor.length-1);
    }
    
    /**
     * Inclusive clamp: min when below, max when above, otherwise the value unchanged.
     */
    public static int clampInt(int i,int min,int max){
        if (i<min) return min;
           else if (i>max) return max;
               else return i;
    }
    
    /**
     * No bounds check, so callers pass an index from getDiffRank or another value from 0 to 5.
     */
    public static ColorRGBA getCombatTextNodeColor(int highDiff){
        return combatTextNodeColor[highDiff];
    } 

  /**
   * Casts straight down from pos and returns the first contact on map geometry, or null when none
   * is found. Ground above pos is never found.
   */
  public Vector3f  getFirstWorldCollision(Vector3f pos){
    myRay.setOrigin(pos);
    myRay.setDirection(downVector);
    myResults.clear();
    app.getRootNode().collideWith(myRay, myResults);
    for(CollisionResult result:myResults){
        Geometry geo=result.getGeometry();
        // Uses the parent's name, or the geometry's own name, or an empty string when neither
        // exists.
        String contactParentName = geo.getParent()!=null ? geo.getParent().getName() : (geo.getName()!=null ? geo.getName() : "");
        // Only geometry under map meshes or the town counts as ground. Characters and effects
        // below pos are passed over.
        if (contactParentName!=null && (contactParentName.contains("-ogremesh") || contactParentName.contains("Town"))) return result.getContactPoint();      
    }
    return null;
  }
  
  
    /**
     * Builds the selection circle and attaches it to the root node. It must run before the set-up
     * and position methods, which use circle.
     */
    public void prepareSelectionCircle(AssetManager assetManager){
        //selection Circle
        float wh = 1.75f;
        // The quad is 1.75 units square. Its size and a unit scale are kept as user data for the
        // scale and centring maths later.
        Quad q = new Quad(wh, wh);
        circle= new Geometry("selectCircle_FX", q);
        circle.setUserData("wh",wh);
        circle.setUserData("currentScale",1.0f);
        mat_selectionCircle = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat_selectionCircle.setTexture("ColorMap",assetManager.loadTexture("Textures/FX/selectCircle.png"));
        // Additive blending with depth writes off lets the ring glow without hiding what lies
        // behind it.
        mat_selectionCircle.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.AlphaAdditive); 
        mat_selectionCircle.getAdditionalRenderState().setDepthTest(true);
        mat_selectionCircle.getAdditionalRenderState().setDepthWrite(false);
        circle.setShadowMode(RenderQueue.ShadowMode.Off);
        // Placed in the translucent bucket so it is drawn after opaque geometry.
        circle.setQueueBucket(RenderQueue.Bucket.Translucent);
        mat_selectionCircle.setColor("Color",friendlyColor);
        circle.setMaterial(mat_selectionCircle);
        rootNode.attachChild(circle);
        // Turns the quad toward the point (0,1,0) above its position, using Y as the up vector.
        circle.lookAt(new Vector3f(0,1,0),Vector3f.UNIT_Y);
   }
  
    /**
     * Resizes and recolours the circle for a new target.
     */
    public void setUpSelectionCircle(float targetRadius,boolean isEnnemy){
        // jME's scale multiplies the current scale, so the previous factor is undone before the
        // new one is applied.
        if (circle.getUserData("currentScale")!=null){
            float curScale = (float)circle.getUserData("currentScale");
            circle.scale(1f/curScale);
        }
        // Target radius is clamped to 1.75 to 6. A radius of 0.5 gives 1.75, and 10 gives 6.
        float scale=FastMath.clamp(targetRadius,1.75f,6.0f);
        circle.setUserData("currentScale",scale);
        circle.scale(scale);
        if (isEnnemy) mat_selectionCircle.setColor("Color",ennemyColor);
        else          mat_selectionCircle.setColor("Color",friendlyColor);
    }
        
    /**
     * Moves the circle onto the ground under loc. If no ground is found, the circle stays where it
     * was.
     */
    final public void updateSelectionCirclePosition(Vector3f loc){
        Vector3f gndHeight = getFirstWorldCollision(loc);
        if (gndHeight!=null){
            // The quad's origin is a corner, so it is offset by half its scaled size. With scale
            // 2, half is 1.75, giving x-1.75 and z+1.75, and it is lifted 0.05 above the contact
            // point.
            circle.setLocalTranslation(gndHeight.x - ((float)circle.getUserData("wh"))*((float)circle.getUserData("currentScale"))*0.5f,
                                       gndHeight.y+0.05f,
                                       gndHeight.z + ((float)circle.getUserData("wh"))*0.5f*((float)circle.getUserData("currentScale")));
        }
    }

    

    
    /**
     * Tiers 1 to 3 map to their node graphs. Any other tier, including the town's 0, gives null.
     */
    public static MapNodeGraph getGraphFromTier(int tier){
           if (tier==1) return  masterMng_T1;
      else if (tier==2) return  masterMng_T2;
      else if (tier==3) return  masterMng_T3;
      return null;
    }

    /** 
     * 
     * @param gc
     * @return 0 level Town; > 0  dungeon tower level 
     */
    public static int getTierFromY(GameCharacter gc){
        // A null character counts as tier 0, the same as the town.
        return gc!=null ? getInstanceTierFromY(gc.getLoc().y) : 0 ;
    }
    
    /**
     * Inverse of loadPlan's placement: any height above -100 is the town.
     */
    public static int getInstanceTierFromY(float y){
        if (y>-100) return 0;
        // Removes the town offset, divides by the tier height and adds 1. With height 50, y =
        // -1025 gives 1.5, which truncates to tier 1, and y = -1075 gives 2.5, which truncates to
        // tier 2.
        return (int)(FastMath.abs((y+GameManager.ZoffSetFromTown) /mod.getTdHeight())+1);
    }
    
    /**
     * Each filter returns a new map built on every call, so later changes to the registry do not
     * show in it. Enmity is asked as isEnnemy(candidate, gc).
     */
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getEnnemyList(GameCharacter gc){
        ConcurrentHashMap<Integer,GameCharacter> list=new ConcurrentHashMap<>();
        for(GameCharacter c:eventManager.getObjectList().values())
            if (mod.isEnnemy(c, gc)) list.put(c.getId(),c);
        return list;
    }
    
    /**
     * Keeps only human-controlled characters.
     */
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getPlayerList(){
        ConcurrentHashMap<Integer,GameCharacter> list=new ConcurrentHashMap<>();
        for(GameCharacter c:eventManager.getObjectList().values())
            if (c.isHuman()) list.put(c.getId(),c);
        return list;
    }
    
    /**
     * Living-only shortcuts to getMobList.
     */
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getLivingMobList(FactionEnum faction){
        return getMobList(faction,true);
    }
    
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getLivingMobList(NpcEnum npc){
        return getMobList(npc,true);
    }
    
    /**
     * Matches the NpcEnum and the tier derived from height, whether the character is alive or
     * dead.
     */
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getMobListByEnumFromTier(int tier,NpcEnum npc){
        ConcurrentHashMap<Integer,GameCharacter> list=new ConcurrentHashMap<>();
        for(GameCharacter c:eventManager.getObjectList().values())
            if (c.getNpcEnum().equals(npc) && getTierFromY(c)==tier) list.put(c.getId(),c);
        return list;
    }
    
     /**
      * Same as above, but aliveness must equal isAlive exactly, so false returns only dead
      * characters.
      */
     public synchronized ConcurrentHashMap<Integer,GameCharacter> getMobListByEnumFromTier(int tier,NpcEnum npc,boolean isAlive){
        ConcurrentHashMap<Integer,GameCharacter> list=new ConcurrentHashMap<>();
        for(GameCharacter c:eventManager.getObjectList().values())
            if (c.getNpcEnum().equals(npc) && c.isAlive()==isAlive && getTierFromY(c)==tier) list.put(c.getId(),c);
        return list;
    }
     
    /**
     * Matches the NpcEnum and the spawned state exactly.
     */
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getSpwanMobListByEnum(NpcEnum npc,boolean isSpawn){
        ConcurrentHashMap<Integer,GameCharacter> list=new ConcurrentHashMap<>();
        for(GameCharacter c:eventManager.getObjectList().values())
            if (c.getNpcEnum().equals(npc) && isSpawn==c.isSpawn()) list.put(c.getId(),c);
        return list;
    }
    
    /**
     * A character matches when it equals any listed NpcEnum. Repeated entries in the list add
     * nothing, since results are keyed by id.
     */
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getMobListByEnumFromTier(int tier,boolean isAlive,NpcEnum... npcList){
        ConcurrentHashMap<Integer,GameCharacter> list=new ConcurrentHashMap<>();
        for(GameCharacter c:eventManager.getObjectList().values()){
            for(NpcEnum npc:npcList){
                if (c.getNpcEnum().equals(npc) && isAlive==c.isAlive() && getTierFromY( c)==tier) list.put(c.getId(),c);
            }
        }
        return list;
    }
    
    
    /**
     * As above, without the tier test.
     */
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getMobListByEnum(NpcEnum[] npcList,boolean isAlive){
        ConcurrentHashMap<Integer,GameCharacter> list=new ConcurrentHashMap<>();
        for(GameCharacter c:eventManager.getObjectList().values()){
            for(NpcEnum npc:npcList){
                if (c.getNpcEnum().equals(npc) && isAlive==c.isAlive()) list.put(c.getId(),c);
            }
        }
        return list;
    }
    
    
    /**
     * Spawned characters outside the Merals faction. isAlive true keeps only living ones, and
     * false keeps all of them.
     */
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getSpawnMobList( FactionEnum faction,boolean isAlive ){
        ConcurrentHashMap<Integer,GameCharacter> list=new ConcurrentHashMap<>();
        for(GameCharacter c:eventManager.getObjectList().values())
            if (!c.getNpcEnum().getFaction().equals(FactionEnum.Merals) && c.isSpawn()){
                          if (isAlive){ if (c.isAlive()) list.put(c.getId(),c);} 
                           else list.put(c.getId(),c);}
        return list;
    }
    
    /**
     * isAlive true keeps only living characters, while false keeps every match, living or dead,
     * unlike the exact match in the tier filters.
     */
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getMobList(NpcEnum npc,boolean isAlive){
        ConcurrentHashMap<Integer,GameCharacter> list=new ConcurrentHashMap<>();
        for(GameCharacter c:eventManager.getObjectList().values())
            if (c.getNpcEnum().equals(npc)) if (isAlive) { if (c.isAlive()) list.put(c.getId(),c);} 
                 else list.put(c.getId(),c);
        return list;
    }

  
    /**
     * Same rule as the NpcEnum version, filtering by faction instead.
     */
    public synchronized ConcurrentHashMap<Integer,GameCharacter> getMobList(FactionEnum faction,boolean isAlive){
        ConcurrentHashMap<Integer,GameCharacter> list=new ConcurrentHashMap<>();
        for(GameCharacter c:eventManager.getObjectList().values())
          if (c.getNpcEnum().getFaction().equals(faction)) if (isAlive) { if (c.isAlive()) list.put(c.getId(),c);} 
                                                              else list.put(c.getId(),c);
        return list;
    }
    
    
    /**
     * The executor is static, so these accessors read and replace the one executor shared by all
     * managers.
     */
    public synchronized ScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }

    public synchronized void setExecutor(ScheduledThreadPoolExecutor executor) {
        GameManager.executor = executor;
    }

    /**
     * Logs a warning and returns null for an unknown id.
     */
    public synchronized AbstractGameWorldObject getGameWorldObject(int id){
        if (!getWorldManager().gameWorldObjectList.containsKey(id)){
                tl("getGameWorldObject() : not found ["+id+"]", Level.WARNING);
                return null;
        }
        return getWorldManager().getGWObject(id);
    }
    
    
    
    /**
     * Returns the first match in map iteration order, or null. Name matching ignores case.
     */
    public synchronized GameCharacter getGameCharacter(NpcEnum npcEnum){
        for(GameCharacter gc:getGameCharactertList().values()) if (gc.getNpcEnum().equals(npcEnum)) return gc;
        return null;
    }
    
    public synchronized GameCharacter getGameCharacter(String charName){
        for(GameCharacter gc:getGameCharactertList().values()) if (gc.getName().equalsIgnoreCase(charName)) return gc;
        return null;
    }
  
  
    /**
     * Index into a snapshot array in map iteration order. An index outside the range throws
     * ArrayIndexOutOfBoundsException.
     */
    public synchronized GameCharacter getGameCharacterByIndex(int index){
        return (GameCharacter)getGameCharactertList().values().toArray()[index];
    }
  
    /**
     * Checks for the key before reading, so an unknown id gives null.
     */
    public synchronized GameCharacter getGameCharacter(int id){
        if (!getGameCharactertList().containsKey(id)){
                return null;
        }
        return eventManager.getObject(id);
    }
    
    /**
     * Same indexing rule as the character version, over the map registry.
     */
    public synchronized GameMap getGameMapByIndex(int index){
        return (GameMap)gameMapList.values().toArray()[index];
    }
    
    /**
     * Matches on a substring of the map name and returns the first hit, so a short name may match
     * several maps.
     */
    public synchronized GameMap getGameMap(String mapName){
        for (GameMap gm:gameMapList.values()){
            if (gm.getName().contains(mapName)) return gm;
        }
        tl("getGameMap() : not found ["+mapName+"]", Level.WARNING);
        return null;
    }
    
    /**
     * Scans for the id and logs a warning on a miss.
     */
    public synchronized GameMap getGameMap(int id){
        for (GameMap gm:gameMapList.values()){
            if (gm.getId()==id) return gm;
        }
        tl("getGameMap() : not found ["+id+"]", Level.WARNING);
        return null;
    }
   

    /**
     * This is the same map that every character filter above iterates.
     */
    public synchronized ConcurrentHashMap<Integer, GameCharacter> getGameCharactertList() {
        return eventManager.getObjectList();
    }

    public synchronized HashMap<Integer,GameMap> getGameMapList(){
        return gameMapList;
    }
    
    
    /**
     * Count taken from the event manager's registry.
     */
    public synchronized int getGameCharacterCount() {
        return eventManager.getNbObject();
    }
    
    public synchronized Node getRootNode() {
        return rootNode;
    }
  
    /**
     * Delegates to Storage rather than to this manager's registry.
     */
    public Player getPlayer(){
        return Storage.getPlayer();
    }
    
    public HashMap<String,InstanceObject> getInstanceList(){
       return instanceList;
    }

    /**
     * Plain accessors for the display options above.
     */
    public boolean isUseFullscreen() {
        return useFullscreen;
    }

    public void setUseFullscreen(boolean useFullscreen) {
        this.useFullscreen = useFullscreen;
    }

    public boolean isUseFog() {
        return useFog;
    }

    public void setUseFog(boolean useFog) {
        this.useFog = useFog;
    }

    public boolean isUseLowQuality() {
        return useLowQuality;
    }

    public void setUseLowQuality(boolean useLowQuality) {
        this.useLowQuality = useLowQuality;
    }

    public boolean isUseSsao() {
        return useSsao;
    }

    public void setUseSsao(boolean useSsao) {
        this.useSsao = useSsao;
    }

    public boolean isUseDof() {
        return useDof;
    }

    public void setUseDof(boolean useDof) {
        this.useDof = useDof;
    }

    public boolean isUsePssm() {
        return usePssm;
    }

    public void setUsePssm(boolean usePssm) {
        this.usePssm = usePssm;
    }

    public boolean isUseDynlight() {
        return useDynlight;
    }

    public void setUseDynlight(boolean useDynlight) {
        this.useDynlight = useDynlight;
    }
    
  
    /**
     * Plain accessors for the volume levels.
     */
    public float getIgMusicPower() {
        return IgMusicPower;
    }

    public void setIgMusicPower(float IgMusicPower) {
        this.IgMusicPower = IgMusicPower;
    }

    public float getOffMusicPower() {
        return OffMusicPower;
    }
    
    public void setOffMusicPower(float OffMusicPower) {
        this.OffMusicPower = OffMusicPower;
    }

    /**
     * The boxed parameter is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setAmbientPower(Float newValue) {
       this.ambientPower=newValue;
    }

    public float getAmbientPower() {
        return ambientPower;
    }

    public float getFxPower() {
        return fxPower;
    }

    public void setFxPower(float fxPower) {
        this.fxPower = fxPower;
    }

    /**
     * Null until prepareSelectionCircle has run.
     */
    public Spatial getSelectionCircle(){
        return circle;
    }
    
     /**
      * Stored as given and returned unchanged by the getter.
      */
     public void setAdvancedSkillManager(AdvancedSkillManager asm){
       this.asm=asm;
    }
    
    public AdvancedSkillManager getAdvancedSkillManager(){
       return this.asm;
    }

    /**
     * Returns the live map, so callers' changes affect this manager.
     */
    public EnumMap<NpcEnum, GameCharacter> getBossList() {
        return bossList;
    }

    /**
     * Returns the live list, so callers may add to it directly.
     */
    public ArrayList<Integer> getAddedNamedMapId() {
        return addedNamedMapId;
    }

}
