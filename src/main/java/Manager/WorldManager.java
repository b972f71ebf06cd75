/*
 * Builds and owns the world-side state of the game: a static registry of FX prototypes, per-floor
 * lists of scenery particle emitters, and an id-keyed registry of interactive world objects such
 * as doors, chests and books. buildFX loads each FX model once and attaches its timing or motion
 * control and an optional sound; runFX later clones a prototype by key to play it. loadEmitters
 * reads each map's _Emit.scene text and turns every tagged line into a key holding the tag and
 * rotation, paired with a position. addEmitterToWorld then sends each key either to visual
 * emitters and lights on the client or to physical objects and mob spots off it. createGWO places
 * objects sent by request, and manageQuestItem marks random chests and NPCs as quest carriers, so
 * it must run after chests are registered.
 */
package Manager;

import Controls.FireControl;
import Controls.RotationControl;

import Entity.AbstractGameWorldObject;
import Entity.GameBindCrystal;
import Entity.GameBook;
import Entity.GameChest;
import Entity.GameCrystal;
import Entity.GameDoor;
import Entity.GamePrimus;
import Entity.Npc;

import Enum.ActionDialogEnum;
import Enum.KeyTypeEnum;
import Enum.NpcEnum;
import Enum.QuestEnum;
import Enum.QuestEventEnum;
import Enum.QuestItemEnum;
import Enum.SkillEnum;

import FX.AbstractFxControl;
import FX.EmitterControlFX;

import Interaction.ActionDialog;

import Item.AbstractItem;

import Main.Storage;

import Map.GameMap;

import Mod.DefenseMod;

import Requests.CreateGWObjectRequest;

import Server.ServerMain;

import Skill.AbstractMotionControl2;
import Skill.ChargeMotionControl;
import Skill.LinearMotionControl;

import Tools.DataManager;
import Tools.Tools_2;

import Trigger.InstanceObject;
import Trigger.ZonePortal;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioNode;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.bullet.util.CollisionShapeFactory;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.effect.shapes.EmitterBoxShape;
import com.jme3.font.BitmapText;
import com.jme3.light.Light;
import com.jme3.light.PointLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

/**
 * Holds two kinds of state. The FX map and several materials are static, so every instance shares
 * them and each client-side construction or buildFX call reassigns them. The emitter and object
 * registries belong to each instance and fill up as maps load.
 */
public class WorldManager extends AbstractManager {

    // FX, emitters, lights
    public Node worldNode;
    public Spatial sky;
    public AssetManager assetManager;
    /**
     * Set and read only through setLoaded and isLoaded; nothing in this class changes it by
     * itself.
     */
    public boolean loaded = false;
    public final float MAX_LIFETIME = 1.5f;
    public ParticleEmitter fireP;
    /**
     * Maps a floor index to a map of emitter key to handle. The constructor seeds only floors 0, 1
     * and 2. The emitter procedures look up gameMap.getMatrixFloor() here with no null check, so
     * every map that gets emitters must sit on one of those floors. Inner keys come from
     * emitterCount, so they are unique across all floors.
     */
    public final TreeMap<Integer, TreeMap<Integer, EmitterHandler>> emitterMasterList = new TreeMap<>();
    // Color list
    public ColorRGBA fireRed = new ColorRGBA(1f, 0f, 0f, 1f);
    /**
     * Shared color constants. createGWO and createDynLight clone them before scaling, because
     * ColorRGBA.multLocal changes the object in place and would dim every later user of the same
     * field.
     */
    public ColorRGBA redShield = new ColorRGBA(1f, 0f, 0f, 0.75f);
    public ColorRGBA bindPurple = new ColorRGBA(0.75f, 0.58f, 0.85f, 1f);
    public ColorRGBA playerTorchColor = new ColorRGBA(0.84f, 0.64f, 0.54f, 1f);
    public ColorRGBA fireColor = new ColorRGBA(1.00f, 0.60f, 0.40f, 1f);
    public ColorRGBA fireYellow = new ColorRGBA(1.00f, 1.00f, 0.00f, 0.50f);
    public ColorRGBA blueColor = new ColorRGBA(0.20f, 0.20f, 1.00f, 0.75f);
    public ColorRGBA iceColor = new ColorRGBA(0.30f, 0.75f, 0.90f, 0.75f);
    public ColorRGBA greenColor = new ColorRGBA(0.20f, 1.00f, 0.20f, 0.75f);
    public ColorRGBA orangeColor = new ColorRGBA(1.00f, 0.50f, 0.10f, 0.75f);
    /**
     * Named skill and FX colors, filled once by the constructor. buildFX reads them, so it must
     * run after construction. getColorClone hands out copies.
     */
    public final HashMap<String, ColorRGBA> colorList = new HashMap<>();
    public final HashMap<String, Vector3f> emitterInfoList = new HashMap<>();
    /**
     * Every registered world object, keyed by id. It is a TreeMap, so scans such as
     * getGameWorldObjectList walk in ascending id order. Registering an id that is already present
     * replaces the earlier object.
     */
    public final TreeMap<Integer, AbstractGameWorldObject> gameWorldObjectList = new TreeMap<>();
    public Material mat_selectFlag;
    public BitmapText selectFlag;
    /**
     * Static, and loaded only during construction when GameManager.isClient. loadMaterial uses it
     * as the last fallback for scene parts whose own material cannot be loaded.
     */
    public static Material ligthMemoMaterial;
    /**
     * Loaded only on the client; addDust gives it to every dust emitter it creates.
     */
    private Material mat_Fog_Particles;
    public Material phaseShift_mat;
    public static Material mat_Ice;
    public static HashMap<String, AudioNode> listAudioFX = new HashMap<>();
    /**
     * FX prototypes keyed by the names buildFX registers. The map is static, so all instances
     * share it. runFX never plays a stored node directly; it plays a clone and leaves the
     * prototype untouched. Storing the same key twice keeps the later prototype.
     */
    public static HashMap<String, Node> listJ3oFX = new HashMap<>();
    public FireControl campFireControl;
    public AudioNode fireCrackle;
    // Emitters TAG matched on the node name
    private String townTorch_Tag = "name=\"Emit_Light";
    private String egout_Tag = "name=\"Emit_Egout";
    private String fontaine_Tag = "name=\"Emit_Fontaine";
    private String townSmoke_Tag = "name=\"Emit_Chemine";
    // Emitters TAG matched on the mesh file
    private String candelabre_Tag = "meshFile=\"Emit_Candelabre";
    private String torch_Tag = "meshFile=\"Emit_Torch";
    private String autel_Tag = "meshFile=\"Emit_Autel";
    private String lustre_Tag = "meshFile=\"Emit_Lustre";
    private String bougie_Tag = "meshFile=\"Emit_Bougie";
    /**
     * This is a prefix of bougie_Tag, so a line holding Emit_Bougie contains it too. seekSceneFile
     * tests bou_Tag first, so such a line's key carries this shorter tag. addEmitterToWorld
     * handles both tags the same way.
     */
    private String bou_Tag = "meshFile=\"Emit_Bou";
    private String lanterne_Tag = "meshFile=\"Emit_Lanterne";
    private String brasero_Tag = "meshFile=\"Emit_Brasero";
    /**
     * seekSceneFile collects keys for this tag, but addEmitterToWorld has no branch for it, so
     * those keys pass through without effect.
     */
    private String enaren_Tag = "meshFile=\"Emit_Enaren";
    private String portal_Tag = "meshFile=\"Emit_Portal";
    private String chest_Tag = "meshFile=\"Emit_Coffre";
    private String porte_Tag = "meshFile=\"Emit_Porte";
    private String herse_Tag = "meshFile=\"Emit_Herse";
    private String cristal_Tag = "meshFile=\"Emit_Cristale";
    private String cendre_Tag = "meshFile=\"Emit_Cendre";
    private String book_Tag = "meshFile=\"Emit_Book";
    private String bind_Tag = "meshFile=\"Emit_Bind";
    private String primus_Tag = "meshFile=\"Emit_Primus";
    private String rack_Tag = "meshFile=\"Emit_Ratelier";
    private String eau_Tag = "meshFile=\"Emit_Degadeso17";
    private String mob_Spot_Tag2 = "name=\"Spot";

    /**
     * Decides whether emitter, crystal and portal placement also adds point lights. It is set at
     * construction and changed only through setUseDynLight. buildFX takes its own flag instead.
     */
    private boolean useDynLight;
    /**
     * Running key for emitterMasterList and suffix for light node names. Nothing here resets it,
     * so keys stay unique across several loadEmitters calls. The per-map figure that loadEmitters
     * logs divides this cumulative total.
     */
    private int emitterCount = 0;
    /**
     * A quarter turn about the negative X axis. Each emitter procedure right-multiplies the scene
     * rotation by it, so the turn is applied in the emitter's own frame before the scene rotation.
     */
    private final Quaternion PITCH090 = new Quaternion().fromAngleAxis(FastMath.HALF_PI, new Vector3f(-1, 0, 0));
    /**
     * addEmitterToWorld tests nextRandomFloat() > rate. With 0.8, a chest is built as the default
     * random chest about 20% of the time. With 0.4 below, a rack is built that way about 60% of
     * the time. See runEmitterChestProcedure for what each outcome builds.
     */
    private float chestSpwanRate = 0.8f;
    private float rackSpwanRate = 0.4f;

    /**
     * Loads the render materials only on the client, then creates the empty world node that FX and
     * motion controls are tied to. It also seeds the three floor lists and the named colors. FX
     * prototypes are not built here; buildFX does that.
     */
    public WorldManager(final SimpleApplication app, boolean useDynLight) {
        super(app);

        this.useDynLight = useDynLight;
        this.assetManager = app.getAssetManager();
        worldNode = new Node("worldNode");
        // These three materials are not loaded on a server. Code that uses them, such as addDust
        // and loadMaterial's fallback, relies on a client having constructed a WorldManager.
        if (GameManager.isClient) {
            mat_Fog_Particles = assetManager.loadMaterial("Materials/Generated/Ice_Dust_Material_Emitter.j3m");
            ligthMemoMaterial = assetManager.loadMaterial("Materials/ServerMapLightMaterial.j3m");
            mat_Ice = assetManager.loadMaterial("Materials/FX/Frozen_FX.j3m");
        }
        // Initialise emitter floor list
        emitterMasterList.put(0, new TreeMap<Integer, EmitterHandler>());
        emitterMasterList.put(1, new TreeMap<Integer, EmitterHandler>());
        emitterMasterList.put(2, new TreeMap<Integer, EmitterHandler>());

        // hud color / FX color and dynamic light color
        colorList.put("Stabia", new ColorRGBA(0.3f, 0.5f, 1f, 1f));
        // The keys below are the names buildFX passes to colorList.get. If buildFX asks for a key
        // missing from this map, it gets a null color.
        colorList.put("Yshante", new ColorRGBA(0.5f, 1f, 0.5f, 1f));
        colorList.put("YshanteDmg", new ColorRGBA(1f, 0.90f, 0.45f, 1f));
        colorList.put("YshanteDmg2", new ColorRGBA(0.74f, 0.91f, 0.87f, 1f));
        colorList.put("Bromhar", new ColorRGBA(1f, 0.5f, 0.15f, 1f));
        colorList.put("Nerhacte", new ColorRGBA(0.2f, 0.5f, 0.5f, 1f));
        colorList.put("Aelien", new ColorRGBA(0.8f, 0.5f, 0.8f, 1f));
        colorList.put("IronWill_FX", new ColorRGBA(0.75f, 0.9f, 0.4f, 1f));
        colorList.put("LevelUp", ColorRGBA.White);
        colorList.put("LevelUpSB", new ColorRGBA(0.8f, 0.5f, 0.8f, 1f)); // Andleig Will
        colorList.put("ChaosHeal", new ColorRGBA(0.8f, 0.5f, 0.8f, 1f));

    }

    /**
     * Loads every FX prototype into listJ3oFX. Each call loads its model synchronously through the
     * asset manager, so this is slow and must finish before runFX is asked for any of these keys.
     * The useDynLight argument, not the field, decides which prototypes carry a light color.
     */
    public final void buildFX(boolean useDynLight) {
        this.phaseShift_mat = assetManager.loadMaterial("Materials/PhaseShift_Material.j3m");

        // general attack
        createImpactJ3oFX("CloseAttack", "CloseAttack_FX", 1000f, false, null, 1f);
        // The six-argument overloads take the sound name from fxName up to "_FX": RangedAttack_FX
        // plays Sounds/Effects/Skills/RangedAttack.wav. Calls with an extra string name the sound
        // explicitly. This lets models share a sound: IronWill, a few lines on, pairs its own
        // model with the AegisOfThorns sound and a 5000 timeout.
        createImpactJ3oFX("RangedAttack", "RangedAttack_FX", 1000f, false, null, 1f);

        // enemy basic attack
        createImpactJ3oFX("ManaLeech", "ManaLeech_FX", 1000f, false, null, 1f);
        createImpactJ3oFX("LifeLeech", "LifeLeech_FX", 1000f, false, null, 1f);

        // auto defense
        createImpactJ3oFX("IronWill", "IronWill_FX", "AegisOfThorns", 5000f, false, null, 1f);
        createImpactJ3oFX("ResistAll", "ResistAll_FX", 1000f, false, null, 1f);
        createImpactJ3oFX("Heal", "Heal_FX", 1000f, false, null, 1f);
        createImpactJ3oFX("Energy", "Energy_FX", 1000f, false, null, 1f);

        // decorative
        createImpactJ3oFX("BuffBook", "BuffBook_FX", 3000f, false, null, 0.5f);
        createImpactJ3oFX("LevelUp", "LevelUp_FX", 3000f, useDynLight, colorList.get("LevelUp"), 0.5f);
        createImpactJ3oFX("LevelUpSB", "LevelUpSB_FX", 3000f, useDynLight, colorList.get("LevelUpSB"), 0.5f);

        createImpactJ3oFX("Defense", "Defense_FX", 1000f, false, null, 1f); // Defense Skill
        createImpactJ3oFX("ChaosHeal", "ChaosHeal_FX", 1000f, false, null, 1f); // Defense Skill

        // MILITARY
        createImpactJ3oFX("ChaosStrike", "ChaosStrike_FX", 1500f, false, null, 1f);
        createImpactJ3oFX("RagingClaws", "RagingClaws_FX", 2000f, false, null, 1f);

        //  WIZARD
        createImpactJ3oFX("EnergyBurn", "EnergyBurn_FX", 2000f, false, null, 1f);
        createImpactJ3oFX("PowerWave", "PowerWave_FX", 3000f, false, null, 1f);

        // CHAOSHERO
        createImpactJ3oFX("Smash", "Ravage_Impact_FX", "Smash", 1500f, false, null, 1f); // Smash generic
        // When the light flag is on, IceStorm's control gets the Stabia color. When it is off, or
        // for entries passed false and null, the FX carries no light color.
        createImpactJ3oFX("IceStorm", "IceStorm_FX", 3000f, useDynLight, colorList.get("Stabia"), 1f);
        createImpactJ3oFX("ChaosRevenge", "ChaosRevenge_FX", 1000f, false, null, 1f);
        createImpactJ3oFX("BloodStorm", "BloodStorm_FX", 2000f, useDynLight, colorList.get("Bromhar"), 1f);
        // MarkOfChaos reuses the RangedAttack_FX model under its own key. The later Mark keys
        // reuse the same model and share the Mark sound.
        createImpactJ3oFX("MarkOfChaos", "RangedAttack_FX", 1000f, false, null, 1f); // Mark generic

        // BROMHAR
        createImpactJ3oFX("Rotting", "Rotting_FX", "Rotting", 2500f, false, null, 1f);
        createImpactJ3oFX("Rotting_1", "Rotting_1_FX", "Rotting", 2500f, false, null, 1f);
        createImpactJ3oFX("Rotting_2", "Rotting_2_FX", "Rotting", 2500f, false, null, 1f);
        createImpactJ3oFX("Shredding", "Shredding_FX", 2000f, false, null, 0.5f);
        createImpactJ3oFX("Enrage", "WarriorFury_FX", "Charge_Impact", 2000f, false, null, 0.75f);

        // SB
        createImpactJ3oFX("Mage1", "EnergyBlast_FX", "EnergyBlast", 1000f, false, null, 1f);
        createImpactJ3oFX("Mage2", "PsychicAssault_FX", "PsychicAssault", 1000f, false, null, 0.75f);
        createImpactJ3oFX("guardian1", "ShieldSlam_FX", "ShieldSlam", 300f, false, null, 1f);
        createImpactJ3oFX("guardian2", "ExaltedStrikes_Impact_FX", "ExaltedStrikes_Impact", 300f, false, null, 1f);

        // Environment FX - visual & sound -
        createEnvFX("SwarmSpawn", "SwarmSpawn_FX", 4000f, false, null, 1f);
        // MobSpawn shares the SwarmSpawn_FX model under a second key. Environment FX load from
        // Models/FX rather than Models/FX/Skills.
        createEnvFX("MobSpawn", "SwarmSpawn_FX", 4000f, false, null, 1f);
        createEnvFX("AndleigWill", "AndleigWill_FX", 3000f, useDynLight, colorList.get("LevelUpSB"), 1f);
        // Bind and QuestEvent name the Magic sound explicitly, so both play
        // Sounds/Effects/Magic.wav.
        createEnvFX("Bind", "Bind_FX", "Magic", 2000f, useDynLight, colorList.get("LevelUp"), 1f);
        createEnvFX("QuestEvent", "QuestEvent_FX", "Magic", 3000f, useDynLight, colorList.get("Stabia"), 1f);

        // General Attack FX
        // used by enemy
        createImpactJ3oFX("BurstOfPower", "BurstOfPower_FX", "Ravage_Impact", 1000f, false, null, 1f);
        createImpactJ3oFX("MarkOfStabia", "RangedAttack_FX", "Mark", 1000f, false, null, 1f);

        //STABIA
        createImpactJ3oFX("PsychicAssault", "PsychicAssault_FX", 1000f, useDynLight, colorList.get("Stabia"), 0.75f);
        createImpactJ3oFX("TorrentOfPower_Cast", "TorrentOfPower_Cast_FX", 1000f, false, null, 1f);
        createImpactJ3oFX("TorrentOfPower_Impact", "TorrentOfPower_Impact_FX", 2000f, useDynLight, colorList.get("Stabia"), 1f);

        // Ennemy FX
        createImpactJ3oFX("Barrier", "Barrier_FX", 1000f, useDynLight, colorList.get("Stabia"), 0.5f);
        createImpactJ3oFX("EnergyBlast", "EnergyBlast_FX", 1000f, useDynLight, colorList.get("Stabia"), 1f);
        createImpactJ3oFX("ShockWave", "ShockWave_FX", 1000f, useDynLight, colorList.get("Stabia"), 1f);

        // Projectile
        createInfiniteJ3oFX("TorrentOfPower_Bolt", "TorrentOfPower_Bolt_FX", false, null, new LinearMotionControl(worldNode, 45f, 2000));
        // Stage FX
        createAeraJ3oFX("TimeTrap", "TimeTrap_FX", 6000f, useDynLight, colorList.get("Stabia"), 0.5f, new RotationControl());

        // NERHACTE
        createImpactJ3oFX("MarkOfNerhacte", "RangedAttack_FX", "Mark", 1000f, false, null, 1f);
        // Projectile
        createInfiniteJ3oFX("Ravage_Bolt", "Ravage_Bolt_FX", false, null, new LinearMotionControl(worldNode, 50f, 3500, 2000));
        createImpactJ3oFX("Ravage_Impact", "Ravage_Impact_FX", 1000f, useDynLight, colorList.get("Nerhacte"), 1f);
        createImpactJ3oFX("Ravage_Cast", "Ravage_Cast_FX", 1000f, false, null, 1f);

        createImpactJ3oFX("ShieldSlam", "ShieldSlam_FX", 300f, useDynLight, colorList.get("Nerhacte"), 1f);
        createImpactJ3oFX("Sentence", "Sentence_FX", "RangedAttack", 1000f, false, null, 1f);
        createImpactJ3oFX("Prescience", "Prescience_FX", 2000f, useDynLight, colorList.get("Nerhacte"), 1f);
        createImpactJ3oFX("ExaltedStrikes_Cast", "ExaltedStrikes_Cast_FX", 1500f, false, null, 1f);
        createImpactJ3oFX("ExaltedStrikes_Impact", "ExaltedStrikes_Impact_FX", 500f, useDynLight, colorList.get("Nerhacte"), 1f);
        createImpactJ3oFX("Provocation", "Provocation_FX", 500f, useDynLight, colorList.get("Nerhacte"), 1f);

        // stage FX
        createAeraJ3oFX("TakeCover", "TakeCover_FX", 5000f, useDynLight, colorList.get("Nerhacte"), 1f, null);

        // BROMHAR
        createImpactJ3oFX("MarkOfBromhar", "RangedAttack_FX", "Mark", 2000f, false, null, 1f);
        createImpactJ3oFX("WarriorFury", "WarriorFury_FX", 2000f, useDynLight, colorList.get("Bromhar"), 0.75f);
        // Projectile
        createInfiniteJ3oFX("Charge_Bolt", "Charge_Bolt_FX", false, null, new ChargeMotionControl(worldNode, 30f, 3000, 1000));
        // Impact
        createImpactJ3oFX("Charge_Impact", "Charge_Impact_FX", 2000f, useDynLight, colorList.get("Bromhar"), 1f);
        createImpactJ3oFX("Charge_Cast", "Charge_Cast_FX", 2000f, false, null, 1f);

        createImpactJ3oFX("WarCry", "WarCry_FX", 2000f, useDynLight, colorList.get("Bromhar"), 1f);
        createImpactJ3oFX("Rampage", "Rampage_FX", 2000f, useDynLight, colorList.get("Bromhar"), 1f);
        createImpactJ3oFX("BreathOfBromhar", "BreathOfBromhar_FX", 2000f, false, null, 1f);

        // A scale of 3 is applied to the prototype node itself, so every clone runFX makes starts
        // from that enlarged size.
        createImpactJ3oFX("Devastation_Impact", "Devastation_Impact_FX", 2000f, useDynLight, colorList.get("Bromhar"), 3f);
        createImpactJ3oFX("Devastation_Cast", "Devastation_Cast_FX", 2000f, false, null, 1f);
        createImpactJ3oFX("BloodForBromhar", "BloodForBromhar_FX", 2000f, useDynLight, colorList.get("Bromhar"), 2f);
        createImpactJ3oFX("RainOfBlood", "RainOfBlood_FX", 2000f, false, null, 1f);

        // YSHANTE
        createImpactJ3oFX("MarkOfYshante", "RangedAttack_FX", "Mark", 1000f, false, null, 1f);
        createImpactJ3oFX("Appeasement", "Appeasement_FX", 1500f, useDynLight, colorList.get("Yshante"), 1f);
        createImpactJ3oFX("HealingWave", "HealingWave_FX", "Heal", 1000f, useDynLight, colorList.get("Yshante"), 1f);
        // stage FX
        createAeraJ3oFX("Sanctuary", "Sanctuary_FX", 6000f, useDynLight, colorList.get("Yshante"), 1f, null);

        // AegisOfThorns reuses the Heal_FX model but keeps its own sound.
        createImpactJ3oFX("AegisOfThorns", "Heal_FX", "AegisOfThorns", 1500f, useDynLight, colorList.get("Yshante"), 1f);
        createImpactJ3oFX("AvengingStrike", "AvengingStrike_FX", 1500f, useDynLight, colorList.get("YshanteDmg"), 1f);
        createImpactJ3oFX("LunarImpact", "LunarImpact_FX", 2000f, useDynLight, colorList.get("YshanteDmg2"), 1f);
        // Ennemy FX
        createImpactJ3oFX("YshanteRevenge", "YshanteRevenge_FX", 1000f, false, null, 1f);
        createImpactJ3oFX("TrapOfLight", "TrapOfLight_FX", 1500f, false, null, 1f);
        // Projectile
        createInfiniteJ3oFX("BreathOfLife_Bolt", "BreathOfLife_Bolt_FX", false, null, new LinearMotionControl(worldNode, 80f, 1000));
        // Impact
        createImpactJ3oFX("BreathOfLife_Impact", "BreathOfLife_Impact_FX", 1000f, useDynLight, colorList.get("YshanteDmg"), 1f);

        // AELIEN
        createImpactJ3oFX("MarkOfAelien", "RangedAttack_FX", "Mark", 1000f, false, null, 1f);
        createImpactJ3oFX("ShadowWalk_Impact", "ShadowWalk_Impact_FX", 1500f, useDynLight, colorList.get("Aelien"), 1f);
        createImpactJ3oFX("ShadowWalk_Cast", "ShadowWalk_Cast_FX", 1500f, false, null, 1f);
        createImpactJ3oFX("Evanescence", "Evanescence_FX", 3000f, false, null, 1f);
        createImpactJ3oFX("SilentHit", "SilentHit_FX", 1500f, useDynLight, colorList.get("Aelien"), 1f);
        createImpactJ3oFX("Slice", "Slice_FX", 500f, useDynLight, colorList.get("Aelien"), 2f);
        createImpactJ3oFX("BackStab", "BackStab_FX", 1000f, useDynLight, colorList.get("Aelien"), 1f);
        createImpactJ3oFX("SerialKiller", "SerialKiller_FX", 1000f, useDynLight, colorList.get("Aelien"), 1f);

    }

    /**
     * Loads Models/FX/Skills/<fxName>.j3o, scales it, and adds an EmitterControlFX with the given
     * lifetime and optional light color. It can add one extra control, such as the rotation used
     * by TimeTrap. It then attaches a sound and stores the node under index2.
     */
    public final void createAeraJ3oFX(String index2, String fxName, float timeOut, boolean useDL, ColorRGBA color, float scale, AbstractControl motionControl) {
        Node fx = (Node) assetManager.loadModel("Models/FX/Skills/" + fxName + ".j3o");
        fx.scale(scale);
        fx.addControl(new EmitterControlFX(worldNode, timeOut, null, useDL, color, null));
        if (motionControl != null) {
            fx.addControl(motionControl);
        }
        // The control was added just above, so this lookup finds it and the sound block runs for
        // every area FX.
        if (fx.getControl(EmitterControlFX.class) != null) {
            try {
                // The sound name is fxName before its first "_FX": TakeCover_FX gives
                // Sounds/Effects/Skills/TakeCover.wav. If the file is missing, the exception is
                // logged and the FX is still registered, just without sound.
                AudioNode ae = new AudioNode(assetManager, "Sounds/Effects/Skills/" + fxName.split("_FX")[0] + ".wav", false);
                ((EmitterControlFX) fx.getControl(EmitterControlFX.class)).setSound(ae);
                // Reverb and volume are set after setSound on the same AudioNode object, so they
                // still apply to the sound the control holds.
                ae.setReverbEnabled(false);
                ae.setVolume(0.15f);
            } catch (Exception e) {
                tl("createAeraJ3oFX() : Audio file for " + fxName.split("_FX")[0] + " not found.", Level.WARNING);
            }
        }
        // put replaces any earlier prototype stored under the same key.
        listJ3oFX.put(index2, fx);
    }

    /**
     * Builds projectile prototypes. They are not scaled and get no EmitterControlFX, so nothing
     * here ends them on a timer. The motion control takes the light settings and the sound.
     * Without a motion control, the node is stored bare and no sound is tried.
     */
    public final void createInfiniteJ3oFX(String index2, String fxName, boolean useDL, ColorRGBA color, AbstractMotionControl2 motionControl) {

        Node fx = (Node) assetManager.loadModel("Models/FX/Skills/" + fxName + ".j3o");

        if (motionControl != null) {
            motionControl.setUseDynLight(useDL);
            motionControl.setLightColor(color);
            fx.addControl(motionControl);
            try {
                AudioNode ae = new AudioNode(assetManager, "Sounds/Effects/Skills/" + fxName.split("_FX")[0] + ".wav", false);
                ((AbstractMotionControl2) fx.getControl(AbstractMotionControl2.class)).setSound(ae);
                ae.setReverbEnabled(false);
                ae.setVolume(0.15f);
            } catch (Exception e) {
                tl("createInfiniteJ3oFX() : Audio file for " + fxName.split("_FX")[0] + " not found.", Level.WARNING);
            }
        }
        listJ3oFX.put(index2, fx);
    }

    /**
     * Works like createImpactJ3oFX, but loads the model from Models/FX and the sound from
     * Sounds/Effects, both without the Skills folder. auDio is the sound file name without its
     * extension.
     */
    public final void createEnvFX(String index2, String fxName, String auDio, float timeOut, boolean useDL, ColorRGBA color, float scale) {
        // create a single FX
        Node fx = (Node) assetManager.loadModel("Models/FX/" + fxName + ".j3o");
        fx.scale(scale);
        fx.addControl(new EmitterControlFX(worldNode, timeOut, null, useDL, color, null));
        if (fx.getControl(EmitterControlFX.class) != null) {
            try {
                AudioNode ae = new AudioNode(assetManager, "Sounds/Effects/" + auDio + ".wav", false);
                ((EmitterControlFX) fx.getControl(EmitterControlFX.class)).setSound(ae);
                ae.setReverbEnabled(false);
                ae.setVolume(0.15f);
            } catch (Exception e) {
                tl("createAeraJ3oFX() : Audio file for " + fxName.split("_FX")[0] + " not found.", Level.WARNING);
            }
        }
        listJ3oFX.put(index2, fx);
    }

    /**
     * Takes the sound from the model name: AndleigWill_FX plays AndleigWill.wav.
     */
    public final void createEnvFX(String indx, String fxName, float timeOut, boolean useDL, ColorRGBA color, float scale) {
        createEnvFX(indx, fxName, fxName.split("_FX")[0], timeOut, useDL, color, scale);
    }

    /**
     * Builds a one-shot impact prototype. The model comes from Models/FX/Skills and is scaled. It
     * gets an EmitterControlFX tied to worldNode with timeOut and an optional light color. If the
     * sound Sounds/Effects/Skills/<auDio>.wav loads, it is attached at volume 0.15.
     */
    public final void createImpactJ3oFX(String index2, String fxName, String auDio, float timeOut, boolean useDL, ColorRGBA color, float scale) {
        // create a single FX
        Node fx = (Node) assetManager.loadModel("Models/FX/Skills/" + fxName + ".j3o");
        fx.scale(scale);
        fx.addControl(new EmitterControlFX(worldNode, timeOut, null, useDL, color, null));
        if (fx.getControl(EmitterControlFX.class) != null) {
            try {
                AudioNode ae = new AudioNode(assetManager, "Sounds/Effects/Skills/" + auDio + ".wav", false);
                ((EmitterControlFX) fx.getControl(EmitterControlFX.class)).setSound(ae);
                ae.setReverbEnabled(false);
                ae.setVolume(0.15f);
            } catch (Exception e) {
                tl("createAeraJ3oFX() : Audio file for " + fxName.split("_FX")[0] + " not found.", Level.WARNING);
            }
        }
        listJ3oFX.put(index2, fx);
    }

    /**
     * The sound name follows the model: Heal_FX plays Heal.wav. A name without "_FX" is used
     * whole, because split then returns the full string.
     */
    public final void createImpactJ3oFX(String indx, String fxName, float timeOut, boolean useDL, ColorRGBA color, float scale) {
        createImpactJ3oFX(indx, fxName, fxName.split("_FX")[0], timeOut, useDL, color, scale);
    }

    /**
     * Places a world object. It is given its physics space, map rotation, id and map, then
     * rotated, attached under the map's model and moved to pos in that model's space. The map is
     * looked up in gameMapList by mapId with no check, so that map and its model must already be
     * loaded. Chests are then restored to the loot state the player left them in.
     */
    public void createGWO(AbstractGameWorldObject gwo, Quaternion originalMapRotation, int id, Vector3f pos, Quaternion q, boolean isOpen, int mapId) {
        gwo.setSpace(getBulletAppState().getPhysicsSpace());
        gwo.setMapRotation(originalMapRotation);
        gwo.setId(id);
        gwo.setMap(getGameManager().gameMapList.get(mapId));

        // The rotation is added on top of the model's existing rotation, before the model is
        // attached and moved.
        gwo.getModel().rotate(q);
        gwo.getMap().getModel().attachChild(gwo.getModel());
        gwo.getModel().setLocalTranslation(pos);

        // an already opened door gets no physics
        if (gwo instanceof GameDoor && isOpen) {
            // An open door gets no collision body, so it never blocks movement. Every other object
            // gets one, including an open chest.
            tl("createGWO() : door already opened, ignored", Level.FINER);
        } else {
            gwo.createPhy();
        }

        // Registered under the id set above, replacing any object that already had that id.
        registerGWObject(gwo);

        // A GameCrystal gets its own point light only when dynamic lights are on. The light node
        // sits 15 units back along the model's local Z axis, and its light also joins the map's
        // light list.
        if (gwo instanceof GameCrystal && useDynLight) {
            Node campFireNode = new Node("light_" + gwo.getId() + "_FX");
            // The shared iceColor is cloned before multLocal, which scales in place. A factor of
            // 0.75 turns (0.30, 0.75, 0.90, 0.75) into (0.225, 0.5625, 0.675, 0.5625); alpha is
            // scaled too.
            FireControl fc = new FireControl("light_" + gwo.getId(), new PointLight(), 3f, iceColor.clone().multLocal(0.75f), 40f);
            campFireNode.addControl(fc);
            gwo.getModel().attachChild(campFireNode);
            campFireNode.setLocalTranslation(0, 0, -15f);
            gwo.getMap().getLightList().add(fc.getL());
        }

        if (gwo instanceof GameBindCrystal && useDynLight) {
            // Add local light to the map
            Node campFireNode = new Node("light_" + gwo.getId() + "_FX");
            // Bind crystals follow the same pattern: bindPurple times 0.75, radius 20 instead of
            // 40, placed 1.5 units above the model origin.
            FireControl fc = new FireControl("light_" + gwo.getId(), new PointLight(), 3f, bindPurple.clone().multLocal(0.75f), 20f);
            campFireNode.addControl(fc);
            gwo.getModel().attachChild(campFireNode);
            campFireNode.setLocalTranslation(0, 1.5f, 0);
            gwo.getMap().getLightList().add(fc.getL());
        }

        // Objects flagged open are switched to their open state with forceInteract(false), after
        // their physics and lights exist.
        if (isOpen) {
            gwo.forceInteract(false);
        }

        // A chest carrying an artefact keeps its contents; only other chests are checked against
        // the player's opened-chest record.
        if (gwo instanceof GameChest) {
            if (((GameChest) gwo).isContainsArtefact()) {

                tl("loadEmitters() : " + gwo + " choosen as carrier (" + gwo.getModel().getWorldTranslation() + ")", Level.FINE);

            } else {

                // a chest already opened by the player keeps only its remaining items
                if (Storage.getPlayer().getOpenedChest().get(id) != null) {

                    // getLootChest returns the same gwo registered above under id. A recorded
                    // count of 0 means the player emptied the chest, so its items are cleared and
                    // it is disabled. Any other count re-enables it.
                    GameChest gc = getLootChest(id);
                    gc.forceInteract(false);
                    // 0 means total loot => no loot
                    int resetCount = (Integer) Storage.getPlayer().getOpenedChest().get(id);
                    if (resetCount == 0) {
                        gc.getItemList().clear();
                        gc.setEnabled(false);
                    } else {
                        gc.setEnabled(true);
                        // fill the new chest as its first pick would, then drop items until the
                        // remaining count matches
                        if (resetCount != gc.getObjectCount()) {
                            // Refills the chest as a fresh pick would, then drops items from the
                            // head until the recorded count remains. For example, objectCount 5
                            // with a record of 2 generates five items and polls three. The loop
                            // ends only when the size equals the record, so the record must not
                            // exceed the generated size.
                            gc.generate(Storage.getPlayer().getLvl(), gc.getObjectCount());
                            while (resetCount != gc.getItemList().size()) {
                                gc.getItemList().poll();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unpacks a creation request and passes its fields to the main createGWO.
     */
    public void createGWO(CreateGWObjectRequest createGWORequest, AbstractGameWorldObject gwo) {
        createGWO(gwo, createGWORequest.getMapRotation(), createGWORequest.getId(), createGWORequest.getLoc(), createGWORequest.getQ(), createGWORequest.isOpen(), createGWORequest.getGameMapId());
    }

    /**
     * Keyed by the object's current getId(). The emitter procedures call this right after
     * construction, before any setId, so the id must be fixed by then.
     */
    public void registerGWObject(AbstractGameWorldObject gwo) {
        gameWorldObjectList.put(gwo.getId(), gwo);
    }

    public AbstractGameWorldObject getGWObject(int id) {
        return gameWorldObjectList.get(id);
    }

    /**
     * Scans every object linearly. The tier comes from the object's Y through
     * GameManager.getInstanceTierFromY. Returns an empty list when nothing matches.
     */
    public List<AbstractGameWorldObject> getGameWorldObjectList(byte gwoClass, int tier) {
        // Seek all object from a certain class in a certain tier
        List<AbstractGameWorldObject> result = new ArrayList<>();
        for (AbstractGameWorldObject gwo : gameWorldObjectList.values()) {
            if (gwo.getObjectClassId() == gwoClass && GameManager.getInstanceTierFromY(gwo.getLoc().y) == tier) {
                result.add(gwo);
            }
        }
        return result;
    }

    /**
     * Returns null for an unknown id. An id that belongs to a non-chest object throws
     * ClassCastException.
     */
    public GameChest getLootChest(int id) {
        return (GameChest) getGWObject(id);
    }

    /**
     * Same lookup as getLootChest: null for an unknown id, and ClassCastException when the object
     * is not a door.
     */
    public GameDoor getGameDoor(int id) {
        return (GameDoor) getGWObject(id);
    }

    /**
     * Loads Scenes/<name>.j3o and scales it. On a client, or a server in display context, it swaps
     * in per-part materials. It then builds a static mesh collision body, places the model and
     * body at the map's world location, and rotates non-town maps. Any exception is logged, and
     * whatever node was loaded so far is returned, which may be null.
     */
    public Node createSceneForInstance(GameMap portalMap, float scale) {
        Node map = null;

        try {
            tl("createSceneForInstance() : loading model " + portalMap.getName(), Level.FINE);
            map = (Node) assetManager.loadModel("Scenes/" + portalMap.getName() + ".j3o");
            map.scale(scale);
            map.setName(portalMap.getName());
            // Materials are chosen by tier, which is the matrix floor plus one: floor 0 uses
            // Wrap_T1 and Items_T1.
            int mapTier = portalMap.getMatrixFloor() + 1;
            // Low quality only changes the suffix, for example Materials/Town/TownWall_low.j3m
            // instead of TownWall.j3m.
            String quality = getGameManager().isUseLowQuality() ? "_low.j3m" : ".j3m";
            // add materials variation - Client only
            if (GameManager.isClient || ServerMain.serverContext.equals(ServerMain.CONTEXT_DISPLAY)) {
                // Town scenes keep their parts under a "Town" child and a "Priory" child, and both
                // are walked with the same part names. If either child is missing, the lookup on
                // null throws, and the catch skips the rest, physics included.
                if (portalMap.getName().contains("Town")) {
                    String[] materials = {"TownWrap", "TownDood", "TownWall", "TownPave", "TownDecal", "TownItems", "TownRoche"};
                    Node town = ((Node) map.getChild("Town"));
                    for (String material : materials) {
                        if (town.getChild(material) != null) {
                            String path = "Materials/Town/" + material + quality;
                            loadMaterial(town.getChild(material), path);
                        }
                    }
                    town = ((Node) map.getChild("Priory"));
                    for (String material : materials) {
                        if (town.getChild(material) != null) {
                            String path = "Materials/Town/" + material + quality;
                            loadMaterial(town.getChild(material), path);
                        }
                    }
                } else {
                    // Other maps name their parts Priest*. Wrap and items get per-tier materials;
                    // tag, roof and decals share one material across all tiers.
                    if (map.getChild("PriestWrap") != null) {
                        String path = "Materials/Tier/Wrap_T" + mapTier + quality;
                        loadMaterial(map.getChild("PriestWrap"), path);
                    }
                    if (map.getChild("PriestItems") != null) {
                        String path = "Materials/Tier/Items_T" + mapTier + quality;
                        loadMaterial(map.getChild("PriestItems"), path);
                    }
                    if (map.getChild("PriestTag") != null) {
                        String path = "Materials/Tier/Tag_Material" + quality;
                        loadMaterial(map.getChild("PriestTag"), path);
                    }
                    if (map.getChild("PriestRoof") != null) {
                        String path = "Materials/Tier/Roof_Material" + quality;
                        loadMaterial(map.getChild("PriestRoof"), path);
                    }
                    if (map.getChild("PriestDecal") != null) {
                        String path = "Materials/Tier/Decals_Material" + quality;
                        loadMaterial(map.getChild("PriestDecal"), path);
                    }
                }
            }
            portalMap.setModel(map);
            // Mass 0 makes the scene a static body that physics never moves.
            CollisionShape scenePhysicCollisionShape = CollisionShapeFactory.createMeshShape(map);
            portalMap.setLandScape(new RigidBodyControl(scenePhysicCollisionShape, 0f));
            map.addControl(portalMap.getLandScape());
            // The physics location and the model translation both come from getWorldLocation, so
            // they start aligned.
            portalMap.getLandScape().setPhysicsLocation(portalMap.getWorldLocation());

            map.setLocalTranslation(portalMap.getWorldLocation());
            // do not rotate town
            if (!portalMap.getName().contains("Town")) {
                // Town scenes stay unrotated; other maps are turned by their rotation coefficient
                // through GameMap.rotate.
                portalMap.rotate(portalMap.getRotationCoef());
            }
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
        }

        return map;
    }

    /**
     * Sets the material at path, falling back step by step. In low quality mode it retries the
     * standard path with every "_low" removed, so Wrap_T2_low.j3m becomes Wrap_T2.j3m. If that
     * also fails, or straight away in standard mode, it uses ligthMemoMaterial.
     */
    public void loadMaterial(Spatial spatial, String path) {
        try {
            spatial.setMaterial(assetManager.loadMaterial(path));
        } catch (Exception e) {
            tl("createSceneForInstance() : Cannot find material " + path, Level.WARNING);
            // fall back to the standard material, then to ligthMemoMaterial
            if (Storage.getGameManager().isUseLowQuality()) {
                // replaceAll takes a regular expression. "_low" has no special characters, so
                // every literal occurrence is removed.
                String stdMatPath = path.replaceAll("_low", "");
                try {
                    spatial.setMaterial(Storage.app.getAssetManager().loadMaterial(stdMatPath));
                } catch (Exception e2) {
                    tl("createSceneForInstance() : Cannot find standard material " + stdMatPath + ", use ligthMemoMaterial", Level.WARNING);
                    spatial.setMaterial(ligthMemoMaterial);
                }
            } else {
                spatial.setMaterial(ligthMemoMaterial);
            }
        }
    }

    /**
     * Loads a named scene outside the map list. A throwaway GameMap on matrix floor 1 gives it
     * tier 2 materials. The node is moved to the given coordinates and rotated when q is given.
     * The physics body is then synced to that final transform, since the first overload placed it
     * at the GameMap's own world location.
     */
    public Node createSceneForInstance(String sceneName, float locX, float locY, float locZ, Quaternion q, float scale) {
        GameMap instanceSpawnMap = new GameMap(sceneName);
        instanceSpawnMap.setMatrixFloor(1);
        Node map = createSceneForInstance(instanceSpawnMap, scale);
        if (map != null) {
            map.setLocalTranslation(locX, locY, locZ);
            if (q != null) {
                // setLocalRotation replaces any rotation the first overload applied.
                map.setLocalRotation(q);
            }
            if (instanceSpawnMap.getLandScape() != null) {
                instanceSpawnMap.getLandScape().setPhysicsLocation(map.getLocalTranslation());
                instanceSpawnMap.getLandScape().setPhysicsRotation(map.getLocalRotation());
            }
        }
        return map;
    }

    /**
     * Creates a portal named "ToDUNGEON" plus key that leads to the DUNGEON instance. The HUD
     * observer is added only when a Nifty manager exists.
     */
    public ZonePortal addPortalToDungeon(GameManager gameManager, InstanceObject instance, Vector3f locOrigin, Vector3f locDestination, int key) {
        ZonePortal portalToDungeon = new ZonePortal(gameManager, "ToDUNGEON" + key, getBulletAppState().getPhysicsSpace(),
                locOrigin, locDestination,
                instance, getGameManager().instanceList.get("DUNGEON"), key);
        if (getNiftyManager() != null) {
            portalToDungeon.addGraphicObserver(getNiftyManager().hudScreenController);
        }
        return portalToDungeon;
    }

    /**
     * Creates a portal named "ToTOWN" plus key that leads to the TOWN instance; the HUD observer
     * is handled the same way as for dungeon portals.
     */
    public ZonePortal addPortalToTown(GameManager gameManager, InstanceObject instance, Vector3f locOrigin, Vector3f locDestination, int key) {
        ZonePortal portalToTown = new ZonePortal(gameManager, "ToTOWN" + key, getBulletAppState().getPhysicsSpace(),
                locOrigin, locDestination,
                instance, getGameManager().instanceList.get("TOWN"), key);
        if (getNiftyManager() != null) {
            portalToTown.addGraphicObserver(getNiftyManager().hudScreenController);
        }
        return portalToTown;
    }

    /**
     * Entry point for scenery. For every map, seekSceneFile turns its _Emit.scene file into tagged
     * keys and positions, and addEmitterToWorld acts on them. Maps whose file is missing or
     * unreadable are skipped. Each GameMap must already have its model, because emitters and
     * objects are attached under gameMap.getModel().
     */
    public void loadEmitters(HashMap<Integer, GameMap> gameMapList) {
        long start = System.currentTimeMillis();
        tl("loadEmitters() : load emitters for list " + gameMapList, Level.FINER);
        // Main method
        for (GameMap gameMap : gameMapList.values()) {
            // Seek the map .scene files and retrieve emitters location
            HashMap<String, Vector3f> listOfEmitter = seekSceneFile(gameMap);
            // Handle the found Emitters
            if (listOfEmitter != null) {
                addEmitterToWorld(listOfEmitter, gameMap);
            }
        }

        long end = System.currentTimeMillis();
        tl("loadEmitters() : FX emitter added = " + emitterCount, Level.FINE);
        // The float cast means an empty map list logs NaN or Infinity instead of throwing.
        // emitterCount is cumulative, so this figure includes emitters from earlier calls.
        tl("loadEmitters() : FX emitter per Map = " + (float) emitterCount / gameMapList.size(), Level.FINE);
        tl("loadEmitters() : time elapsed = " + (end - start) + " ms.");

    }

    /**
     * Assigns quest items. The council NPC gets the tier 1 parchment. A random unbroken tier 1
     * rack, or chest if there is none, gets the sword. A random tier 2 mob of four kinds gets the
     * remains, and a random unbroken tier 3 chest gets the seal. Tier 1 has no try block: with no
     * rack and no chest, get(0) throws out of the method. Tiers 2 and 3 print the exception and
     * stay without a carrier.
     */
    public void manageQuestItem() {
        // TIER 1 - list all tier 1 chests
        // get tier 1 Ancient parchment carrier an quest
        Npc carrier = (Npc) getGameManager().getGameCharacter(NpcEnum.Andleig_Master_of_Council);
        if (carrier != null) {
            carrier.setQuestItemEnum(QuestItemEnum.Ancient_parchment);
            carrier.setQuestEventEnum(QuestEventEnum.rescue);
            // The additional info is two ordinals joined by a space: quest first, then item.
            carrier.setAdditionalInfo(QuestEnum.Kill1.ordinal() + " " + QuestItemEnum.Ancient_parchment.ordinal()); // Check on Kill
        }

        List<AbstractGameWorldObject> listChest = getLootableGameChestList(1, (byte) AbstractGameWorldObject.ObjectClassId.RACK.ordinal());
        // if tier 1 has no rack ?
        if (listChest.isEmpty()) {
            listChest = getLootableGameChestList(1, (byte) AbstractGameWorldObject.ObjectClassId.CHEST.ordinal());
        }
        // Shuffling and then taking the first element picks one chest uniformly at random.
        Collections.shuffle(listChest);
        // get the first chest found
        GameChest gc = (GameChest) listChest.get(0);
        gc.setContainsArtefact(true);
        gc.setQuestItemEnum(QuestItemEnum.Sword_of_Justice);
        gc.setQuestEventEnum(QuestEventEnum.rescue);
        gc.setAdditionalInfo(QuestEnum.Rescue1.ordinal());
        tl("manageQuestItem() : " + gc.getLogName() + " from map " + gc.getMap().getLogName() + " at loc " + gc.getLoc() + " choosen as " + gc.getQuestItemEnum().name() + " carrier for Tier 1", Level.FINE);

        // TIER 2 - same as tier 1, but on mobs
        try {
            // Arrays.asList over toArray gives a fixed-size list. shuffle only swaps elements,
            // which that list allows.
            List<Object> allMob = Arrays.asList(getGameManager().getMobListByEnumFromTier(2, true, NpcEnum.Veteran_Skeleton, NpcEnum.Armored_Skeleton, NpcEnum.Dark_Priest, NpcEnum.Heretic).values().toArray());
            Collections.shuffle(allMob);
            // get the first mob found
            Npc npc = (Npc) allMob.get(0);
            npc.setQuestItemEnum(QuestItemEnum.Primus_Remains);
            npc.setQuestEventEnum(QuestEventEnum.rescue);
            npc.setAdditionalInfo(QuestEnum.Rescue2.ordinal() + " " + QuestItemEnum.Primus_Remains.ordinal());
            tl("manageQuestItem() : " + npc.getLogName() + " at loc " + npc.getLoc() + " choosen as " + npc.getQuestItemEnum().name() + " carrier for Tier 2", Level.FINE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // TIER 3
            // same test on chest // seal of Enaren
            listChest = getLootableGameChestList(3, (byte) AbstractGameWorldObject.ObjectClassId.CHEST.ordinal());
            if (listChest.isEmpty()) {
                // This fallback repeats the same CHEST query, so an empty tier 3 stays empty and
                // get(0) throws into the catch below.
                listChest = getLootableGameChestList(3, (byte) AbstractGameWorldObject.ObjectClassId.CHEST.ordinal());
            }
            Collections.shuffle(listChest);
            // get the first chest found
            gc = (GameChest) listChest.get(0);
            gc.setContainsArtefact(true);
            gc.setQuestItemEnum(QuestItemEnum.The_Seal_of_Enaren);
            gc.setQuestEventEnum(QuestEventEnum.rescue);
            gc.setAdditionalInfo(QuestEnum.Rescue3.ordinal());
            tl("manageQuestItem() : " + gc.getLogName() + " from map " + gc.getMap().getLogName() + " at loc " + gc.getLoc() + " choosen as " + gc.getQuestItemEnum().name() + " carrier for Tier 3", Level.FINE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the objects of classId in the given tier that are not broken. Every match is cast to
     * GameChest, so classId must name a class whose objects are GameChest, as RACK and CHEST are.
     */
    public List<AbstractGameWorldObject> getLootableGameChestList(int tier, byte classId) {
        List<AbstractGameWorldObject> quest3 = getGameWorldObjectList(classId, tier);
        List<AbstractGameWorldObject> quest3Final = new ArrayList<>();
        for (AbstractGameWorldObject gwo : quest3) {
            // skip broken chests
            if (!((GameChest) gwo).isBroken() && gwo.getObjectClassId() == classId) {
                quest3Final.add(gwo);
            }
        }
        return quest3Final;
    }

    /**
     * Dispatches each emitter key by the tag it contains, testing branches in order and taking the
     * first match. On the client it builds particle FX, candles and dynamic lights. Off the client
     * it builds doors, chests, racks, books, bind crystals, primus objects and mob spots. Crystal
     * keys are handled on both sides. Keys come from a HashMap, so the processing order is
     * unspecified.
     */
    public void addEmitterToWorld(HashMap<String, Vector3f> listOfEmitter, GameMap gameMap) {

        tl("addEmitterToWorld() : now processing with loaded emitters", Level.FINE);

        // Declare container
        ArrayList<Vector3f> listOffset;

        if (listOfEmitter != null) {

            // Each candle offset is lit independently with this chance. A candelabre's four
            // offsets light 1.6 candles on average, and a fixture may end up with none.
            float candleChance = 0.4f; // chance for each candle to be lit
            for (String info : listOfEmitter.keySet()) {
                // assert info contains informations separated by #
                Vector3f posInfo = listOfEmitter.get(info);
                // Torches are skipped under DefenseMod. A town torch uses a zero offset. A torch
                // offset of (-4.2, 5.23, 0) is rotated with the emitter and then added to its
                // position.
                if ((info.contains(torch_Tag) || info.contains(townTorch_Tag)) && isClient && !(GameManager.mod instanceof DefenseMod)) {
                    // Each key gets a fresh offset list, because the procedures rotate and
                    // translate the offset vectors in place.
                    listOffset = new ArrayList<>();
                    if (info.contains(townTorch_Tag)) {
                        listOffset.add(new Vector3f(0, 0f, 0));
                    } else {
                        listOffset.add(new Vector3f(-4.2f, 5.23f, 0));
                    }
                    runEmitterTorchProcedure("Torch_FX", gameMap, gameMap.getModel(), info, posInfo, listOffset, 0.6f, 1, useDynLight);
                } else if (((info.contains(bougie_Tag) || info.contains(bou_Tag)) && isClient)) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(0, 0.76f, 0));
                    runEmitterCandleProcedure(gameMap, gameMap.getModel(), info, posInfo, listOffset, 1, candleChance);
                } else if (info.contains(townSmoke_Tag) && isClient) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(0, 0, 0));
                    runEmitterSimpleProcedure("Chemine_FX", gameMap, gameMap.getModel(), info, posInfo, listOffset, 1, 1);
                } else if (info.contains(fontaine_Tag) && isClient) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(0, 0, 0));
                    runEmitterSimpleProcedure("Water_FX", gameMap, gameMap.getModel(), info, posInfo, listOffset, 1, 1);
                } else if (info.contains(egout_Tag) && isClient) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(0, 0, 0));
                    runEmitterSimpleProcedure("Egout_FX", gameMap, gameMap.getModel(), info, posInfo, listOffset, 1, 1);
                } else if (info.contains(book_Tag) && !isClient) {
                    runEmitterBookProcedure(gameMap, gameMap.getModel(), info, posInfo);
                } else if (info.contains(bind_Tag) && !isClient) {
                    runEmitterBindProcedure(gameMap, gameMap.getModel(), info, posInfo);
                } else if (info.contains(eau_Tag) && isClient) {
                    // Water keys are dropped here on the client, which also keeps them from
                    // reaching later branches.
                    continue; // water emitters are ignored
                } else if (info.contains(cendre_Tag) && isClient) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(0, 0, 0));
                    runEmitterSimpleProcedure("Cendre_FX", gameMap, gameMap.getModel(), info, posInfo, listOffset, 1, 1);
                } else if (info.contains(portal_Tag) && isClient) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(0, 5, 0));
                    // The portal's emitter point is 5 units up in the emitter's rotated frame.
                    runEmitterPortalProcedure(gameMap, gameMap.getModel(), info, posInfo, listOffset, 0, 0, useDynLight);
                } else if (info.contains(lanterne_Tag) && isClient) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(0, 4, 0));
                    // The lantern FX sits 4 units up; with newH at -2, its light sits 2 units
                    // below that point.
                    runEmitterLanterneProcedure("Lanterne_FX", gameMap, gameMap.getModel(), info, posInfo, listOffset, 3f, 1, useDynLight, -2f);
                } else if (info.contains(brasero_Tag) && isClient) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(0, 2.3f, 0));
                    // Braseros reuse the torch procedure with their own model, scale 5 and an
                    // offset 2.3 units up.
                    runEmitterTorchProcedure("Brasero_FX", gameMap, gameMap.getModel(), info, posInfo, listOffset, 5f, 1, useDynLight);
                } else if ((info.contains(porte_Tag) || info.contains(herse_Tag)) && !isClient) {
                    runEmitterDoorProcedure(gameMap, gameMap.getModel(), info, posInfo);
                } else if (info.contains(chest_Tag) && !isClient) {
                    // randomCount is true about 20% of the time for chests (random value above
                    // 0.8) and about 60% for racks (above 0.4).
                    runEmitterChestProcedure(gameMap, gameMap.getModel(), info, posInfo, FastMath.nextRandomFloat() > chestSpwanRate);
                } else if (info.contains(rack_Tag) && !isClient) {
                    runEmitterChestProcedure(gameMap, gameMap.getModel(), info, posInfo, FastMath.nextRandomFloat() > rackSpwanRate);
                } else if (info.contains(cristal_Tag)) {
                    // This branch has no isClient test, so crystal keys reach it on both sides.
                    // Only a light is made, and only when dynamic lights are on.
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(0, 0, 0));
                    runEmitterCristalProcedure(gameMap, gameMap.getModel(), info, posInfo, listOffset, useDynLight);
                } else if (info.contains(primus_Tag) && !isClient) {
                    runEmitterPrimusProcedure(gameMap, gameMap.getModel(), info, posInfo);
                } else if (info.contains(candelabre_Tag) && isClient) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(-0.204482f, 1.490495f, -0.051903f));
                    listOffset.add(new Vector3f(-0.057700f, 1.520244f, 0.009651f));
                    listOffset.add(new Vector3f(0.062566f, 1.570163f, -0.023967f));
                    listOffset.add(new Vector3f(0.195616f, 1.499924f, 0.012492f));
                    runEmitterCandleProcedure(gameMap, gameMap.getModel(), info, posInfo, listOffset, 1, candleChance);
                } else if (info.contains(autel_Tag) && isClient) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(-0.25f, 2.70f, -1.38f));
                    listOffset.add(new Vector3f(-0.05f, 2.70f, 1.67f));
                    listOffset.add(new Vector3f(0.6f, 2.70f, 1.84f));
                    // Altar candles use scale 2 and three fixed offsets, each lit with the same
                    // 0.4 chance.
                    runEmitterCandleProcedure(gameMap, gameMap.getModel(), info, posInfo, listOffset, 2, candleChance);
                } else if (info.contains(lustre_Tag) && isClient) {
                    listOffset = new ArrayList<>();
                    listOffset.add(new Vector3f(-1.35f, 7.79f, 1.37f));
                    listOffset.add(new Vector3f(1.35f, 7.79f, 1.37f));
                    listOffset.add(new Vector3f(1.35f, 7.79f, -1.37f));
                    listOffset.add(new Vector3f(-1.35f, 7.79f, -1.37f));
                    // Every chandelier offset gets an FX, and the light sits 2 units above the
                    // fixture position.
                    runEmitterLustreProcedure(gameMap, gameMap.getModel(), info, posInfo, listOffset, 0.2f, 0.5f, useDynLight, 3.919971f);
                } else if (info.contains(mob_Spot_Tag2) && !isClient) {
                    // Spot keys are split on "#". The first field is split on "_" and must have
                    // exactly three parts: the middle is the NPC id and the last is the spot id.
                    // Otherwise both default to 99 and a warning is logged.
                    String[] mobId = info.split("#");
                    String[] mobInfo = mobId[0].split("_");
                    int npcId;
                    int spotId;

                    if (mobInfo.length == 3) {
                        npcId = Integer.parseInt(mobInfo[1]);
                        spotId = Integer.parseInt(mobInfo[2]);
                    } else {
                        tl("addEmitterToWorld() : warning, Spot with no NPC ID " + info, Level.WARNING);
                        npcId = 99;
                        spotId = 99;
                    }
                    // The world location is the map's rotation applied to the position. For
                    // rotation coefficients 0 and 2, the local location takes key fields 1 and 3
                    // as X and Z; for 1 and 3 it swaps them. Y is fixed at 0.2, and any other
                    // coefficient leaves the local location null.
                    Vector3f spotWorldLoc = gameMap.getRotation().mult(posInfo);
                    Vector3f spotLocalLoc = null;
                    if (gameMap.getRotationCoef() == 0) {
                        spotLocalLoc = new Vector3f(Float.parseFloat(mobId[1]), 0.2f, Float.parseFloat(mobId[3]));
                    } else if (gameMap.getRotationCoef() == 1) {
                        spotLocalLoc = new Vector3f(Float.parseFloat(mobId[3]), 0.2f, Float.parseFloat(mobId[1]));
                    } else if (gameMap.getRotationCoef() == 2) {
                        spotLocalLoc = new Vector3f(Float.parseFloat(mobId[1]), 0.2f, Float.parseFloat(mobId[3]));
                    } else if (gameMap.getRotationCoef() == 3) {
                        spotLocalLoc = new Vector3f(Float.parseFloat(mobId[3]), 0.2f, Float.parseFloat(mobId[1]));
                    }
                    gameMap.getMng().addSpotInfo(info, spotWorldLoc, spotLocalLoc, npcId, spotId);
                }

            }
        } else {
            tl("addEmitterToWorld() : no emitters founds for " + gameMap, Level.WARNING);
        }
    }

    /**
     * Create a dynamic light
     */
    public void createDynLight(GameMap gameMap, String info, ColorRGBA lightColor, float lightIntesity, float lightRadius, Vector3f lightOffset, Vector3f posInfo) {
        // Names the light node after the current emitterCount. The color is cloned before scaling,
        // so fireColor at 0.5 gives (0.5, 0.3, 0.2, 0.5). posInfo.add returns a new vector, so the
        // caller's position is not moved. The light hangs under the map model and also joins the
        // map's light list.
        Node campFireNode = new Node("light_" + emitterCount + "_FX");
        FireControl fc = new FireControl("light_" + emitterCount, new PointLight(), 4f, lightColor.clone().multLocal(lightIntesity), lightRadius);
        campFireNode.addControl(fc);
        gameMap.getModel().attachChild(campFireNode);
        campFireNode.setLocalTranslation(posInfo.add(lightOffset));
        gameMap.getLightList().add(fc.getL());
    }

    /**
     * Handle the Portal emitters
     */
    public void runEmitterPortalProcedure(GameMap gameMap, Node modelRoot, String info, Vector3f posInfo, ArrayList<Vector3f> listOffset, float scale, float moreCandleChance, boolean useDynAmbiant) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        // Key fields 1 to 4 are the quaternion x, y, z and w written by seekSceneFile, already in
        // the reordered axes. A key with fewer fields throws here.
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        // Right multiplication applies the quarter turn in the emitter's own frame.
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        // Get the offset
        Vector3f emitOffset = listOffset.get(0);
        // Quaternion.multLocal(Vector3f) rotates the vector itself, so the list entry now holds
        // the world point.
        rot.multLocal(emitOffset);	 // result = rot * offset
        emitOffset.addLocal(posInfo);	 // result = result + posInfo

        // add a single FX
        Node portal = (Node) assetManager.loadModel("Models/FX/Portal_FX.j3o");
        // The portal model is loaded and scaled by 1.3 here directly, not through addJ3oFX.
        portal.scale(1.3f);
        EmitterHandler emiter = new EmitterHandler(portal);
        getEmitterMasterList().get(gameMap.getMatrixFloor()).put(emitterCount++, emiter);
        gameMap.getModel().attachChild(portal);
        portal.setLocalTranslation(emitOffset);

        if (useDynAmbiant) {
            createDynLight(gameMap, info, iceColor, 1.5f, 25f, new Vector3f(0, 0.3f, 0), emitOffset);
        }

        // portal back to the town
        Spatial portalBossReturn = ((InstanceObject) getGameManager().getInstanceList().get("TOWN")).getSceneNode().getChild("dungeonBossReturn");
        // The return portal leads from this portal's position to the dungeonBossReturn point of
        // the TOWN scene, so the TOWN instance must exist. Its key becomes the map's step id, and
        // its return location is cleared.
        Vector3f boosReturnPosDungeon = portalBossReturn.getWorldTranslation();
        ZonePortal portalToTown = getWorldManager().addPortalToTown(getGameManager(), (InstanceObject) getGameManager().getInstanceList().get("DUNGEON"),
                portal.getWorldTranslation(), boosReturnPosDungeon, 0);
        portalToTown.setName("tp " + gameMap.getName());
        portalToTown.setKeyId(gameMap.getStepId());
        portalToTown.setReturnLoc(null);

    }

    /**
     * Handle the fx emitter
     */
    public void runEmitterTorchProcedure(String fxName, GameMap gameMap, Node modelRoot, String info, Vector3f posInfo, ArrayList<Vector3f> listOffset, float scale, float moreCandleChance, boolean useDynAmbiant) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        // Builds one FX from Models/FX/<fxName>.j3o at the rotated offset and registers it under
        // the map's floor. With dynamic lights on, it adds a fire-colored light 0.3 above it.
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        // Get the offset
        Vector3f emitOffset = listOffset.get(0);
        rot.multLocal(emitOffset);	 // result = rot * offset
        emitOffset.addLocal(posInfo);	 // result = result + posInfo

        getEmitterMasterList().get(gameMap.getMatrixFloor()).put(emitterCount++, addJ3oFX(fxName, gameMap.getModel(), emitOffset.x, emitOffset.y, emitOffset.z, scale));

        if (useDynAmbiant) {
            createDynLight(gameMap, info, fireColor, 0.5f, 25f, new Vector3f(0, 0.3f, 0), emitOffset);
        }

    }

    /**
     * Handle the fx emitter
     */
    public void runEmitterLanterneProcedure(String fxName, GameMap gameMap, Node modelRoot, String info, Vector3f posInfo, ArrayList<Vector3f> listOffset, float scale, float moreCandleChance, boolean useDynAmbiant, float newH) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        // Same as the torch procedure, except the light is placed newH units above the emitter
        // point, so a negative newH puts it below.
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        // Get the offset
        Vector3f emitOffset = listOffset.get(0);
        rot.multLocal(emitOffset);	 // result = rot * offset
        emitOffset.addLocal(posInfo);	 // result = result + posInfo

        getEmitterMasterList().get(gameMap.getMatrixFloor()).put(emitterCount++, addJ3oFX(fxName, gameMap.getModel(), emitOffset.x, emitOffset.y, emitOffset.z, scale));

        if (useDynAmbiant) {
            createDynLight(gameMap, info, fireColor, 0.5f, 25f, new Vector3f(0, newH, 0), emitOffset);
        }

    }

    /**
     * Handle the fx emitter
     */
    public void runEmitterCristalProcedure(GameMap gameMap, Node modelRoot, String info, Vector3f posInfo, ArrayList<Vector3f> listOffset, boolean useDynAmbiant) {

        // Crystals get no particle FX here, only a light 6 units above the position. The offset
        // list is not read.
        if (useDynAmbiant) {
            createDynLight(gameMap, info, iceColor, 1f, 25f, new Vector3f(0, 6f, 0), posInfo);
        }

    }

    /**
     * Handle the fx emitter
     */
    public void runEmitterPrimusProcedure(GameMap gameMap, Node modelRoot, String info, Vector3f posInfo) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        // The primus, bind crystal, book and door procedures share one sequence. Each parses the
        // rotation, creates and registers the object, gives it the physics space, the map model's
        // rotation and the map, then rotates and attaches its model. It places the object and
        // builds physics last, once position and rotation are final.
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        // Add the new obstacle to the game
        GamePrimus newWall = new GamePrimus(assetManager);
        registerGWObject(newWall);
        newWall.setSpace(getBulletAppState().getPhysicsSpace());
        newWall.setMapRotation(gameMap.getModel().getLocalRotation());
        newWall.setMap(gameMap);
        newWall.getModel().rotate(rot);
        modelRoot.attachChild(newWall.getModel());
        newWall.setLoc(posInfo);
        newWall.createPhy();
    }

    /**
     * Handle the fx emitter
     */
    public void runEmitterBindProcedure(GameMap gameMap, Node modelRoot, String info, Vector3f posInfo) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        // Add the new obstacle to the game
        GameBindCrystal newWall = new GameBindCrystal(assetManager);
        registerGWObject(newWall);
        newWall.setSpace(getBulletAppState().getPhysicsSpace());
        newWall.setMapRotation(gameMap.getModel().getLocalRotation());
        newWall.setMap(gameMap);
        newWall.getModel().rotate(rot);
        modelRoot.attachChild(newWall.getModel());
        newWall.setLoc(posInfo);
        newWall.createPhy();

    }

    /**
     * Handle the fx emitter
     */
    public void runEmitterBookProcedure(GameMap gameMap, Node modelRoot, String info, Vector3f posInfo) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        // The book's dialog text is a random mod hint, chosen again on each load.
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        // Add the new obstacle to the game
        GameBook newWall = new GameBook(assetManager, new ActionDialog("Ancient book", ActionDialogEnum.getRandomModHint()));
        registerGWObject(newWall);
        newWall.setSpace(getBulletAppState().getPhysicsSpace());
        newWall.setMapRotation(gameMap.getModel().getLocalRotation());
        newWall.setMap(gameMap);
        newWall.getModel().rotate(rot);
        modelRoot.attachChild(newWall.getModel());
        newWall.setLoc(posInfo);
        newWall.createPhy();

    }

    /**
     * Handle the door emitter
     */
    public void runEmitterDoorProcedure(GameMap gameMap, Node modelRoot, String info, Vector3f posInfo) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        // Add the new obstacle to the game
        GameDoor newWall = new GameDoor(assetManager);
        registerGWObject(newWall);
        newWall.setSpace(getBulletAppState().getPhysicsSpace());
        newWall.setMapRotation(gameMap.getModel().getLocalRotation());
        newWall.setMap(gameMap);
        newWall.getModel().rotate(rot);
        modelRoot.attachChild(newWall.getModel());
        newWall.setLoc(posInfo);
        newWall.createPhy();
    }

    /**
     * Handle the chest emitter
     */
    public void runEmitterChestProcedure(GameMap gameMap, Node modelRoot, String info, Vector3f posInfo, boolean randomCount) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        // When randomCount is true, the default chest is built whatever the tag, so a rack can
        // become an ordinary chest. Otherwise a rack gets an empty Rack model with a common key,
        // and a chest gets a key type drawn at random.
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        // Add the new obstacle to the game
        GameChest newChest;

        if (randomCount) {
            newChest = new GameChest(assetManager);
        } else if (info.contains(rack_Tag)) {
            newChest = new GameChest("Rack", "Rack/Rack", assetManager, KeyTypeEnum.COMMON.ordinal(), KeyTypeEnum.COMMON, new ConcurrentLinkedQueue<AbstractItem>(), false);
        } else {
            newChest = new GameChest(assetManager, KeyTypeEnum.getRandom(FastMath.nextRandomFloat()));
        }
        registerGWObject(newChest);
        newChest.setSpace(getBulletAppState().getPhysicsSpace());
        newChest.setMapRotation(gameMap.getModel().getLocalRotation());
        newChest.setMap(gameMap);

        newChest.getModel().rotate(rot);
        modelRoot.attachChild(newChest.getModel());
        newChest.setLoc(posInfo);
        newChest.createPhy();
    }

    /**
     * Handle the fx emitter
     */
    public void runEmitterSimpleProcedure(String fxName, GameMap gameMap, Node modelRoot, String info, Vector3f posInfo, ArrayList<Vector3f> listOffset, float scale, float moreCandleChance) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        // Places a single FX at one rotated offset, with no light. It is used for smoke,
        // fountains, drains and ash.
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        // Get the offset
        Vector3f emitOffset = listOffset.get(0);
        rot.multLocal(emitOffset);	 // result = rot * offset
        emitOffset.addLocal(posInfo);	 // result = result + posInfo

        getEmitterMasterList().get(gameMap.getMatrixFloor()).put(emitterCount++, addJ3oFX(fxName, gameMap.getModel(), emitOffset.x, emitOffset.y, emitOffset.z, scale));

    }

    /**
     * Handle the candle emitter
     */
    public void runEmitterCandleProcedure(GameMap gameMap, Node modelRoot, String info, Vector3f posInfo, ArrayList<Vector3f> listOffset, float scale, float moreCandleChance) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        // Candles hang under a holder node that carries the rotation, so their offsets stay in the
        // fixture's local frame and are not transformed by hand. Each offset gets a Candle_FX when
        // a random draw falls below moreCandleChance.
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        // Create a new node that will hold our emitters
        Node holder = new Node();
        holder.rotate(rot);
        for (Vector3f v : listOffset) {
            if (FastMath.nextRandomFloat() < moreCandleChance) {
                // add one particle emitter for this offset
                getEmitterMasterList().get(gameMap.getMatrixFloor()).put(emitterCount++, addJ3oFX("Candle_FX", holder, v.x, v.y, v.z, scale));
            }
        }
        // When all the candles are set add them to the current node
        modelRoot.attachChild(holder);
        // The holder is attached even when no candle was lit, then moved to the fixture position.
        holder.setLocalTranslation(posInfo);

    }

    /**
     * Handle the lustre emitter
     */
    public void runEmitterLustreProcedure(GameMap gameMap, Node modelRoot, String info, Vector3f posInfo, ArrayList<Vector3f> listOffset, float scale, float moreCandleChance, boolean useDynAmbiant, float newH) {
        // assert info contains informations separated by #
        String[] splittedInfo = info.split("#");
        // Unlike candles, chandelier offsets are rotated and moved by hand, in place, so the list
        // can be used only once. Each offset becomes a Lustre_FX under the map model. One dimmer
        // light, fireColor times 0.33, sits 2 units above the fixture.
        tl("addEmitterToWorld() : " + Tools_2.printTab(splittedInfo));

        // rotation =================
        Quaternion rot = new Quaternion(Float.parseFloat(splittedInfo[1]), Float.parseFloat(splittedInfo[2]), Float.parseFloat(splittedInfo[3]), Float.parseFloat(splittedInfo[4]));
        // Get the rotation information from _Emit.scene file
        tl("addEmitterToWorld() : Q = " + rot);
        rot.multLocal(PITCH090);	// add 90d on the PITCH
        tl("addEmitterToWorld() : Q x PITCH = " + rot);

        for (Vector3f v : listOffset) {
            // add one particle emitter for this offset
            rot.multLocal(v);	 // result = rot * offset
            v.addLocal(posInfo);	 // result = result + posInfo
            getEmitterMasterList().get(gameMap.getMatrixFloor()).put(emitterCount++, addJ3oFX("Lustre_FX", gameMap.getModel(), v.x, v.y, v.z, scale));
        }

        if (useDynAmbiant) {
            createDynLight(gameMap, info, fireColor, 0.33f, 25f, new Vector3f(0, 2f, 0), posInfo);
        }

    }

    /**
     * Execute a handled query on the sceneFile to retrieve interesting
     * information like emitter informations and so on
     *
     * @return a map of emitter keys to their position, null if the scene file
     * cannot be read.
     */
    public HashMap<String, Vector3f> seekSceneFile(GameMap gameMap) {

        // Reads GameManager.EMITTER_PATH plus the map name plus "_Emit.scene" line by line, and
        // records one entry for each line holding a known tag.
        tl("seekSceneFile() : processing [" + gameMap.getName() + "]", Level.FINE);
        // The method return
        HashMap<String, Vector3f> info = new HashMap<>();

        // Reader
        ArrayList<String> lines;
        String path = null;

        // Try to load the current scene emitter informations
        try {

            // The scene file
            path = GameManager.EMITTER_PATH + gameMap.getName() + "_Emit.scene";

            // Reading all lines of the scene file
            lines = DataManager.readAllLines(path);
        } catch (Exception e) {
            tl("seekSceneFile() : error reading [" + path + "] - ignored", Level.WARNING);
            // A missing or unreadable file gives null, which loadEmitters treats as nothing to
            // add. A file with no tags gives an empty map instead.
            return null;
        }

        // if there is no emitters (unlikely) than return null
        if (lines == null) {
            tl("seekSceneFile() : no emitters founds for " + gameMap, Level.WARNING);
            return null;
        }

        // size of the current file (in lines)
        int size = lines.size();

        // Temp variables
        int count = 0;
        String key = null;

        // TAGs
        String position = "position";
        String rotation = "rotation";
        String scale = "scale";

        // Process each lines of the readed scene file
        for (int i = 0; i < size; i++) {

            // Get the current line
            String currLine = lines.get(i);

            // Check if it contains one emitters
            for (String tag : new String[]{
                bou_Tag, lanterne_Tag, cristal_Tag, porte_Tag, herse_Tag, cendre_Tag, torch_Tag, townTorch_Tag, egout_Tag, townSmoke_Tag, eau_Tag, candelabre_Tag,
                portal_Tag, enaren_Tag, autel_Tag, brasero_Tag, lustre_Tag, bougie_Tag, book_Tag, bind_Tag, primus_Tag, chest_Tag, rack_Tag
            }) {
                // Tags are tested in array order, and the break makes the first hit win, so a
                // bougie line is keyed with bou_Tag.
                if (currLine.contains(tag)) {
                    // the tag gives the type of emitter
                    String emitter = tag;

                    String pos;
                    String rot;
                    // For name= tags, position and rotation are on the next two lines; for
                    // meshFile= tags, they are seven and six lines before. A tag too close to
                    // either end of the file throws IndexOutOfBoundsException, which is not caught
                    // here.
                    if (tag.contains("name=")) {
                        pos = lines.get(i + 1);
                        rot = lines.get(i + 2);
                    } else {
                        pos = lines.get(i - 7);
                        rot = lines.get(i - 6);
                    }

                    // default location
                    Vector3f loc = getEmitterVector3fInfo(pos, position);

                    Quaternion q = getEmitterQuaternionInfo(rot, rotation);

                    // Key layout: tag, map id and a running count, then the quaternion as x, -z,
                    // -y, w, each followed by "#". A rotation of (0.1, 0.2, 0.3, 0.9) gives
                    // "#0.1#-0.3#-0.2#0.9#". The count keeps keys unique within the map, and the
                    // position is stored as read, with no axis swap.
                    key = emitter + "_" + gameMap.getId() + "_pos_" + count++ + "#" + q.getX() + "#" + (-q.getZ()) + "#" + (-q.getY()) + "#" + q.getW() + "#";
                    tl("seekSceneFile() : KEY = " + key, Level.FINEST);
                    // put in a hasmap Q in BLENDER AXIS + _EMITTER NAME
                    info.put(key, loc);
                    break;
                }
            }
        }
        tl("seekSceneFile() : found [" + info.size() + "] emitter(s).", Level.FINEST);
        return info;
    }

    /**
     * Return a good quaternion from the given information
     */
    public Quaternion getEmitterQuaternionInfo(String line, String kind) {

        // temp var
        String res = "";
        HashMap<String, String> posXYZ = new HashMap<>();

        // Get all the word composing our informations line
        tl("getEmitterInfo() : " + line, Level.FINEST);
        // Splits the line on spaces and keeps, for each component, the last word containing "x=",
        // "y=", "z=" or "w=". A word is filed under the first of these it contains.
        String[] elements = getWords(line);

        for (String sub : elements) {

            //Now check if we have informations
            if (sub.contains("x=")) {
                // We've got informations
                posXYZ.put("x", sub);
                tl("getEmitterInfo() : " + sub, Level.FINEST);
            } else if (sub.contains("y=")) {
                // We've got informations
                posXYZ.put("y", sub);
                tl("getEmitterInfo() : " + sub, Level.FINEST);
            } else if (sub.contains("z=")) {
                // We've got informations
                posXYZ.put("z", sub);
                tl("getEmitterInfo() : " + sub, Level.FINEST);
            } else if (sub.contains("w=")) {
                // We've got informations
                posXYZ.put("w", sub);
                tl("getEmitterInfo() : " + sub, Level.FINEST);
            }

        }

        // Now add the found values to the current KEY
        String valX = posXYZ.get("x");
        // Each value is cut between the first and last double quote, so the word x="0.5" gives
        // 0.5. If a component is absent from the line, get returns null here and the substring
        // call throws.
        res += valX.substring(valX.indexOf('"') + 1, valX.lastIndexOf('"')) + ',';

        String valY = posXYZ.get("y");
        res += valY.substring(valY.indexOf('"') + 1, valY.lastIndexOf('"')) + ',';

        String valZ = posXYZ.get("z");
        res += valZ.substring(valZ.indexOf('"') + 1, valZ.lastIndexOf('"')) + ',';

        String valw = posXYZ.get("w");
        res += valw.substring(valw.indexOf('"') + 1, valw.lastIndexOf('"')) + ',';

        //clean the last comma and return the results
        res = res.substring(0, res.length() - 1);

        tl("getEmitterInfo() : " + res, Level.FINEST);
        // With the trailing comma cut, "x,y,z,w" goes to Tools_2.toQuaternion.
        return Tools_2.toQuaternion(res);

    }

    /**
     * Return a good vector3f from the given information
     */
    public Vector3f getEmitterVector3fInfo(String line, String kind) {

        // temp var
        String res = "";
        HashMap<String, String> posXYZ = new HashMap<>();

        // Get all the word composing our informations line
        tl("getEmitterInfo() : " + line, Level.FINEST);
        // Parses the same way as getEmitterQuaternionInfo, but with three components; a w= word is
        // simply not kept.
        String[] elements = getWords(line);

        for (String sub : elements) {

            //Now check if we have informations
            if (sub.contains("x=")) {
                // We've got informations
                posXYZ.put("x", sub);
                tl("getEmitterInfo() : " + sub, Level.FINEST);
            } else if (sub.contains("y=")) {
                // We've got informations
                posXYZ.put("y", sub);
                tl("getEmitterInfo() : " + sub, Level.FINEST);
            } else if (sub.contains("z=")) {
                // We've got informations
                posXYZ.put("z", sub);
                tl("getEmitterInfo() : " + sub, Level.FINEST);
            }
        }

        // Now add the found values to the current KEY
        String valX = posXYZ.get("x");
        res += valX.substring(valX.indexOf('"') + 1, valX.lastIndexOf('"')) + ',';

        String valY = posXYZ.get("y");
        res += valY.substring(valY.indexOf('"') + 1, valY.lastIndexOf('"')) + ',';

        String valZ = posXYZ.get("z");
        res += valZ.substring(valZ.indexOf('"') + 1, valZ.lastIndexOf('"')) + ',';

        //clean the last comma and get vector
        res = res.substring(0, res.length() - 1);

        tl("getEmitterInfo() : " + res, Level.FINEST);
        // The result "x,y,z" goes to Tools_2.toVector3f.
        return Tools_2.toVector3f(res);

    }

    /**
     * Split a line into its space separated words
     */
    public String[] getWords(String line) {
        // Splits on single spaces, so runs of spaces give empty words. Those match no component
        // and the callers skip them.
        return line.split(" ");
    }

    /**
     * Returns the model of the map whose world location is nearest. Only a strictly smaller
     * distance replaces the current best, so ties keep the first map found. With no maps, res
     * stays null and the return throws.
     */
    public Node getClosestGameMap(Vector3f current) {

        GameMap res = null;
        float mapLimit = Float.MAX_VALUE;
        float testLimit;

        for (GameMap map : getGameManager().gameMapList.values()) {
            // get the distance from current loc
            testLimit = current.distance(map.getWorldLocation());
            if (testLimit < mapLimit) {
                // this one is better than the current
                res = map;
                mapLimit = testLimit;
            }
        }

        return res.getModel();

    }

    /**
     * on demand display or location display
     */
    public void runShakeCamEffect(float viewPower, Vector3f posCenter) {
        try {
            // Zero power returns at once, before any player lookup.
            if (viewPower == 0) {
                return;
            }
            float finalPower;
            // attenuate the shake with the distance to the player, none beyond 40
            if (posCenter != null) {
                float d = Storage.getPlayer().getLoc().distance(posCenter);
                // Falloff is linear with distance from the player. At d = 10 the factor is 1 -
                // 10/40 = 0.75; at 40 or more it clamps to 0, and no shake happens. Without a
                // center, the full power is used.
                float old = Math.max(0, 1f - (d / 40f));
                finalPower = viewPower * old;
            } else {
                finalPower = viewPower;
            }
            if (finalPower != 0) {
                getClientSideGameManager().getChaosChaseCam().shake(finalPower);
            }
        } catch (Exception e) {
            // Any failure, such as no player or no client game manager, is printed and the shake
            // is skipped.
            e.printStackTrace();
        }
    }

    public void runShakeCamEffect(SkillEnum skill, Vector3f posCenter) {
        // Uses the skill's own shake power.
        runShakeCamEffect(skill.getShakePower(), posCenter);
    }

    /**
     * Plays an FX by key. The prototype is cloned with shared materials (clone(false)), and its
     * EmitterControlFX builds the effect up under parent at locationInWorld with the scale. This
     * works only for keys whose prototype has an EmitterControlFX. Projectile entries from
     * createInfiniteJ3oFX have none, so getControl returns null and the call throws. Unknown keys
     * only log a warning.
     */
    public void runFX(String type, Node parent, float scale, Vector3f locationInWorld) {
        if (listJ3oFX.containsKey(type)) {
            ((AbstractFxControl) (listJ3oFX.get(type).clone(false)).getControl(EmitterControlFX.class)).buildUp(null, parent, scale, locationInWorld);
        } else {
            tl("runFX() : " + type + " not found in fx list !", Level.WARNING);
        }
    }

    public void runFX(String type, Node parent, Vector3f locationInWorld) {
        // Uses a default scale of 1.
        runFX(type, parent, 1f, locationInWorld);
    }

    public void runSafeFX(final String name, final Node world, final Vector3f loc) {
        if (name != null) {
            // Queued with app.enqueue, so the clone and attach happen on the application's update
            // thread. Callers on other threads should use this instead of runFX. The FX runs on a
            // later frame, not before this method returns.
            this.app.enqueue(new Callable() {
                @Override
                public Object call() throws Exception {
                    runFX(name, world, loc);
                    return null;
                }
            });
        } else {
            tl("FX name is null");
        }
    }

    public void addLight(ColorRGBA color, float radius, float intensity, float x, float y, float z) {
        PointLight pl1 = new PointLight();
        pl1.setRadius(radius);
        pl1.setColor(color.mult(intensity));
        pl1.setPosition(new Vector3f(x, y, z));
    }

    /**
     * Add a particle emitter to the game
     */
    public EmitterHandler addJ3oFX(String winStat, Node fxNode, float x, float y, float z, float scale) {

        Node fx;

        // Loads a separate node from Models/FX/<winStat>.j3o on every call, attaches it under
        // fxNode at the given local position, and wraps it in an EmitterHandler for the floor
        // lists.
        fx = (Node) assetManager.loadModel("Models/FX/" + winStat + ".j3o");
        if (fx != null) {
            fxNode.attachChild(fx);
            fx.setLocalTranslation(x, y, z);
            return new EmitterHandler(fx);
        }

        return null;
    }

    /**
     * Return a new particle emitter - Can be emitter of FX
     */
    public ParticleEmitter addDust() {

        // Allows up to 80 particles, fed at 40 per second with lives of 2 to 3 seconds. That would
        // mean 80 to 120 alive at steady state, so the cap of 80 applies. Particles spawn in a 24
        // by 9 by 24 box around the emitter.
        ParticleEmitter dust = new ParticleEmitter("dust_Emitter", ParticleMesh.Type.Triangle, 80);

        dust.setShape(new EmitterBoxShape(new Vector3f(-12, -1, 12), new Vector3f(12, 8, -12)));
        dust.setGravity(0, 0.05f, 0);
        // The texture is read as a 3 by 3 atlas, and each particle picks one of its nine images.
        dust.setImagesX(3);
        dust.setImagesY(3);
        dust.setSelectRandomImage(true);

        dust.setLowLife(2.0f);
        dust.setHighLife(3.0f);

        dust.setStartSize(0.0f);
        dust.setEndSize(0.03f);

        dust.setStartColor(ColorRGBA.White);
        dust.setEndColor(ColorRGBA.Black);

        dust.setFacingVelocity(false);
        dust.setParticlesPerSec(40f);

        dust.getParticleInfluencer().setVelocityVariation(0.3f);
        dust.setRandomAngle(true);
        dust.getParticleInfluencer().setInitialVelocity(new Vector3f(0, 0.2f, 0.2f));
        dust.setRotateSpeed(0.3f);

        // World space leaves emitted particles where they are when the emitter moves. The material
        // is the client-only fog material, so this needs a client.
        dust.setInWorldSpace(true);
        dust.setShadowMode(RenderQueue.ShadowMode.Off);
        dust.setMaterial(mat_Fog_Particles);

        return dust;
    }

    public AudioNode setSounds(SimpleApplication app, String wavFile, final float volume) {
        // Builds a looping, positional ambient sound from Sounds/Ambient/<wavFile>, where wavFile
        // includes its extension. The sound is returned, not attached or played.
        AudioNode wind = new AudioNode(app.getAssetManager(), "Sounds/Ambient/" + wavFile, false);
        wind.setLooping(true); // activate continuous playing
        wind.setVolume(volume);
        wind.setPositional(true);
        wind.setMaxDistance(1000f);
        wind.setRefDistance(0.01f);
        return wind;
    }

    /**
     * Only emitter and object placement done after this call reads the new value; lights already
     * made stay as they are.
     */
    public void setUseDynLight(boolean useDynLight) {
        this.useDynLight = useDynLight;
    }

    public boolean isUseDynLight() {
        return useDynLight;
    }

    public Node getWorldNode() {
        return worldNode;
    }

    public void setWorldNode(Node worldNode) {
        this.worldNode = worldNode;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public BitmapText getSelectFlag() {
        return selectFlag;
    }

    public Light getLight(String name) {
        // Searches only the lights added directly to worldNode, not those of its children, and
        // matches the name case-insensitively. Returns null when nothing matches; a null name
        // throws.
        for (Light l : worldNode.getLocalLightList()) {
            if (name.equalsIgnoreCase(l.getName())) {
                return l;
            }
        }
        return null;
    }

    public FireControl getCampFireControl() {
        return campFireControl;
    }

    public void setCampFireControl(FireControl campFireControl) {
        this.campFireControl = campFireControl;
    }

    public TreeMap<Integer, AbstractGameWorldObject> getGameWorldObjectList() {
        return gameWorldObjectList;
    }

    public TreeMap<Integer, TreeMap<Integer, EmitterHandler>> getEmitterMasterList() {
        return emitterMasterList;
    }

    /**
     * Returns a copy so callers may scale it in place; an unknown key throws NullPointerException.
     */
    public ColorRGBA getColorClone(String key) {
        return colorList.get(key).clone();
    }

    /**
     * Returns the live static map itself, so any change made through it affects every later runFX.
     */
    public static HashMap<String, Node> getListJ3oFX() {
        return listJ3oFX;
    }

    public Material getServerLightMemoryMaterial() {
        return ligthMemoMaterial;
    }

}
