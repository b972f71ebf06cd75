/*
 * Runs the client side of a game session on top of GameManager. Each frame, update applies queued
 * network requests to the scene, runs auto-attack and fall damage, updates the player and moves
 * the torch light with the camera. A two-thread executor does the periodic work: an
 * NSyncPlayerRequest every 100 ms, an account save every three minutes, and a one-second scan that
 * decides which characters are spawned and which particle emitters and point lights are close
 * enough. That scan hands every scene change back to the render thread through app.enqueue.
 * onAction turns key bindings into movement flags, ray-picked targets, skills and consumables,
 * each ending in a request to the server. loadAmbiance swaps lighting, fog, shadows and water per
 * zone, and the filter methods build and tear down the post-processing chain, so initialise and
 * initViewPortFilterAndEffect must run before the methods that use the objects they create.
 */
package Manager;

import Controls.ChaosChaseCamera;
import Controls.FogController;
import Controls.ScriptManager;
import Controls.StormController;

import Effect.AbstractEffect;
import Effect.CustomTimerTask;
import Effect.MarkEffect;
import Effect.SpawnEffect;

import Entity.AbstractGameWorldObject;
import Entity.GameBindCrystal;
import Entity.GameBook;
import Entity.GameCharacter;
import Entity.GameChest;
import Entity.GameDoor;
import Entity.GameLootBag;
import Entity.GamePrimus;
import Entity.Npc;
import Entity.QuestObjective;

import Enum.ActionDialogEnum;
import Enum.AmbientEnum;
import Enum.EffectDefinitionEnum;
import Enum.FactionEnum;
import Enum.GeneralRessourceEnum;
import Enum.KeyTypeEnum;
import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.PowerUpEnum;
import Enum.QuestEnum;
import Enum.QuestItemEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;
import Enum.SlotEnum;
import Enum.TargetingTypeEnum;
import Enum.TemplateEnum;

import FX.ColorScreenFilter;

import GUI.NiftyMiniGroupSlot;
import GUI.NiftyModule;

import Interaction.ActionDialog;
import Interaction.Quest;

import Item.AbstractItem;
import Item.ConsommableItem;
import Item.Medal;
import Item.Potion;
import Item.QuestItem;

import Logger.LoggerManager;

import Main.Storage;

import Map.DungeonBuilder;
import Map.GameMap;

import Mod.ClassicMod;
import Mod.DefenseMod;
import Mod.PvpMod;

import Requests.ActionRequest;
import Requests.BuffUpdateRequest;
import Requests.CharacterDataUpdateRequest;
import Requests.CreateCharacterRequest;
import Requests.CreateGWObjectRequest;
import Requests.CreatePlayerCharacterRequest;
import Requests.CreatePowerUpRequest;
import Requests.MessageRequest;
import Requests.NSyncPlayerRequest;
import Requests.QuitRequest;
import Requests.Request;
import Requests.LanneTiaUpdateRequest;
import Requests.StateUpdateRequest;

import ScreenController.HudScreenController;

import Serialization.SavablePlayer;

import Skill.AbstractSkill;
import Skill.AdvancedSkillManager;
import Skill.GhostCollisionHelper;

import LanneTia.SkillManager;

import Tools.DataManager;
import Tools.Tools_2;

import Trigger.InstanceObject;
import Trigger.PowerUp;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetManager;
import com.jme3.bounding.BoundingBox;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.effect.ParticleEmitter;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.light.Light;
import com.jme3.light.PointLight;
import com.jme3.light.SpotLight;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.post.Filter;
import com.jme3.post.FilterPostProcessor;
import com.jme3.post.filters.BloomFilter;
import com.jme3.post.filters.DepthOfFieldFilter;
import com.jme3.post.filters.FadeFilter;
import com.jme3.post.filters.FogFilter;
import com.jme3.post.filters.LightScatteringFilter;
import com.jme3.post.filters.RadialBlurFilter;
import com.jme3.post.filters.TranslucentBucketFilter;
import com.jme3.post.ssao.SSAOFilter;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;
import com.jme3.shadow.CompareMode;
import com.jme3.shadow.DirectionalLightShadowFilter;
import com.jme3.shadow.DirectionalLightShadowRenderer;
import com.jme3.shadow.EdgeFilteringMode;
import com.jme3.shadow.PointLightShadowFilter;
import com.jme3.shadow.PointLightShadowRenderer;
import com.jme3.system.AppSettings;
import com.jme3.texture.Texture2D;
import com.jme3.water.WaterFilter;

import de.lessvoid.nifty.controls.TextField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client-side manager that is also the ActionListener for every mapping registered in setupKeys;
 * it starts disabled, and update returns at once until it is enabled and a player exists.
 */
public class ClientSideGameManager extends GameManager implements ActionListener {

    /**
     * Third-person camera created in setupPhysicChaseCamera; setCamForCinematic and setCamForAdmin
     * switch it off while they are active and back on when they end.
     */
    public ChaosChaseCamera chaosChaseCam;
    public InputManager inputManager;
    /**
     * lastTarget holds the target the player had just before selectTarget or getClosestTarget
     * replaced it.
     */
    public GameCharacter lastTarget, lastRealmTarget;
    /**
     * Sphere helper for area skills and guard placement: update tints it red when its centre is
     * beyond the skill range and green otherwise, and a SELECT click on it sends the action.
     */
    public GhostCollisionHelper collisionHelper;
    private QuestManager questManager;
    private ScriptManager scManager;
    /**
     * Kept as a public tuning value; no method shown here reads it.
     */
    public float fadeMaxLenght = 2;
    /**
     * Low-health screen filter: while the player is alive, update feeds it the HP fraction and
     * enables it only below 40 percent.
     */
    public ColorScreenFilter testFilter;
    //Post process Filter
    public FilterPostProcessor fpp;
    /**
     * Point-light shadow renderer and filter, built around the player's torch by
     * setUpShadowPointLightPSSM; loadAmbiance turns them on only for dungeon ambients.
     */
    protected PointLightShadowRenderer PLSR;
    protected PointLightShadowFilter PLSF;
    /**
     * Sun shadow renderer and filter built by setUpShadowDirectionalLightPSSM; loadAmbiance turns
     * them on for the arena and town ambients.
     */
    protected DirectionalLightShadowRenderer DLSR;
    protected DirectionalLightShadowFilter DLSF;
    /**
     * Created only for PvpMod in addFilterToProcessor; loadAmbiance enables them for ARENA_T1 and
     * disables them elsewhere, checking water1 for null first.
     */
    public WaterFilter water1, water2;
    public FogFilter fog;
    public TranslucentBucketFilter tbf;
    public SSAOFilter ssaoFilter;
    public DepthOfFieldFilter dofFilter;
    public RadialBlurFilter radblurFilter;
    public LightScatteringFilter lightFilter;
    public BloomFilter bf;
    public FadeFilter fade;
    /**
     * Sun light aimed by setupSun; every ambient switch removes it, and only the arena and town
     * branches add it back to the root node.
     */
    public DirectionalLight sun = new DirectionalLight();
    /**
     * Both controllers are created in initViewPortFilterAndEffect; loadAmbiance disables them on
     * each switch and re-enables the fog controller for every ambient and the storm controller for
     * the town only.
     */
    public StormController stormController;
    public FogController fogController;
    /**
     * Ambient light tinted per ambient; it is removed on each switch and only the ARENA_T1 branch
     * adds it back.
     */
    public AmbientLight al = new AmbientLight();
    /**
     * Light that follows the camera while admin fly mode is on; setCamForAdmin adds it to and
     * removes it from the root node.
     */
    public PointLight camAdminLight = new PointLight();
    //Filter parameters
    public float blurRange = 12, blurDistance = 0;
    /**
     * Passed by setFilterUp as radius (ssao_r), intensity (ssao_i), scale (ssao_s) and bias
     * (ssao_b) when SSAO is in use.
     */
    public Float ssao_i = 2f, ssao_s = 0.1f, ssao_b = 0.15f, ssao_r = 1f;
    //Selection Collision
    private Vector3f camDir = new Vector3f();
    //Mouse Selection collision
    private Vector2f click2d = Vector2f.ZERO;
    /**
     * Start point and direction of the picking ray; selectTarget replaces both from the cursor
     * position on each call.
     */
    private Vector3f click3d = Vector3f.ZERO;
    private Vector3f clickDir = Vector3f.ZERO;
    /**
     * Id parsed from a picked mesh that matched no game character, kept so INTERACT can look up a
     * world object such as a chest or book; -1 means nothing was picked.
     */
    private int lastSelectedMeshId = -1;
    /**
     * Candidates built by mod.buildTargetList and read by the two closest-target callables; stop
     * clears it and sets it to null.
     */
    private ConcurrentHashMap<Integer, GameCharacter> targetList;
    /**
     * Requests waiting to be applied; update drains it every frame in which it is not empty, on
     * the render thread.
     */
    private LinkedList<Request> requestRac = new LinkedList<Request>();
    /**
     * Seconds spent off the ground in the current fall; fall damage needs more than one second.
     */
    protected float timeFlying = 0f;
    /**
     * Height where the current fall began, with 0 meaning no fall in progress; teleports set it to
     * the arrival height so the move itself does not count as a drop.
     */
    protected float fallStartY = 0f;
    /**
     * One message object reused for every fall-damage report.
     */
    protected MessageRequest fallingDmgMsg = new MessageRequest();
    /**
     * Counts down by frame time in update while positive.
     */
    public static float stuckCoolDown = 0;
    public static float stuckCycle = 60 * 60;
    /**
     * Only a normalized copy is given to the sun in setupSun, so this vector itself never changes.
     */
    private Vector3f sunDir = new Vector3f(-0.46f, -2.5f, -0.7f);
    /**
     * Stays null until the first loadAmbiance callable runs on the render thread, and stop sets it
     * back to null; updateTask does nothing while it is null.
     */
    private AmbientEnum currentAmbient = null;
    /**
     * Countdown in seconds to the next root-node refresh; the enqueued refresh sets it back to
     * 0.15.
     */
    private float updateTimeStamp;
    /**
     * Dust emitter from the world manager, attached to the player's model only in dungeon
     * ambients.
     */
    private ParticleEmitter dust;
    private Spatial townRain, townStorm;
    /**
     * Guards the detach of townRain and townStorm in loadAmbiance; it starts false.
     */
    private boolean useWeather = false;
    /**
     * Future of the executor job that enqueues updateRootNode; while it is set, no new job is
     * submitted, and update clears it once it is done.
     */
    private Future fut2;
    /**
     * True while the FLYMODE toggle has the fly camera active; update then moves camAdminLight
     * instead of the torch, and onAction stops after the mod's own bindings.
     */
    private boolean adminMode = false;
    /**
     * When set, leaving admin fly mode moves the player to where the camera was.
     */
    public static boolean admin = false;
    public static boolean cheatEnabled = false;
    /**
     * Tier-dependent ranges; updateTask copies either the dungeon pair or the town pair into
     * LIGHT_RANGE and PARTICLE_RANGE.
     */
    private final float DUNGEON_LIGHT_RANGE = 70, DUNGEON_PARTICLE_RANGE = 60;
    private final float TOWN_LIGHT_RANGE = 80, TOWN_PARTICLE_RANGE = 80;
    /**
     * Current ranges read by the render-thread callables in updateTask: point lights within
     * LIGHT_RANGE of the player stay attached, and emitters within PARTICLE_RANGE are shown.
     */
    private float LIGHT_RANGE = TOWN_LIGHT_RANGE, PARTICLE_RANGE = TOWN_PARTICLE_RANGE;
    /**
     * Mirrors whether the chat text field is enabled; while true, onAction ignores every keyboard
     * binding and lets only mouse-button bindings through.
     */
    private boolean chatMode = false;
    /**
     * Recomputed on each onAction call from the bind's key name.
     */
    private boolean eventFromMouse = false;
    /**
     * While true, onAction ignores every key except MENU; logOut sets it back to false.
     */
    private boolean handledByServer = false;
    /*FX*/
    private SpotLight sl = new SpotLight();
    /**
     * True while the sphere is shown to place a guard; a SELECT click then sends the /mStay
     * console command instead of a skill action, and an INTERACT click cancels it.
     */
    private boolean isForGuardPositionning = false;

    /**
     * Starts disabled, so update returns immediately until the manager is enabled.
     */
    public ClientSideGameManager(SimpleApplication app, AppSettings settings) {
        super(app);
        this.setEnabled(false);
    }

    @Override
    public void startSyncControl() {
        // syncTask first runs after 1000 ms and then every 100 ms (1000 / 10).
        executor.scheduleAtFixedRate(syncTask, 1000L, 1000L / 10L, TimeUnit.MILLISECONDS);
        // The account is first saved five minutes after start and then every three minutes.
        executor.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                savePlayer();
            }
        }, 5, 2 + 1, TimeUnit.MINUTES);
    }

    @Override
    public void updateEntity(float tpf) {
        // Each call registers another repeating run of updateTask, first one second later and then
        // every second.
        executor.scheduleAtFixedRate(updateTask, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public void updateAiControl(float tpf) {
        // The client never runs AI control; calling this throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Per-frame client step on the render thread: pending requests, root-node refresh,
     * auto-attack, selection circle, player update, fall damage and light placement, in that
     * order.
     */
    public void update(float tpf) {
        /*Player and worldManager not ready, yet*/
        if (getPlayer() == null || !this.isEnabled()) {
            return;
        }
        // The stuck cooldown only runs down here, by frame time, while it is positive.
        if (stuckCoolDown > 0) {
            stuckCoolDown -= tpf;
        }
        // Requests queued since the last frame are applied before anything reads entity state.
        if (!requestRac.isEmpty()) {
            loadEntityFromRequestRac();
        }
        // The countdown restarts only when the enqueued refresh runs, so while a refresh is
        // pending it stays negative and this branch checks fut2 every frame.
        updateTimeStamp -= tpf;
        if (updateTimeStamp < 0) {
            if (fut2 == null) {
                if (executor != null) {
                    // The executor thread only passes the refresh back with app.enqueue, so
                    // updateRootNode changes the scene graph on the render thread; fut2 completes
                    // once enqueue returns, not when the refresh has run.
                    fut2 = executor.submit(new Callable() {
                        public Object call() throws Exception {
                            app.enqueue(new Callable() {
                                public Object call() throws Exception {
                                    updateRootNode(eventManager.getObjectList());
                                    updateTimeStamp = 0.15f;
                                    return null;
                                }
                            });
                            return null;
                        }
                    });
                }
            } else {
                if (fut2.isDone()) {
                    fut2 = null;
                }
            }
        }
        /*Enemy auto-attack*/
        if (getPlayer().isAggressive()
                && !getPlayer().isPhaseShift()
                && getPlayer().getTarget() != null
                && !getPlayer().getTarget().isMezzed()
                && getPlayer().getCustomAnimControl().isAnimFree()
                && getPlayer().getItemManager().getItem(SlotEnum.RHAND.ordinal()) != null
                && mod.isEnnemy(getPlayer(), getPlayer().getTarget())
                && System.currentTimeMillis() > getPlayer().getAutoAttackCD()) {
            // Fires the primary skill only when every condition above holds: aggressive, not
            // phase-shifted, target present and not mezzed, animation free, a right-hand item
            // equipped, target hostile for the mod, and cooldown passed. updateAutoAttackCD then
            // pushes the next attempt out by the player's celerity.
            skillAction(getPlayer().getTemplate().getPrimarySkill());
            updateAutoAttackCD();
        }
        /*Selection circle*/
        if (getPlayer().getTarget() != null) {
            // The circle follows the current target's location every frame.
            this.updateSelectionCirclePosition(getPlayer().getTarget().getLoc());
        } else {
            // With no target, the circle is parked far above the scene at height 5000 rather than
            // detached.
            circle.setLocalTranslation(0, 5000, 0);
        }
        if (getPlayer().isAlive()) {
            if (testFilter != null) {
                // The filter strength follows the HP fraction, so at 30 percent HP it receives 0.3
                // and is enabled; at 40 percent or more it is off.
                testFilter.setPercent(getPlayer().getPercentHp());
                testFilter.setEnabled(getPlayer().getPercentHp() < 0.40f);
            }
            getPlayer().update(tpf, app.getCamera());
            // Leaving the ground records the starting height once, then adds each frame's time to
            // the time in the air.
            if (!getPlayer().getCharacterControl().onGround()) {
                if (fallStartY == 0) {
                    fallStartY = getPlayer().getLoc().y;
                }
                timeFlying += tpf;
            } else {
                // Damage needs more than one second in the air and a drop of over 10 units; each
                // unit beyond 10 costs 5 percent of max HP. Falling from y 40 to y 15 gives (25 -
                // 10) * 0.05 = 0.75, or 75 percent, and the Executor template halves that to 37.5
                // percent.
                if (timeFlying > 1f && fallStartY - getPlayer().getLoc().y > 10) {
                    float fallDamage = Math.max(((fallStartY - getPlayer().getLoc().y) - 10) * 0.05f, 0);
                    if (fallDamage > 0) {
                        if (getPlayer().getTemplateEnum() == TemplateEnum.Executor) {
                           fallDamage*=0.5f;
                        }
                        // The fraction becomes whole HP points, truncated toward zero, sent as a
                        // /fallingDmg command; with 400 max HP and 0.375 that is 150.
                        int damageDone = (int) (fallDamage * getPlayer().getMaxHp());
                        fallingDmgMsg.setMsg("/fallingDmg " + damageDone);
                        sendRequest(fallingDmgMsg);
                        getSoundsManager().playSoundFromList(getPlayer().getTemplate().getName() + "_hurt" + FastMath.nextRandomInt(1, 4));
                        tl("You fell to the ground and suffered from " + (int) (fallDamage * 100f) + "% damage.", Level.INFO, LoggerManager.LOG_COLOR.COMBAT_SPECIAL_COLOR.getColor());
                    }
                }
                // Landing always resets both fall counters, whether or not damage was dealt.
                timeFlying = 0;
                fallStartY = 0;
            }
            // After a change, tooltips and inventory panels are refreshed first; a failure there
            // is logged and does not stop the server notification, which clears the changed flag.
            if (getPlayer().isDataChanged()) {
                try {
                    Storage.getNiftyManager().updateSkillTooltip();
                    NiftyModule.inventory.updateAllBackedItemToolTip();
                    NiftyModule.inventory.updateQAQDEF();
                } catch (Exception e) {
                    Tools_2.exceptionToLogger(e);
                }
                notifyServerForPlayerDataChanged();
            }
            /*Collision spheres gui*/
            if (collisionHelper != null && collisionHelper.isColSphereShown() && !collisionHelper.isBoundToObject()) {
                // Only a sphere not bound to an object follows the cursor, and its tint shows
                // whether the centre is within the skill range.
                collisionHelper.updateGeoSpherePos();
                if (getPlayer().getRange(collisionHelper.getSphereLoc()) > collisionHelper.getSkillRange()) {
                    collisionHelper.getMatSphere().setColor("Color", ColorRGBA.Red.mult(0.33f));
                } else {
                    collisionHelper.getMatSphere().setColor("Color", ColorRGBA.Green.mult(0.33f));
                }
            }
        } else { //player is dead
            // A dead player gets no health filter, no targeting sphere and no walk direction.
            if (testFilter != null) {
                testFilter.setEnabled(false);
            }
            if (collisionHelper.isColSphereShown()) {
                collisionHelper.hideColSphere();
            }
            // Clearing the walk direction stops any movement left over from held keys.
            getPlayer().setWalkDirection(Vector3f.ZERO);
        }
        // In fly mode the admin light tracks the camera; otherwise the spot light acts as a torch
        // pointing where the camera looks.
        if (adminMode) {
            camAdminLight.setPosition(app.getCamera().getLocation());
        } else {
            sl.setDirection(app.getCamera().getDirection());
            sl.setPosition(app.getCamera().getLocation());
        }
    }

    /**
     * Toggles guard placement mode. It does nothing while the sphere is already shown for a skill;
     * otherwise it shows a sphere of radius 1 with range 150, or hides it when the mode turns off.
     */
    public void setCollisionSphereForGuard() {
        if (collisionHelper.isColSphereShown() && !isForGuardPositionning) {
            return;
        }
        isForGuardPositionning = !isForGuardPositionning;
        if (isForGuardPositionning) {
            collisionHelper.showColSphere(true);
            collisionHelper.updateSphereRadius(1.0f, 150);
        } else {
            collisionHelper.hideColSphere();
        }
    }

    /**
     * Applies the spawn flags set by updateTask to the scene, synchronized so two refreshes never
     * interleave. Spawned characters are attached and get their HP bars scaled; unspawned ones are
     * detached; and those out of the game are unregistered and reset.
     */
    public synchronized void updateRootNode(ConcurrentHashMap<Integer, ? extends GameCharacter> objectList) {
        // The map passed in gives only the loop count; each character is fetched by index.
        for (int i = 0; i < objectList.size(); i++) {
            GameCharacter gwo = getGameCharacterByIndex(i);
            if (gwo.isSpawn()) {

                // Other characters are hidden while phase-shifted, and the player loses such a
                // character as target.
                if (gwo.getId() != getPlayer().getId()) {
                    gwo.setVisible(!gwo.isPhaseShift());
                    if (gwo.isPhaseShift() && getPlayer().getTarget() != null && gwo.equals(getPlayer().getTarget())) {
                        getPlayer().setTarget(null);
                    }
                }
                // A character is attached once and never while phase-shifted; swarm creatures, and
                // Chaos-faction ones in DefenseMod, get a spawn effect when they appear.
                if (!rootNode.hasChild(gwo.getModelNode()) && !gwo.isPhaseShift()) {
                    rootNode.attachChild(gwo.getModelNode());
                    if (gwo.getNpcEnum().actAsSwarm() || (mod instanceof DefenseMod && gwo.getNpcEnum().getFaction().equals(FactionEnum.Chaos))) {
                        getWorldManager().runSafeFX("SwarmSpawn", rootNode, gwo.getLoc());
                    }
                }

                // Living characters other than swarms and bosses check whether their aggro should
                // fade.
                if (gwo.isAlive() && !gwo.getNpcEnum().actAsSwarm() && !gwo.getNpcEnum().isBoss()) {
                    gwo.checkAggroFade();
                }
                if (getPlayer() != null && gwo.getId() != getPlayer().getId()) {
                    // The HP bar is scaled on x by the HP fraction, so 0.3 leaves 30 percent of
                    // its width; at full HP or above it is reset to 1.
                    if (gwo.getPercentHp() < 1) {
                        gwo.getHpBar().setLocalScale(gwo.getPercentHp(), 1, 1);
                    } else {
                        gwo.getHpBar().setLocalScale(1, 1, 1);
                    }
                }
            } else {
                // Unspawned characters leave the scene and cannot stay the player's target.
                rootNode.detachChild(gwo.getModelNode());
                if (getPlayer().getTarget() != null && gwo.equals(getPlayer().getTarget())) {
                    getPlayer().setTarget(null);
                }
                // Characters out of the game leave the HUD (players only), the event manager and
                // the team manager, drop their observers and listeners, and are reset; nulling gwo
                // only clears the local variable.
                if (gwo.isOutOfGame()) {
                    if (gwo.isHuman()) {
                        getNiftyManager().hudScreenController.removePlayerFromHud(gwo);
                    }
                    eventManager.removeObject(gwo.getId());
                    teamManager.remove(gwo);
                    gwo.getObserver().deleteObservers();
                    gwo.getListenerLink().removeAllListener();
                    gwo.reset();
                    gwo = null;
                }
            }
        }
    }

    @Override
    public void restart() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Creates the session helpers in the order later calls rely on: the executor before any
     * scheduling, the skill manager registered as a collision listener, then the sync and update
     * runnables that startSyncControl and updateEntity schedule.
     */
    @Override
    public final void initialise() {
        // A new dungeon builder for each session.
        builder = new DungeonBuilder();
        // Two threads serve the sync and save tasks, the update task, the root-node refresh jobs,
        // the closest-target searches and the delayed casts.
        executor = new ScheduledThreadPoolExecutor(2);
        mod.initialise();
        scManager = new ScriptManager();
        collisionHelper = new GhostCollisionHelper(app);
        asm = new AdvancedSkillManager(app);
        // The advanced skill manager receives collisions for collision group 8 of the physics
        // space.
        Storage.getBulletAppState().getPhysicsSpace().addCollisionGroupListener(asm, 8);
        // Sends the player's sync request each time it runs; startSyncControl schedules it every
        // 100 ms.
        syncTask = new Runnable() {
            public void run() {
                sendRequest(new NSyncPlayerRequest(getPlayer()));
            }
        };
        // Runs on an executor thread once a second: it picks the active emitter tier, culls
        // emitters and point lights by distance, and sets each character's spawn flag. Every scene
        // change is enqueued for the render thread.
        updateTask = new Runnable() {
            // lastY and yPos hold the previous and current dungeon tier, -1 before the first
            // dungeon tick; TOWN_TAG marks the town in yPos.
            int xPos, zPos, lastY = -1, yPos = -1, TOWN_TAG = -100;

            public void run() {
                try {
                    // With no player, nothing can be measured, so the tick is logged and skipped.
                    if (getPlayer() == null) {
                        tl("ignored loop, player is null", Level.WARNING);
                        return;
                    }
                    // Until an ambient has been loaded, the zone is unknown and the tick does
                    // nothing.
                    if (currentAmbient == null) {
                        return;
                    }
                    // The previous tier is kept only while in a dungeon; a town tick leaves lastY
                    // unchanged.
                    if (currentAmbient.isDungeonAmbient()) {
                        lastY = yPos;
                        // The tier is the absolute height offset divided by the tier height,
                        // truncated; for instance an offset of -250 with a tier height of 100
                        // gives tier 2.
                        yPos = (int) (Math.abs(ZoffSetFromTown + getPlayer().getLoc().y) / mod.getTdHeight());
                    } else { //town
                        yPos = TOWN_TAG;
                    }
                    // In town, the town ranges apply and emitters under key 0 are culled by
                    // distance.
                    if (yPos == TOWN_TAG) {
                        PARTICLE_RANGE = TOWN_PARTICLE_RANGE;
                        LIGHT_RANGE = TOWN_LIGHT_RANGE;
                        // Coming from a dungeon, the emitters of lastY, the last tier recorded
                        // while in a dungeon, are removed; since town ticks do not update lastY,
                        // this removal repeats on each town tick.
                        if (lastY != -1 && lastY != TOWN_TAG) {
                            app.enqueue(new Callable() {
                                public Object call() throws Exception {
                                    for (EmitterHandler eh : getWorldManager().getEmitterMasterList().get(lastY).values()) {
                                        eh.remove();
                                    }
                                    return null;
                                }
                            });
                        }
                        // Town emitters live under key 0 of the emitter master list and are shown
                        // or hidden by their distance to the player.
                        app.enqueue(new Callable() {
                            public Object call() throws Exception {
                                for (EmitterHandler eh : getWorldManager().getEmitterMasterList().get(0).values()) {
                                    if (eh.getWorldTranslation().distance(getPlayer().getLoc()) < PARTICLE_RANGE) {
                                        eh.add();
                                    } else {
                                        eh.remove();
                                    }
                                }
                                return null;
                            }
                        });
                    } else if (lastY == yPos || lastY == -1 || lastY == TOWN_TAG) {
                        // Same tier as before, first dungeon tick, or just arrived from town: the
                        // dungeon ranges apply and the current tier's emitters are culled by
                        // distance.
                        PARTICLE_RANGE = DUNGEON_PARTICLE_RANGE;
                        LIGHT_RANGE = DUNGEON_LIGHT_RANGE;
                        app.enqueue(new Callable() {
                            public Object call() throws Exception {
                                for (EmitterHandler eh : getWorldManager().getEmitterMasterList().get(yPos).values()) {
                                    if (eh.getWorldTranslation().distance(getPlayer().getLoc()) < PARTICLE_RANGE) {
                                        eh.add();
                                    } else {
                                        eh.remove();
                                    }
                                }
                                return null;
                            }
                        });
                    } else {
                        // The tier changed inside the dungeon, so only the old tier's emitters are
                        // removed now; the new tier's emitters are placed on the next tick, when
                        // lastY equals yPos. Moving from tier 1 to tier 2 clears tier 1, and a
                        // second later the tier 2 emitters in range appear.
                        app.enqueue(new Callable() {
                            public Object call() throws Exception {
                                for (EmitterHandler eh : getWorldManager().getEmitterMasterList().get(lastY).values()) {
                                    eh.remove();
                                }
                                return null;
                            }
                        });
                    }
                    // Point lights of every loaded map are attached within LIGHT_RANGE of the
                    // player and detached beyond it.
                    app.enqueue(new Callable() {
                        public Object call() throws Exception {
                            for (GameMap gm : gameMapList.values()) {
                                for (PointLight light : gm.getLightList()) {
                                    // flag records whether a light with the same name, compared
                                    // case-insensitively, is already on the map model, so a light
                                    // is added or removed only when its state must change.
                                    boolean flag = false;
                                    for (Light l : gm.getModel().getLocalLightList()) {
                                        if (light.getName().equalsIgnoreCase(l.getName())) {
                                            flag = true;
                                            break;
                                        }
                                    }
                                    // LIGHT_RANGE here is the value set above in this same tick,
                                    // 80 in town and 70 in a dungeon.
                                    if (getPlayer().getRange(light.getPosition()) <= LIGHT_RANGE) {
                                        if (!flag) {
                                            gm.getModel().addLight(light);
                                        }
                                    } else {
                                        if (flag) {
                                            gm.getModel().removeLight(light);
                                        }
                                    }
                                }
                            }
                            return null;
                        }
                    });
                    // Spawn flags are set here and read later by updateRootNode on the render
                    // thread.
                    if (!eventManager.getObjectList().isEmpty()) {
                        for (int i = 0; i < eventManager.getNbObject(); i++) {
                            GameCharacter gwo = getGameCharacterByIndex(i);
                            // Characters out of the game are unspawned and skip the other checks.
                            if (gwo.isOutOfGame()) {
                                if (gwo.isSpawn()) {
                                    gwo.setSpawn(false);
                                }
                                continue;
                            }
                            // Dead non-human characters get a SpawnEffect unless they already
                            // carry an effect named Spawn, so each one gets it once while it is
                            // dead.
                            if (!gwo.isAlive() && !gwo.isHuman() && !gwo.hasEffect("Spawn")) {
                                gwo.addEffect(new SpawnEffect(gwo, false));
                            }
                            if (getPlayer() != null) {
                                // Characters within the player's view range are spawned, and those
                                // beyond it unspawned.
                                if (getPlayer().getRange(gwo) <= getPlayer().getVIEW_RANGE()) {
                                    if (!gwo.isSpawn()) {
                                        gwo.setSpawn(true);
                                    }
                                } else {
                                    if (gwo.isSpawn()) {
                                        gwo.setSpawn(false);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catching everything keeps the periodic task alive, because a scheduled
                    // repeating task stops running after an uncaught exception.
                    Tools_2.exceptionToLogger(e);
                }
            }
        };
    }

    /*Syncs the pvP group slots with the given team*/
    public void updatePlayerGroupSlot(final byte[] team, final int pvpGroupId) {
        // The update applies only if the local player's id is in team; otherwise it concerns
        // another group and is dropped.
        boolean flag = false;
        for (byte targetId : team) {
            if (targetId == getPlayer().getId()) {
                flag = true;
            }
        }
        if (!flag) {
            return;
        }
        // The player's own group id is set at once; the HUD changes wait for the render thread.
        getPlayer().getFaction().setPvP_GroupId(pvpGroupId);
        // Mini-group HUD changes run on the render thread through app.enqueue.
        app.enqueue(new Callable() {
            public Object call() throws Exception {
                boolean flag;
                /*Remove the previous leavers*/
                for (NiftyMiniGroupSlot nms : getNiftyManager().hudScreenController.getMiniGroup().values()) {
                    // An occupied slot whose character is no longer in team is freed, and that
                    // character's group id is set to -1.
                    if (!nms.isFree()) {
                        flag = false;
                        for (byte targetId : team) {
                            // Entries of -1 in team are empty places and never match a slot.
                            if (targetId != -1 && targetId == nms.getCharacterId()) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            // A leaver that is no longer a known character keeps its slot.
                            GameCharacter sgc = getGameCharacter(nms.getCharacterId());
                            if (sgc != null) {
                                getNiftyManager().hudScreenController.removePlayerFromMiniGroupSlot(nms, sgc);
                                flag = false;
                                sgc.getFaction().setPvP_GroupId(-1);
                            }
                        }
                    }
                }
                /*Add the new ones*/
                for (byte targetId : team) {
                    // Empty places in team are skipped.
                    if (targetId == -1) {
                        continue;
                    }
                    GameCharacter gc = getGameCharacter(targetId);
                    if (gc != null) {
                        // The local player and characters already shown are not added again, but
                        // every listed known character, the player included, gets the new group
                        // id.
                        if (targetId != getPlayer().getId() && !getNiftyManager().hudScreenController.isAlreadyAddToMiniGroup(targetId)) {
                            getNiftyManager().hudScreenController.bindPlayerToMiniGroup(gc);
                        }
                        gc.getFaction().setPvP_GroupId(pvpGroupId);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Server handling is cleared so onAction takes keys again, and the account is saved before
     * stop clears resources and observers. The quit request, menu music and character screen
     * follow.
     */
    public void logOut() {
        setHandledByServer(false);
        savePlayer();
        this.stop();
        try {
            getNetWorkManager().sendRequest(new QuitRequest());
            Storage.getSoundsManager().stopAllMusic();
            Storage.getSoundsManager().getLoaderTheme().setEnabled(true);
            Storage.getSoundsManager().playChaosTheme();
            getNiftyManager().hudScreenController.gotoScreen("CharacterScreen");
        } catch (Exception ex) {
            Logger.getLogger(HudScreenController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds a SavablePlayer for the current player, stores it in the account with the chest and
     * quests, and writes the account through DataManager.
     */
    public void savePlayer() {
        if (getPlayer() != null) {
            SavablePlayer sp = new SavablePlayer(getPlayer());
            sp.setGameSerial(GameManager.GAME_SERIAL);
            Vector3f rez;
            // A living player is saved where they stand, in the current ambient.
            if (getPlayer().isAlive()) {
                sp.setLastAmbient(currentAmbient.name());
                rez = getPlayer().getLoc();
            } else {
                // A dead player is saved in the town ambient at the town start location with full
                // HP and MP.
                sp.setLastAmbient(mod.getModTownAmbient().name());
                sp.setValue(ObjectStateEnum.HP.name(), getPlayer().getMaxHp());
                sp.setValue(ObjectStateEnum.MP.name(), getPlayer().getMaxMp());
                rez = instanceList.get("TOWN").getStartLoc();
            }
            // Coordinates are cast to short and truncated toward zero, so (12.7, -3.9, 250.2) is
            // stored as (12, -3, 250).
            sp.setLastLoc(new short[]{(short) rez.x, (short) rez.y, (short) rez.z});
            // A save replaces any earlier entry under the same player name.
            NiftyModule.savableAccount.getPlayers().put(sp.getName(), sp);
            // The shared chest is stored under the GAME_HARDCORE key.
            NiftyModule.savableAccount.setChest(GameManager.GAME_HARDCORE, NiftyModule.chestManager.getSavableInventory());
            // Quests are saved only when a quest manager has been set.
            if (getQuestManager() != null) {
                NiftyModule.savableAccount.setQuests(getQuestManager().getSavableQuestManager());
            }
            DataManager.saveAccount(NiftyModule.savableAccount);
            tl("Your account as been saved.", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
        } else {
            tl("savePlayer() : Player is null", Level.SEVERE);
        }
    }

    /**
     * Copies the skill book into the savable player, sends it to the server, then refreshes skill
     * tooltips.
     */
    public void saveSkillManager() {
        NiftyModule.savablePlayer.setSavableLanneTia(getPlayer().getSkillManager().getSavableLanneTia());
        sendRequest(new LanneTiaUpdateRequest(NiftyModule.savablePlayer));
        Storage.getNiftyManager().updateSkillTooltip();
        tl("Skill book succesfully saved !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
    }

    /**
     * Sets the next auto-attack time to now plus the player's celerity in milliseconds; a celerity
     * of 2500 delays it by 2.5 s.
     */
    public void updateAutoAttackCD() {
        setAutoAttackCycleTime(getPlayer().getCelerity());
    }

    public void setAutoAttackCycleTime(long time) {
        getPlayer().setAutoAttackCD(System.currentTimeMillis() + time);
    }

    /**
     * Release handling belongs to the mod.
     */
    public void releasePlayer(boolean tpToStartLoc) {
        mod.releasePlayer(tpToStartLoc);
    }

    public void teleportToBind() {
        /*Fall Damages*/
        getPlayer().setLoc(getPlayer().getBindLoc().add(0, 2, 0));
        // The teleport must not count as a fall, so airborne time is cleared and the fall start is
        // set to the arrival height.
        timeFlying = 0;
        fallStartY = getPlayer().getLoc().y;
        // The ambient comes from the tier of the bind point's height, with environment sound on.
        loadAmbiance(AmbientEnum.getAmbient(getInstanceTierFromY(getPlayer().getBindLoc().y)), true);
    }

    public void teleportToTown() {
        // The town scene's releaseLoc child gives the arrival point.
        getPlayer().setLoc(getTownInstance().getSceneNode().getChild("releaseLoc").getWorldTranslation());
        timeFlying = 0;
        // Resetting the fall start to the arrival height keeps the teleport from counting as a
        // drop.
        fallStartY = getPlayer().getLoc().y;
        loadAmbiance(mod.getModTownAmbient(), true);
    }

    /**
     * Ids 0 and 1 are always allowed. Otherwise, reaching the minimum level while staying below
     * the maximum level is enough.
     */
    public boolean isPlayerElligibleForEntrance(int ID) {
        if (ID == 0) {
            return true;
        }
        if (ID == 1) {
            return true;
        }
        // With a minimum of 10 and a maximum of 20, level 15 enters; level 20 is refused as too
        // powerful; and level 5 enters as long as the skill book meets its minimum.
        if (getPlayer().getLvl() >= getMinLvl(ID, GAME_DIFFICULTY) && getPlayer().getLvl() < getMaxLvl(ID, GAME_DIFFICULTY)) {
            return true;
        } else {
            // Outside that range, entry is refused either at or above the maximum level, or
            // with a skill book under its minimum. In any other case entry is allowed.
            if (getPlayer().getLvl() >= getMaxLvl(ID, GAME_DIFFICULTY)) {
                tl("You are too powerfull to enter here.", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return false;
            } else if (getPlayer().getSkillManager().getBookLvl() < getMinBookEntranceLvl(ID, GAME_DIFFICULTY)) {
                tl("You need more power to enter here. (Minimum Lannetia lvl " + (int) getMinBookEntranceLvl(ID, GAME_DIFFICULTY) + ")", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return false;
            }
        }
        return true;
    }

    /**
     * Raises the player to the instance minimum through a /pLvl message, then resends player data;
     * a player at or above the minimum is left as is.
     */
    public void adjustPlayerLvlToInstance(int InstanceID) {
        if (getPlayer().getLvl() < getMinLvl(InstanceID, GAME_DIFFICULTY)) {
            sendRequest(new MessageRequest("/pLvl " + (int) getMinLvl(InstanceID, GAME_DIFFICULTY)));
            notifyServerForPlayerDataChanged();
        }
    }

    /**
     * The mod moves the player first, so the fall start takes the arrival height.
     */
    public void teleportToDungeon(Integer ID) {
        mod.teleportToDungeon(ID);
        timeFlying = 0;
        fallStartY = getPlayer().getLoc().y;
    }

    /**
     * A quest whose name is already known to the quest manager is not accepted again.
     */
    public void addNewQuest(Quest q) {
        if (!questManager.hasQuest(q.getName())) {
            questManager.acceptQuest(q);
            tl("Quest accepted " + q.getName(), Level.INFO);
        }
    }

    /**
     * Grants a quest's rewards once, only when it is done and not yet completed.
     */
    public void completeQuest(Quest q) {
        if (q.isCompleted()) {
            return;
        }
        if (!q.isDone()) {
            return;
        }
        /*Remove quest items*/
        for (AbstractItem ai : q.getQuestItemList()) {
            // Every entry of the quest item list is cast to QuestItem; those flagged
            // isRemovedByQuest leave the inventory before the loot is checked.
            if (((QuestItem) ai).getQuestItemEnum().isRemovedByQuest()) {
                getPlayer().getItemManager().remove(ai);
            }
        }
        if (q.getLoot() != null) {
            // With a full inventory, the method returns before the other rewards and before
            // setCompleted, so the quest stays not completed.
            if (getPlayer().getItemManager().isFull()) {
                tl("Inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
                return;
            } else {
                getPlayer().getItemManager().add(q.getLoot());
                tl("You recieved " + q.getLoot().getName() + " !", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());

            }
        }
        // The reward count goes to victory points for quests flagged isVictoryPoint, and to gold
        // in the chest otherwise.
        if (q.getNumReward() > 0) {
            if (QuestEnum.valueOf(q.getQuestEnumName()).isVictoryPoint()) {
                getGameManager().getPlayer().getRessource().addRessource(GeneralRessourceEnum.VP, q.getNumReward());
                tl("You earned " + q.getNumReward() + " Victory Point(s).", Level.INFO, LoggerManager.LOG_COLOR.PRIVATE_COLOR.getColor());
            } else {
                NiftyModule.chestManager.addGold(q.getNumReward());
                tl("You recieved " + q.getNumReward() + " gold(s) !", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
            }
        }
        tl("The quest [" + q.getName() + "] is completed !", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
        // Marking it completed makes later calls return at the first check.
        q.setCompleted(true);
    }

    /**
     * Tears the session down: resources, observers, chest, inventory HUD and scripts first, then
     * the base game manager, lights, ambient, target list and filters. A failure at any step is
     * logged and skips every step after it.
     */
    @Override
    public void stop() {
        try {
            GeneralRessourceEnum.clear();
            getPlayer().getRessource().reset();
            NiftyModule.tradeManager.deleteObservers();
            getPlayer().getItemManager().deleteObservers();
            NiftyModule.chestManager.deleteObservers();
            NiftyModule.chestManager.getItemList().clear();
            NiftyModule.inventory.resetAllNiftyBackedItem();
            // Running scripts are cancelled before the base manager stops.
            scManager.cancel();
            super.stop();
            rootNode.removeLight(sl);
            rootNode.removeLight(al);
            currentAmbient = null;
            if (targetList != null) {
                targetList.clear();
                targetList = null;
            }
            // Filters are set to null here, so initViewPortFilterAndEffect must run again before
            // another session uses them.
            this.removeFilterFromProcessor();
        } catch (Exception e) {
            Tools_2.exceptionToLogger(e);
        }
    }

    /**
     * Applies queued requests before spawning the player into the root node.
     */
    @Override
    public void loadEntity() {
        tl("loadEntity() : load requests", Level.FINE);
        loadEntityFromRequestRac();
        tl("loadEntity() : Spawning getPlayer()", Level.FINE);
        getPlayer().spawn(rootNode);
        tl("loadEntity() : Done.", Level.FINE);
    }

    public void loadEntityFromRequestRac() {
        // Only the requests queued when the drain starts are handled; requeued ones wait for the
        // next call. A state update for an id not yet known is dropped, not requeued.
        for (int n = requestRac.size(); n > 0 && !requestRac.isEmpty(); n--) {
            // Only state updates are handled here; every other request type goes through
            // addEntityFromRequest.
            Request request = requestRac.pop();
            if (request instanceof StateUpdateRequest) {
                StateUpdateRequest sur = (StateUpdateRequest) request;
                GameCharacter gc = getGameCharacter(sur.getId());
                if (gc != null) {
                    // State updates go only to characters that already exist.
                    sur.applyData(gc, true);
                }
            } else {
                // A weapon update for an unknown character puts itself back in the queue, to be
                // retried on the next drain.
                addEntityFromRequest(request);
            }
        }
    }

    /**
     * Refreshes the stats panel and sends id, stats and bonuses at the current level, plus both
     * weapon names, then clears the changed flag so update sends it only once per change.
     */
    public void notifyServerForPlayerDataChanged() {
        NiftyModule.inventory.updateStatsPanel();
        sendRequest(new CharacterDataUpdateRequest(getPlayer().getId(),
                getPlayer().getItemManager().getStatsAndBonuses(getPlayer().getLvl()),
                getPlayer().getWeaponName_L(),
                getPlayer().getWeaponName_R(),
                null));
        // Clearing the flag stops update from resending every frame.
        getPlayer().setDataChanged(false);
    }

    /**
     * Registers ESC as MENU and every user bind with this manager as listener, then gives CHAT its
     * own action for opening the chat box and sending from it.
     */
    public void setupKeys(CfgManager settings) {
        // Removing the SimpleApplication exit mapping lets ESC open the menu instead of closing
        // the application.
        inputManager.deleteMapping("SIMPLEAPP_Exit");
        // MENU is always mapped to ESC, whatever the user binds say.
        inputManager.addMapping("MENU",
                new Trigger[]{new KeyTrigger(KeyInput.KEY_ESCAPE)});
        inputManager.addListener(this, "MENU");
        for (String action : settings.getUserBinds().keySet()) {
            /*Mouse bind solution (Start at 1000)*/
            int code = settings.getUserBinds().get(action).getCode();
            // Codes 1000 to 1002 stand for mouse buttons and map to button code minus 1000, so
            // 1001 becomes mouse button 1; every other code is a keyboard key.
            if (code != 1000 && code != 1001 && code != 1002) {
                inputManager.addMapping(action, new Trigger[]{new KeyTrigger(settings.getUserBinds().get(action).getCode())});
            } else {
                inputManager.addMapping(action, new Trigger[]{new MouseButtonTrigger(code - 1000)});
            }
            inputManager.addListener(this, action);
        }
        // The CHAT bind must exist, since its key code is read without a check.
        final int key = settings.getUserBinds().get("CHAT").getCode();
        Storage.onActionManager.registerAction("CHAT", new KeyTrigger(key), new Callable() {
            public Object call() throws Exception {
                // Chat is disabled in admin fly mode.
                if (adminMode) {
                    return null;
                }
                // The chat field is looked up on whichever Nifty screen is current.
                TextField field = ((TextField) NiftyManager.nMod.getNifty().getCurrentScreen().findNiftyControl("ChatBox_TextField", TextField.class));
                // With the field focused, the text is sent through preParse, then the field is
                // cleared, unfocused and disabled; otherwise it is enabled and focused for typing.
                if (field.hasFocus()) {
                    preParse(field.getRealText());
                    field.setText("");
                    Storage.getNiftyManager().hudScreenController.getScreen().getFocusHandler().resetFocusElements();
                    field.disable();
                } else {
                    field.enable();
                    field.setFocus();
                }
                // chatMode follows the field's enabled state, which decides whether onAction takes
                // keyboard binds.
                chatMode = field.isEnabled();
                return null;
            }
        });

    }

    /**
     * Empty text is dropped, slash commands go to the console unless restricted, and anything else
     * becomes a /say message.
     */
    public void preParse(String msg) {
        // A case-insensitive match with the empty string is true only for empty text.
        if (msg.equalsIgnoreCase("")) {
            return;
        }
        if (msg.startsWith("/")) {
            // Only the command word, lowercased, is checked; the full message goes to the console.
            String st = msg.split(" ")[0].toLowerCase();
            // Restricted commands are shown as unknown, as if they did not exist.
            if (getNetWorkManager().getConsole().checkRestricted(st)) {
                tl("Unknown command " + st, Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            } else {
                getNetWorkManager().getConsole().parse(msg, getPlayer().getId());
            }
        } else {
            // Plain text is wrapped in a /say command.
            sendRequest(new MessageRequest("/say " + msg));
        }
    }

    /**
     * Applies input in a fixed order: server handling, chat, enabled state and player presence can
     * each end the call; FLYMODE and mod bindings run next; and admin mode stops before the player
     * bindings.
     */
    public void onAction(String key, boolean keyPressed, float tpf) {
        // While the server handles the player, every key except MENU is ignored.
        if (handledByServer && (!key.equals("MENU") || key.equals("CHAT"))) {
            return;
        }
        // Recorded so typing in chat does not trigger keyboard binds while mouse binds still work.
        eventFromMouse = eventFromMouse(key);
        if (!eventFromMouse && chatMode) {
            return;
        }
        if (!this.isEnabled()) {
            return;
        }
        if (getPlayer() == null) {
            return;
        }
        //Disabling  other part when Admin.

        if (key.equals("FLYMODE") && keyPressed) {
            // Fly mode toggles on key press only.
            toggleCamForAdmin();
        }




        // Mod bindings run before the admin check, so they also work in fly mode.
        mod.manageModCustomBinding(key, keyPressed);
        if (adminMode) {
            return;
        }
        // Movement flags follow both press and release, so holding a key keeps the flag set.
        if (key.equals("STRAFE_L")) {
            getPlayer().left = keyPressed;
        } else if (key.equals("STRAFE_R")) {
            getPlayer().right = keyPressed;
        } else if (key.equals("FORWARD")) {
            getPlayer().up = keyPressed;
        } else if (key.equals("BACK")) {
            getPlayer().down = keyPressed;
        } else if (key.equals("AGGRESSIVE") && !keyPressed) {
            // AGGRESSIVE and AUTO_RUN toggle on release, so one press changes state once.
            getPlayer().setAggressive(!getPlayer().isAggressive());
            tl("Aggressive Mode is " + getPlayer().isAggressive(), Level.INFO, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
        } else if (key.equals("STICK")) {
            // no action bound
        } else if (key.equals("AUTO_RUN")) {
            if (!keyPressed) {
                getPlayer().autoRun = !getPlayer().autoRun;
            }
        } else if (key.equals("NEAR_TARGET") && keyPressed) {
            // NEAR_TARGET picks the closest selectable character; NEAR_REALMTARGET uses the
            // realm-only target list.
            getClosestTarget(false, false);
        } else if (key.equals("NEAR_REALMTARGET") && keyPressed) {
            getClosestTarget(false, true);
        } else if (key.equals("TRADE") && keyPressed) {
            getNiftyManager().hudScreenController.trade();
        } else if (key.equals("LANNETIA") && keyPressed) {
            getNiftyManager().hudScreenController.lanneTia();
        } else if (key.equals("INVENTORY") && keyPressed) {
            getNiftyManager().hudScreenController.inventory();
        } else if (key.equals("SCORE") && keyPressed) {
            getNiftyManager().hudScreenController.scoreTab();
        } else if (key.equals("SELECT")) {
            // SELECT held pans the view; a release counts as a click only if the camera barely
            // moved.
            getPlayer().panView = keyPressed;
            if (keyPressed) {
                camDir.set(app.getCamera().getDirection());
            } else {
                // Both directions are unit vectors, so a distance under 0.05 is a turn of about
                // 2.9 degrees or less; a larger turn counts as a camera drag, not a click.
                float temp = camDir.distance(app.getCamera().getDirection());
                // Clicks are also ignored while rotating with INTERACT held or with the mouse over
                // a GUI element.
                if (!getPlayer().rotate && !NiftyManager.nMod.getNifty().getCurrentScreen().isMouseOverElement() && temp < 0.05f) {
                    // Without the sphere a click selects; with the sphere shown, it confirms the
                    // sphere's position.
                    if (!collisionHelper.isColSphereShown()) {
                        selectTarget();
                    } else {
                        //Prevent selecting an activate Skill with getSkillRange beyond reach.
                        if (collisionHelper.getSphereLoc().distance(getPlayer().getLoc()) > collisionHelper.getSkillRange()) {
                            tl("onAction() : Out of range !");
                        } else {
                            // In guard placement, the click orders the guard to stay via the
                            // console, and the sphere stays visible.
                            if (isForGuardPositionning) {
                                getNetWorkManager().getConsole().parse("/mStay", Storage.getPlayer().getId());
                            } else {
                                // The sphere is hidden and the action sent at its centre with no
                                // target list.
                                collisionHelper.hideColSphere();
                                sendActionRequest((byte) collisionHelper.getSkillTemplateTabIndex(), collisionHelper.getSphereLoc(), null, -1);
                            }
                        }
                    }
                }

            }
        } //Interact
        else if (key.equals("INTERACT")) {
            // INTERACT held rotates the view; a release with almost no camera movement and no
            // panning is a click.
            getPlayer().rotate = keyPressed;
            if (keyPressed) {
                camDir.set(app.getCamera().getDirection());
            } else {
                float temp = camDir.distance(app.getCamera().getDirection());
                if (temp < 0.05f && !getPlayer().panView) {
                    // A shown sphere is cancelled, guard placement included, instead of selecting.
                    if (collisionHelper.isColSphereShown()) {
                        isForGuardPositionning = false;
                        collisionHelper.hideColSphere();
                    } else {
                        selectTarget();
                        if (getPlayer().getTarget() != null) {
                            // A hostile target turns on auto-attack; a friendly one is interacted
                            // with, and failures are only printed.
                            if (mod.isEnnemy(getPlayer(), getPlayer().getTarget())) {
                                getPlayer().setAggressive(true);
                            } else {
                                try {
                                    getPlayer().interact();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // With no character picked, the last picked non-character mesh id is
                            // looked up as a world object.
                            AbstractGameWorldObject sgwo = getGameWorldObject(lastSelectedMeshId);
                            if (sgwo != null) {
                                // Shared objects are checked against the interact range; the
                                // server gets a single /interact per object, and books also open
                                // locally.
                                if (sgwo.isShared()) {
                                    if (sgwo.getLoc().distance(getPlayer().getLoc()) > getPlayer().getINTERACT_RANGE()) {
                                        tl("interact() : " + sgwo.getName() + " is too far away !", Level.FINEST);
                                        return;
                                    } else {
                                        // The interacted flag makes the /interact message go out
                                        // only once per object.
                                        if (!sgwo.isInteracted()) {
                                            sgwo.setInteracted(true);
                                            sendRequest(new MessageRequest("/interact " + sgwo.getId()));
                                        }
                                        if (sgwo instanceof GameBook) {
                                            getPlayer().interact(sgwo);
                                        }
                                    }
                                } else {
                                    // Objects not shared are handled locally without range checks
                                    // here.
                                    getPlayer().interact(sgwo);
                                }
                            }
                        }
                    }
                }
            }
        } //Jump
        else if (key.equals("JUMP")) {
            if (keyPressed) {
                // A jump is sent only when the player can move, is not under automatic control,
                // and the animation control accepts it.
                if (getPlayer().isMoveFree() && !getPlayer().isAutoControl()) {
                    if (getPlayer().getCustomAnimControl().jump()) {
                        StateUpdateRequest jp = new StateUpdateRequest(getPlayer());
                        jp.setJump(true);
                        sendRequest(jp);
                    }
                }
            }
        } //INTERACT WITH
        else if (key.equals("INTERACT_WITH") && keyPressed) {
            // INTERACT_WITH works on the current target without picking.
            getPlayer().interact();
        }/*SKILLS*/ else if (key.equals("PRIMARY_SKILL") && keyPressed) {
            // The primary skill is looked up by name in the player's skills, not taken from the
            // template directly.
            skillAction(getPlayer().getSkillByName(getPlayer().getTemplate().getPrimarySkill().getName()));
        } //SKILL 1
        else if (key.equals("SKILL_1") && keyPressed) {
            // Number keys 1 to 6 fire the skills in the matching skill-manager slots.
            skillAction(getPlayer().getSkillManager().getSkill(1));
        } //SKILL 2
        else if (key.equals("SKILL_2") && keyPressed) {
            skillAction(getPlayer().getSkillManager().getSkill(2));
        } //SKILL 3
        else if (key.equals("SKILL_3") && keyPressed) {
            skillAction(getPlayer().getSkillManager().getSkill(3));
        } //SKILL 4
        else if (key.equals("SKILL_4") && keyPressed) {
            skillAction(getPlayer().getSkillManager().getSkill(4));
        } //SKILL 5
        else if (key.equals("SKILL_5") && keyPressed) {
            skillAction(getPlayer().getSkillManager().getSkill(5));
        } //SKILL 6
        else if (key.equals("SKILL_6") && keyPressed) {
            skillAction(getPlayer().getSkillManager().getSkill(6));

        } //MARK
        else if (key.equals("MARK") && keyPressed) {
            // MARK uses the template's mark skill.
            skillAction(getPlayer().getTemplate().getMarkSkill());
        } //POTIONS
        else if (key.equals("POTION_HEAL") && keyPressed) {
            // Heal potions are slot 0 and energy potions slot 1; with none left, consommableAction
            // gets null and returns.
            consommableAction(getPlayer().getItemManager().getNextPotion(0));
        } else if (key.equals("POTION_ENERGY") && keyPressed) {
            consommableAction(getPlayer().getItemManager().getNextPotion(1));
        } else if (key.equals("MENU") && keyPressed) {
            // MENU opens the settings screen.
            getNiftyManager().hudScreenController.settings();
        }

    }

    /**
     * Returns true when the bind's key name contains BUTTON; a missing bind throws inside the try
     * and gives false.
     */
    public boolean eventFromMouse(String key) {
        String value = "";
        try {
            value = ((CfgManager) app.getStateManager().getState(CfgManager.class)).getUserBinds().get(key).getKey();
        } catch (Exception e) {
            return false;
        }
        return value.contains("BUTTON");
    }

    /**
     * Uses a potion or medal on the player: checks state, sends a self-targeted Fire action with
     * the item's custom power, spends a charge and drops the item at zero charges.
     */
    public void consommableAction(ConsommableItem ci) {
        if (!getPlayer().isAlive()) {
            tl("You cannot use item while dead !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            return;
        }
        // The dead check comes first, so a dead player is told so even without an item.
        if (ci == null) {
            return;
        }
        if (ci instanceof Potion) {
            // Only one elixir effect may run at a time; other potions are not limited.
            if (ci.getSkillEnum().getSource().contains("Elixir") && getPlayer().getTask(EffectDefinitionEnum.ELIXIR) != null) {
                tl("You are already affected by Elixir !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            } else {
                ActionRequest sr = new ActionRequest();
                // Target row is [player id, 0, -1, 0]; a medal puts its custom power in the third
                // column instead of -1.
                sr.setWith(getPlayer(), ci.getSkillEnum(), new int[][]{{getPlayer().getId(), 0, -1,0}}, getPlayer().getLoc());
                sr.setRequestFightStatus(ActionRequest.FightStatus.Fire);
                sr.setActionAnimId(0);
                sr.setActionFromSkillEnum(true);
                sr.setCustomPower((int) ci.getCustomPower());
                sendRequest(sr);
                getSoundsManager().playSoundFromList("Potion");
                ci.removeCharge();
                Storage.getNiftyManager().hudScreenController.updatePotionCount();
            }
        } else if (ci instanceof Medal) {
            // An XP coefficient other than 1 means a medal is already active.
            if (getPlayer().getSkillManager().getXpGainCoef() != 1) {
                tl("You are already affected by a Medal !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            } else {
                ActionRequest sr = new ActionRequest();
                sr.setWith(getPlayer(), ci.getSkillEnum(), new int[][]{{getPlayer().getId(), 0, (int) ci.getCustomPower(),0}}, getPlayer().getLoc());
                sr.setRequestFightStatus(ActionRequest.FightStatus.Fire);
                sr.setActionAnimId(0);
                sr.setActionFromSkillEnum(true);
                sr.setCustomPower((int) ci.getCustomPower());
                sendRequest(sr);
                getSoundsManager().playSoundFromList("RuneSoul");
                ci.removeCharge();
            }
        }
        // Items of any type reach this check and are removed once their charges reach 0.
        if (ci.getCharge() == 0) {
            getPlayer().getItemManager().remove(ci);
        }
    }

    /**
     * Turns a skill press into a request: handles toggle-off, mark and MP limits, aggression,
     * cooldowns, then targeting by skill type. Most branches send an Start action request; area
     * skills only show the sphere for a later click.
     */
    public void skillAction(AbstractSkill sk) {
        if (!getPlayer().isAlive()) {
            tl("You cannot do anything !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            return;
        }
        // && binds tighter than ||, so the five named skills bypass the action-free and muted
        // checks, while any other skill needs both.
        if (getPlayer().isActionFree() && !getPlayer().isMuted() || sk.getSkillEnum().equals(SkillEnum.Barrier)
                || sk.getSkillEnum().equals(SkillEnum.AegisOfThorns)
                || sk.getSkillEnum().equals(SkillEnum.WarriorFury)
                || sk.getSkillEnum().equals(SkillEnum.Evanescence)
                || sk.getSkillEnum().equals(SkillEnum.Prescience)) { //Toggle buff handling
            // A toggle buff that is already active is switched off instead of being cast again.
            if (sk.getSkillEnum().isToggleBuff() && getPlayer().hasEffect(sk.getEffect().getEffectDefinition())) {
                CustomTimerTask ctt = getPlayer().getTask(sk.getEffect().getName());
                //If you try to deactivate it in less than one sec, ignored
                if (ctt.getTimeLeft() * 1000f > ctt.getDuration() - 1000) {
                    return;
                }
                AbstractEffect ae = ctt.getEffect();
                // Fading the effect, cancelling the timer and dropping it from the list all happen
                // locally before the server is told.
                if (ae != null) {
                    ae.fade(false);
                    ctt.cancel();
                    getPlayer().getEffectList().remove(ctt);
                    sendRequest(new MessageRequest(getPlayer().getId(), "/toggleSkill " + sk.getName()));
                    return;
                }
            }
            /*Only one mark at a time*/
            if (sk.getEffect() instanceof MarkEffect && getPlayer().getTemplate().isMarkActivated()) {
                tl("You cannot mark more than one target at a time !", Level.INFO);
                return; //Ignore further action
            }
            /*Realm only skill cannot put player agro*/
            if (!sk.isRealmOnly()) {
                // Entering combat restarts the auto-attack timer, so the primary attack does not
                // fire at once.
                if (!getPlayer().isAggressive()) {
                    updateAutoAttackCD();
                }
                getPlayer().setAggressive(true);
            }
            // The MP check comes after aggression is set, so a failed cast still leaves the player
            // aggressive.
            if (getPlayer().getMp() < sk.getValueFromManager(SkillStateEnum.Energy)) {
                tl("Not enough Mp !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            }
            // Collects target ids for the request.
            ArrayList<Integer> al = new ArrayList();
            /*Basic attacks, defense and marks ignore the global cooldown*/
            if (!getPlayer().isGlobalCoolDownDRunning()
                    || sk.getSkillEnum().equals(SkillEnum.CloseAttack)
                    || sk.getSkillEnum().equals(SkillEnum.RangedAttack)
                    || sk.getSkillEnum().equals(SkillEnum.Defense)
                    || sk.getSkillEnum().getEffect() instanceof MarkEffect) {
                // A skill in cooldown reports its time left; if no timer is found, the flag is
                // cleared so the next press can fire.
                if (sk.isCoolDown()) {
                    CustomTimerTask ctt = getPlayer().getTask(sk.getName());
                    if (ctt != null) {
                        tl(sk.getName() + " will be ready in " + ctt.getTimeLeft() + "s.", Level.INFO);
                    } else {
                        tl(sk.getName() + " not found in taskList", Level.WARNING);
                        sk.setCoolDown(false);
                    }
                } else {
                    // Self skills target the player's own id.
                    if (sk.getStt().equals(TargetingTypeEnum.self)) {
                        al.add(getPlayer().getId());
                        sendActionRequest(sk.getTemplateTabIndex(), al, -1);
                    } //It's an active skill, not a ground move
                    else if (sk.getStt().isTargetNeeded()) {
                        // With no target, or a target on the wrong side, the closest valid target
                        // is picked and the call returns, so a second press casts.
                        if (getPlayer().getTarget() == null) {
                            getClosestTarget(true, sk.isRealmOnly());
                            return;
                        }
                        boolean isEnnemy = mod.isEnnemy(getPlayer(), getPlayer().getTarget());
                        // Realm-only skills need a non-hostile target, and all others a hostile
                        // one.
                        if ((sk.isRealmOnly() && isEnnemy) || (!sk.isRealmOnly() && !isEnnemy)) {
                            getClosestTarget(true, sk.isRealmOnly());
                            return;
                        }
                        /*Player got a target*/
                        al.add(getPlayer().getTarget().getId());
                        // Nothing is sent without line of sight, or if the condition filter leaves
                        // no target.
                        if (checkVisuBetween(getPlayer(), getPlayer().getTarget())) {
                            /*Condition checker*/
                            al = checkTargetListApplyCondition(sk, al);
                            if (!al.isEmpty()) {
                                // The positional value of player against target is sent with the
                                // request.
                                int posId = getPlayer().getPositionalValue(getPlayer().getTarget());
                                sendActionRequest(sk.getTemplateTabIndex(), al, posId);
                            }
                        }
                    } else if (sk.getStt().isMovableSphereNeeded()) { //skill is area based
                        // Area skills size the sphere from their radius and range, then wait for a
                        // SELECT click to fire.
                        collisionHelper.updateSphereRadius(sk.getValueFromManager(SkillStateEnum.Radius), sk.getValueFromManager(SkillStateEnum.Range));
                        collisionHelper.toggleColSphereGeo();
                        collisionHelper.setSkillTemplateTabIndex(sk.getTemplateTabIndex());
                    }
                    else if (sk.getStt().equals(TargetingTypeEnum.motionArea)) {
                        // A missed cursor ray gives null, which sendActionRequest sends as a zero
                        // location.
                        Vector3f cpos = testCusrorCollision();
                        sendActionRequest(sk.getTemplateTabIndex(), cpos, al, -1);
                    } //ground moves
                    else {
                        // Other skills act at the player's position.
                        sendActionRequest(sk.getTemplateTabIndex(), getPlayer().getLoc(), al, -1);
                    }
                }
            }
        } else {
            tl("You cannot do anything !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
        }
    }

    /**
     * Casts a ray from the cursor into the scene under the player model's parent and returns the
     * first contact point, or null if nothing is hit within range.
     */
    private Vector3f testCusrorCollision() {
        Vector2f cursorPos = app.getInputManager().getCursorPosition();

        Vector3f start = app.getCamera().getWorldCoordinates(new Vector2f(cursorPos.x, cursorPos.y), 0.0f).clone();
        // Far-plane point minus near-plane point gives the ray direction.
        Vector3f end = app.getCamera().getWorldCoordinates(new Vector2f(cursorPos.x, cursorPos.y), 1.0f).subtractLocal(start);
        Ray ray = new Ray(start, end);
        // Hits beyond 250 units are ignored.
        ray.setLimit(250f);
        CollisionResults results = new CollisionResults();
        getPlayer().getModel().getParent().collideWith(ray, results);
        for (Iterator<CollisionResult> it = results.iterator(); it.hasNext();) {
            CollisionResult collision = it.next();
            // Hits on character meshes, whose parents have numeric names, and on effect meshes are
            // skipped, so the point lands on the ground or scenery.
            if (GhostCollisionHelper.isNumber(collision.getGeometry().getParent().getName()) || collision.getGeometry().getParent().getName().contains("_FX")) {
                continue;
            }
            return collision.getContactPoint();
        }
        return null;
    }

    /**
     * Keeps only the ids whose characters pass the skill's apply condition against the player.
     */
    private ArrayList<Integer> checkTargetListApplyCondition(AbstractSkill sk, ArrayList<Integer> al) {
        ArrayList<Integer> rez = new ArrayList();
        for (Integer id : al) {
            if (checkApplyCondition(sk.getName(), getPlayer(), getGameCharacter(id), false)) {
                rez.add(id);
            }
        }
        return rez;
    }

    /**
     * Chooses the skill or action search; the second one never returns the player.
     */
    public void getClosestTarget(boolean toSkill, boolean isRealmOnly) {
        if (toSkill) {
            getClosestTarget(callGetClosestTargetForSkill, isRealmOnly);
        } else { //As Target !
            getClosestTarget(callGetClosestTargetForAction, isRealmOnly);
        }
    }

    /**
     * Builds the target list, remembers the old target, then sets the search result as target.
     */
    public void getClosestTarget(Callable<GameCharacter> c, boolean isRealmOnly) {
        try {
            // The target list is rebuilt on every search, and it is the map the callables read.
            targetList = mod.buildTargetList(isRealmOnly);
            lastTarget = getPlayer().getTarget();
            // get() blocks the caller until the executor finishes the search; if it fails, the
            // error is logged and the target stays as it was.
            getPlayer().setTarget(executor.submit(c).get());
        } catch (Exception ex) {
            LoggerManager.tle(ex);
        }

    }

    /**
     * Picks under the cursor: casts a ray through the root node and walks the hits nearest first
     * until a selectable character is found or a non-character mesh stops the search.
     */
    public void selectTarget() {
        GameCharacter target = null;
        // Reset so INTERACT only sees a mesh id picked on this click.
        lastSelectedMeshId = -1;
        int instanceId = -1;
        lastTarget = getPlayer().getTarget();
        // The ray runs from the near-plane point under the cursor toward the far plane.
        click2d = inputManager.getCursorPosition();
        click3d = app.getCamera().getWorldCoordinates(
                new Vector2f(click2d.x, click2d.y), 0f).clone();
        clickDir = app.getCamera().getWorldCoordinates(
                new Vector2f(click2d.x, click2d.y), 1f).subtractLocal(click3d);
        // Aim the ray from the clicked spot forwards.
        ray.setDirection(clickDir.normalize());
        ray.setOrigin(click3d);

        // Collect intersections between ray and all nodes in results list.
        results = new CollisionResults();
        // The ray and results objects are shared fields reused on every pick.
        rootNode.collideWith(ray, results);
        // Hits come in order of distance, nearest first.
        for (int i = 0; i < results.size(); i++) {
            // For each hit, we know distance, impact point, name of geometry.
            CollisionResult cr = results.getCollision(i);
            String name = cr.getGeometry().getName();
            // Effect and emitter meshes never block or take a selection, judged by geometry name
            // and then by parent name.
            if (name != null && (name.contains("_FX") || name.contains("Emitter"))) {
                continue;
            }
            String mainName;
            // A character's select box is named after its id, so the parent's name, or the
            // geometry's own name if there is no parent, holds the id.
            Node parent = cr.getGeometry().getParent();
            if (parent != null) {
                mainName = parent.getName();
            } else {
                mainName = cr.getGeometry().getName();
            }
            if (mainName != null) {
                if (mainName.contains("Emitter") || mainName.contains("_FX")) {
                    continue;
                }
            } else {
                // Unnamed hits are logged and skipped.
                tl("selectTarget() : Geometry has a null name : " + cr.getGeometry(), Level.WARNING);
                continue;
            }
            try {
                // A name that is not a number ends the search, so scenery in front hides whatever
                // lies behind it.
                instanceId = Integer.valueOf(mainName);
                // Clicking the player selects the player.
                if (instanceId == getPlayer().getId()) {
                    target = getPlayer();
                    break;
                } else {
                    // An id with no character is remembered for world-object interaction, and the
                    // search goes on past it.
                    target = getGameCharacter(instanceId);
                    if (target == null) {
                        lastSelectedMeshId = instanceId;
                        continue;
                    } else {
                        // Phase-shifted, unselectable and dead non-human characters are passed
                        // over.
                        if (target.isPhaseShift()) {
                            target = null;
                            continue;
                        } else if (!target.isSelectable()) {
                            target = null;
                            continue;
                        } else if (!target.isHuman() && !target.isAlive()) {
                            target = null;
                            continue;
                        }
                    }
                    break;
                }
            } catch (NumberFormatException ignored) {
                break;
            } catch (Exception e) {
                Tools_2.exceptionToLogger(e);
            }
        }
        tl("selectTarget() : targetInstanceId=" + instanceId);
        tl("selectTarget() : target=" + target);
        // The target is replaced even when nothing was found, which clears the selection.
        getPlayer().setTarget(target);
    }

    /**
     * Adds an invisible-by-default picking box to a model and returns it. The box half-extents are
     * 1.1 by 3.3 by 1.1, with a height of 1 for crawlers, drawn green and translucent without
     * shadows.
     */
    public static Geometry addSelectBox(String meshName, Node model,
            AssetManager am, Spatial.CullHint culLHint, boolean isCrawler) {
        // The model's world bound must be a BoundingBox, or the cast fails.
        BoundingBox bb = (BoundingBox) model.getWorldBound();
        Geometry geo = new Geometry(meshName,
                new Box(1.1f, isCrawler ? 1f : 3.3f, 1.1f));
        Material matEmptyBox = new Material(am,
                "Common/MatDefs/Misc/Unshaded.j3md");
        matEmptyBox.setColor("Color", ColorRGBA.Green.mult(0.33f));
        matEmptyBox.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        geo.setMaterial(matEmptyBox);
        geo.setQueueBucket(RenderQueue.Bucket.Transparent);
        geo.setShadowMode(RenderQueue.ShadowMode.Off);
        geo.setCullHint(culLHint);
        model.attachChild(geo);
        geo.center();
        // The box sits just below the model's origin by a tenth of its height extent; a Y extent
        // of 2 puts it at -0.2.
        geo.setLocalTranslation(0, 0 - bb.getYExtent() * 0.1f, 0);
        return geo;
    }

    /**
     * The mesh name is the character id as a string, which selectTarget parses back.
     */
    public static Geometry addSelectBox(GameCharacter gc, AssetManager am, Spatial.CullHint ch, boolean b) {
        return addSelectBox(gc.getId() + "", gc.getModel(), am, ch, b);
    }

    /**
     * Hidden by default with CullHint.Always, but still hit by picking rays.
     */
    public static Geometry addSelectBox(GameCharacter gc, AssetManager am) {
        return addSelectBox(gc, am, Spatial.CullHint.Always, false);
    }

    public InstanceObject getTownInstance() {
        return getInstance("TOWN");
    }

    public InstanceObject getDungeonInstance() {
        return getInstance("DUNGEON");
    }

    /**
     * Instances are looked up by the keys TOWN and DUNGEON; other names give whatever the map
     * holds for them.
     */
    public InstanceObject getInstance(String instance) {
        return instanceList.get(instance);
    }

    /**
     * Switches lighting, fog, shadows and water to an ambient. The old setup is torn down at once,
     * the new lights and shadows are attached on the render thread, and currentAmbient is set only
     * when that enqueued step runs.
     */
    @Override
    public void loadAmbiance(final AmbientEnum ambient, boolean envSound) {
        if (currentAmbient != null) {
            // Loading the current ambient again is refused with a warning.
            if (currentAmbient.equals(ambient)) {
                tl("loadAmbiance() : cannot load twice an Ambient", Level.WARNING);
                return;
            }
            // Friendly fire is reset, and the old dust, weather and controllers are removed before
            // the new ambient turns on what it needs.
            getPlayer().getFaction().setFriendlyFire(false);
            getPlayer().getModelNode().detachChild(dust);
            if (useWeather) {
                getPlayer().getModelNode().detachChild(townRain);
                rootNode.detachChild(townStorm);
            }
            fogController.setEnabled(false);
            stormController.setEnabled(false);
            // Filters are disabled and renderers removed so that the new ambient does not add the
            // same shadow processor twice.
            if (PLSF != null) {
                PLSF.setEnabled(false);
                DLSF.setEnabled(false);
                //To prevent the shadow to be projected two times, first remove it before adding it.
            }
            if (PLSR != null) {
                app.getViewPort().removeProcessor(PLSR);
                app.getViewPort().removeProcessor(DLSR);
            }
            // Sun and ambient light come off the root node; each branch below adds back only what
            // it uses.
            app.getRootNode().removeLight(sun);
            app.getRootNode().removeLight(al);
        }

        try {
            // Fog is enabled for every ambient, then set to the ambient's colour, distance and
            // density.
            fog.setEnabled(true);
            fogController.setEnabled(true);
            setUpFog(ambient.getFogColor(), ambient.getFogDist(), ambient.getFogInt());
            // Camera view distance follows the ambient.
            app.getCamera().setFrustumFar(ambient.getCamFrustrumFar());
            sun.setColor(ambient.getSunColor());
            al.setColor(ambient.getAmbientColor());
            sl.setColor(ambient.getTorchColor());
            // Without a player nothing is enqueued, so lights stay off and currentAmbient keeps
            // its old value.
            if (getPlayer() != null) {
                app.enqueue(new Callable() {

                    public Object call() throws Exception {
                        // The arena gets friendly fire, both water filters, sun and ambient light,
                        // and sun shadows.
                        if (ambient.equals(AmbientEnum.ARENA_T1)) {
                            getPlayer().getFaction().setFriendlyFire(true);
                            water1.setEnabled(true);
                            water2.setEnabled(true);
                            app.getRootNode().addLight(sun);
                            app.getRootNode().addLight(al);
                            if (DLSF != null) {
                                DLSF.setEnabled(true); //Shadows
                            }
                            if (DLSR != null) {
                                app.getViewPort().addProcessor(DLSR);
                            }
                        } else if (ambient.equals(mod.getModTownAmbient())) {
                            // The town gets the storm controller, the sun with its shadows, and no
                            // water.
                            getPlayer().getFaction().setFriendlyFire(false);
                            stormController.setEnabled(true);
                            app.getRootNode().addLight(sun);
                            if (DLSF != null) {
                                DLSF.setEnabled(true); //Shadows
                            }
                            if (DLSR != null) {
                                app.getViewPort().addProcessor(DLSR);
                            }
                            if (water1 != null) {
                                water1.setEnabled(false);
                                water2.setEnabled(false);
                            }
                        } else {
                            // Any other ambient is treated as a dungeon: the dust attaches to the
                            // player, the torch casts shadows, and the water is off.
                            getPlayer().getModelNode().attachChild(dust); //PFX
                            if (PLSF != null) {
                                PLSF.setEnabled(true); //Shadows
                            }
                            if (PLSR != null) {
                                app.getViewPort().addProcessor(PLSR);
                            }
                            if (water1 != null) {
                                water1.setEnabled(false);
                                water2.setEnabled(false);
                            }
                        }
                        if (envSound) {
                            getSoundsManager().playEnv(ambient.name());
                        }
                        // Set last, so a second call before this runs still sees the old ambient.
                        currentAmbient = ambient;
                        return null;
                    }
                });
            }


        } catch (Exception e) {
            Tools_2.exceptionToLogger(e);
        }
    }

    /**
     * Applies a creation or update request by type; request types not listed here are ignored.
     */
    public void addEntityFromRequest(Request request) {
        if (request instanceof CreateCharacterRequest) {
            CreateCharacterRequest ccr = (CreateCharacterRequest) request;
            // Spaces in the NPC name become underscores to match an NpcEnum constant; an unknown
            // name throws.
            Npc gp = new Npc(NpcEnum.valueOf(ccr.getName().replaceAll(" ", "_")));
            // Level and id are set before the NPC is bound into the game.
            gp.setLvlAndUpdate(ccr.getLvl());
            gp.setId(ccr.getId());
            bindToGame(gp, false, true, false, true, ccr.getLoc());
            gp.initSkill();
            // Crawler NPCs get the low select box, and all of them a hidden one.
            addSelectBox(gp, app.getAssetManager(), Spatial.CullHint.Always, gp.getNpcEnum().isCrawler());
            // The spawn effect plays only for NPCs from a monster maker.
            if (ccr.isFromMonsterMaker()) {
                getWorldManager().runSafeFX("MobSpawn", rootNode, gp.getLoc());
            }
            // An aura id is an ordinal into SkillEnum whose description is shown as the guild
            // text; -1 clears it.
            if (ccr.getAuraId() != -1) {
                gp.getTxt_Guild().setText(SkillEnum.values()[ccr.getAuraId()].getDesc());
            } else {
                gp.getTxt_Guild().setText("");
            }
            if (ccr.getAdditionalInfo() != null) {
                // Additional info holds two space-separated ordinals, quest then quest item; "3 7"
                // means QuestEnum ordinal 3 and QuestItemEnum ordinal 7.
                QuestEnum qe = QuestEnum.values()[Integer.parseInt(ccr.getAdditionalInfo().split(" ")[0])];
                gp.setAdditionalInfo(ccr.getAdditionalInfo());
                gp.setQuestItemEnum(QuestItemEnum.values()[Integer.parseInt(ccr.getAdditionalInfo().split(" ")[1])]);
                // The event is taken from the quest objective whose object is this NPC's quest
                // item; if several match, the last one wins.
                for (QuestObjective qo : qe.getEvents().values()) {
                    if (qo.getObj().equals(gp.getQuestItemEnum())) {
                        gp.setQuestEventEnum(qo.getEvent());
                    }
                }
            }
        } else if (request instanceof CreatePlayerCharacterRequest) {
            CreatePlayerCharacterRequest pr = (CreatePlayerCharacterRequest) request;
            // A player character whose id is already known is not created twice.
            if (getGameCharacter(pr.getId()) == null) {
                tl("addCharFromRequest() : adding player from request " + pr.getName());
                Npc gp = new Npc(pr);
                bindToGame(gp, false, true, false, true, pr.getLoc());
                gp.initSkill();
                addSelectBox(gp, app.getAssetManager());
                // Auto-team mods show every new player in the mini-group.
                if (mod.isAutoTeam()) {
                    getNiftyManager().hudScreenController.bindPlayerToMiniGroup(gp);
                }
                // Marking the local player changed makes update resend its data to the server.
                getPlayer().setDataChanged(true);
            } else {
                tl("addCharFromRequest() : double assignement ignored for player " + pr.getName(), Level.WARNING);
            }
        } else if (request instanceof CreateGWObjectRequest) {
            // Object, weapon, buff and power-up requests each go to their own handler.
            createGWObjectFromRequest((CreateGWObjectRequest) request);
        } else if (request instanceof CharacterDataUpdateRequest) {
            updateCharacterWeaponFromRequest((CharacterDataUpdateRequest) request);
        } else if (request instanceof BuffUpdateRequest) {
            updateCharacterBuffList((BuffUpdateRequest) request);
        } else if (request instanceof CreatePowerUpRequest) {
            createPowerUpFromRequest((CreatePowerUpRequest) request);
        }
    }

    /**
     * Applies the buff list to a known character and flags it changed; unknown ids are dropped.
     */
    public void updateCharacterBuffList(BuffUpdateRequest bur) {
        GameCharacter gc = getGameManager().getGameCharacter(bur.getId());
        if (gc != null) {
            tl("updateCharacterBuffList() : update buff list for char " + gc.getName());
            bur.applyData(gc);
            gc.setDataChanged(true);
        }
    }

    /**
     * Creates a power-up once per id, the id being the request name parsed as an integer.
     */
    public void createPowerUpFromRequest(CreatePowerUpRequest cpur) {
        int id = Integer.parseInt(cpur.getName());
        if (dynamicObjectManager.get(id) == null) {
            // The power-up type is an ordinal into PowerUpEnum, and its model path is built from
            // the type's FX name.
            PowerUpEnum pe = PowerUpEnum.values()[cpur.getPowerUpEnumId()];
            PowerUp pu = new PowerUp(pe, getNetWorkManager(), cpur.getName(), app.getAssetManager().loadModel("Models/FX/PowerUp/" + pe.getFxName() + ".j3o"), app.getRootNode(), getBulletAppState().getPhysicsSpace(), cpur.getLoc());
            // A time left of -100 means not triggered yet; any other value triggers the power-up
            // and sets its remaining time.
            if (cpur.getTimeLeft() != -100) {
                pu.trigger();
                pu.setTimeLeft(cpur.getTimeLeft());
            }
            // Stored by id so repeated requests are ignored.
            dynamicObjectManager.put(id, pu);
        }
    }

    /**
     * Object class codes: 0 chest, 1 door, 3 book, 4 rack, 5 bind crystal and 7 primus; other
     * codes create nothing.
     */
    public void createGWObjectFromRequest(CreateGWObjectRequest cor) {
        switch (cor.getObjectClass()) {
            case 0:
                // A broken chest is built without a key type.
                if (cor.isBroken()) {
                    getWorldManager().createGWO(cor, new GameChest(app.getAssetManager()));
                } else {
                    GameChest gc = new GameChest(app.getAssetManager(), KeyTypeEnum.values()[cor.getKeyTypeEnumOrdinal()]);
                    // An additional info of -1 means no quest; otherwise it is a QuestEnum
                    // ordinal, and the artefact and event come from that quest's first event.
                    if (cor.getAdditionalInfo() != -1) {
                        QuestEnum qe = QuestEnum.values()[cor.getAdditionalInfo()];
                        gc.setAdditionalInfo(qe.ordinal());
                        gc.setContainsArtefact(true);
                        gc.setQuestItemEnum((QuestItemEnum) qe.getQuestEvent(0).getObj());
                        gc.setQuestEventEnum(qe.getQuestEvent(0).getEvent());
                    }
                    getWorldManager().createGWO(cor, gc);
                }
                break;
            // Each branch builds a fresh object and hands it to the world manager with the
            // request.
            case 1:
                getWorldManager().createGWO(cor, new GameDoor(app.getAssetManager()));
                break;
            // Books show a random mod hint in an Ancient book dialog.
            case 3:
                getWorldManager().createGWO(cor,
                        new GameBook(app.getAssetManager(),
                        new ActionDialog("Ancient book", ActionDialogEnum.getRandomModHint())));
                break;
            case 4:
                // Racks are chests with a fixed Rack model and an empty item queue.
                GameChest gc = new GameChest("Rack", "Rack/Rack", app.getAssetManager(), KeyTypeEnum.COMMON.ordinal(), KeyTypeEnum.RARE, new ConcurrentLinkedQueue<AbstractItem>(), false);
                if (cor.getAdditionalInfo() != -1) {
                    QuestEnum qe = QuestEnum.values()[cor.getAdditionalInfo()];
                    gc.setAdditionalInfo(qe.ordinal());
                    gc.setContainsArtefact(true);
                    gc.setQuestItemEnum((QuestItemEnum) qe.getQuestEvent(0).getObj());
                    gc.setQuestEventEnum(qe.getQuestEvent(0).getEvent());
                }
                getWorldManager().createGWO(cor, gc);


                break;
            case 5:
                getWorldManager().createGWO(cor, new GameBindCrystal(app.getAssetManager()));

                break;
            case 7:
                getWorldManager().createGWO(cor, new GamePrimus(app.getAssetManager()));
                break;
            default:
                break;
        }
    }

    /**
     * Registers the bag, attaches it to the root node and places it at the first world collision
     * below the position, or at the position itself if that lookup fails.
     */
    public void createLootBag(GameLootBag gb, Vector3f position) {
        getWorldManager().registerGWObject(gb);
        app.getRootNode().attachChild(gb.getModel());
        /*Setting position*/
        try {
            gb.getModel().setLocalTranslation(getFirstWorldCollision(position));
        } catch (Exception e) {
            LoggerManager.tle(e);
            gb.getModel().setLocalTranslation(position);
        }
    }

    /**
     * Equips or unequips both hands of a known character; for an unknown id the request is queued
     * for retry on the next drain.
     */
    public void updateCharacterWeaponFromRequest(CharacterDataUpdateRequest cdur) {
        GameCharacter gc = getGameManager().getGameCharacter(cdur.getId());
        if (gc == null) {
            tl("updateCharacterWeaponFromRequest() : Unable to update WEAPON for id " + cdur.getId(), Level.WARNING);
            /*Create Pending*/
            getClientSideGameManager().getRequestRac().add(cdur);
            return;
        }
        // A null weapon name empties the hand.
        if (cdur.getWeapon_L() == null) {
            gc.unStuffWeapon(SlotEnum.LHAND);
        } else {
            gc.stuffWeapon(cdur.getWeapon_L(), SlotEnum.LHAND);
        }
        if (cdur.getWeapon_R() == null) {
            gc.unStuffWeapon(SlotEnum.RHAND);
        } else {
            gc.stuffWeapon(cdur.getWeapon_R(), SlotEnum.RHAND);
        }
    }

    /*Requests build*/
    public void sendActionRequest(int templateSkillIndex, float weaponSpeed, float weaponBonus, short score,
            Vector3f loc, ArrayList<Integer> targetInstanceId, int posId) {
        // With no location, the three coordinates stay zero.
        float[] tab = new float[3];
        AbstractSkill sk = getPlayer().getSkillByIndex(templateSkillIndex);
        int[][] targetList = null;
        if (targetInstanceId != null) {
            // One row per target: [target id, -1, 0, sender id]; targets 12 and 40 from player 5
            // give {12, -1, 0, 5} and {40, -1, 0, 5}.
            targetList = new int[targetInstanceId.size()][4];
            for (int i = 0; i < targetList.length; i++) {
                targetList[i][0] = targetInstanceId.get(i);
                targetList[i][1] = -1;
                targetList[i][2] = 0;
                targetList[i][3] = getPlayer().getId();
                
            }
            tl("sendActionRequest() : " + Tools_2.printTab(targetList), Level.FINE);
            // A skill that needs a target is not sent with an empty list; a null list skips this
            // check.
            if (sk.getStt().isTargetNeeded() && targetList.length == 0) {
                return;
            }
        }
        if (loc != null) {
            loc.toArray(tab);
        }
        // Weapon speed, weapon bonus and score travel with the request.
        ActionRequest ar = new ActionRequest(getPlayer().getId(), templateSkillIndex, targetList, weaponSpeed, weaponBonus, score, tab);
        // Sent as a Start request with a random animation of the skill; runDelayedCastAction later
        // builds the Fire request from a cast request.
        ar.setRequestFightStatus(ActionRequest.FightStatus.Start);
        ar.setActionAnimId(sk.getRandomAnimId());
        ar.setPositionalId(posId);
        sendRequest(ar);
    }

    /**
     * Schedules the Fire part of a cast after the skill's trigger time scaled by the player's
     * celerity, rechecking player state when it fires.
     */
    public void runDelayedCastAction(final ActionRequest castRequest) {
        final AbstractSkill delayedSkill = getPlayer().getSkillByIndex(castRequest.getAction());
        // A trigger time of 1500 with a celerity coefficient of 0.8 fires after 1200 ms.
        executor.schedule(new TimerTask() {

            public void run() {
                /*Same condition block as skillAction(AbstractSkill sk)*/
                if (getPlayer().isActionFree() && !getPlayer().isMuted() && getPlayer().isAlive() || delayedSkill.getSkillEnum().equals(SkillEnum.Barrier)
                        || delayedSkill.getSkillEnum().equals(SkillEnum.AegisOfThorns)
                        || delayedSkill.getSkillEnum().equals(SkillEnum.WarriorFury)
                        || delayedSkill.getSkillEnum().equals(SkillEnum.Evanescence)
                        || delayedSkill.getSkillEnum().equals(SkillEnum.Prescience)) {
                    // Unlike skillAction, the recheck also needs the player alive, unless the
                    // skill is one of the five listed.
                    ActionRequest sr = new ActionRequest(getPlayer().getId(), castRequest.getAction(), castRequest.getTargetList(), getPlayer().getWeaponSpeed(), getPlayer().getWeaponBonus(),
                            delayedSkill.getScore(), castRequest.getLoc());
                    sr.setPositionalId(castRequest.getPositionalId());
                    // The Fire request reuses the cast's targets, location and positional id, with
                    // current weapon values and animation -1.
                    sr.setRequestFightStatus(ActionRequest.FightStatus.Fire);
                    sr.setActionAnimId(-1);
                    tl("runDelayedCastAction() : called with " + sr, Level.FINER);
                    sendRequest(sr);

                } else {
                    tl("You cannot do anything !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                }
            }
        }, (long) (delayedSkill.getSkillEnum().getCastTriggeringTime() * getPlayer().getCelerityCoef()), TimeUnit.MILLISECONDS);
    }

    /*Default weaponSpeed and weaponBonus*/
    public void sendActionRequest(int templateSkillIndex, Vector3f loc, ArrayList<Integer> targets, int posId) {
        // Uses the player's current weapon speed, weapon bonus and the skill's score.
        sendActionRequest(templateSkillIndex, getPlayer().getWeaponSpeed(),
                getPlayer().getWeaponBonus(), getPlayer().getSkillByIndex(templateSkillIndex, false).getScore(), loc, targets, posId);
    }

    /**
     * Targeted form without a location, so the coordinates are sent as zeros.
     */
    public void sendActionRequest(int templateSkillIndex, ArrayList<Integer> targetInstanceId, int posId) {
        sendActionRequest(templateSkillIndex, getPlayer().getWeaponSpeed(), getPlayer().getWeaponBonus(),
                getPlayer().getSkillByIndex(templateSkillIndex, false).getScore(), null, targetInstanceId, posId);
    }

    /**
     * Network failures are logged, not thrown to the caller.
     */
    public void sendRequest(Request request) {
        try {
            this.getNetWorkManager().sendRequest(request);
        } catch (Exception e) {
            Tools_2.exceptionToLogger(e);
        }
    }

    /**
     * Turns off free flight and puts the camera back at its default place for menus.
     */
    public void setUpCamForGUI() {
        app.getFlyByCamera().setEnabled(false);
        resetCam();
    }

    /**
     * Raises the camera by height from where it stands, then turns it toward lookAt with Y as up.
     */
    public void setCamLookAt(Vector3f lookAt, float height) {
        app.getCamera().clearViewportChanged();
        app.getCamera().setRotation(new Quaternion(0, 0, 0, 0));
        app.getCamera().setLocation(app.getCamera().getLocation().add(0, height, 0));
        app.getCamera().lookAt(lookAt, Vector3f.UNIT_Y);
        app.getFlyByCamera().setEnabled(false);
    }

    /*Reset the cam to it's default place*/
    public void resetCam() {
        // Places the camera 8 units along Z, looking at the origin.
        app.getCamera().clearViewportChanged();
        app.getCamera().setRotation(new Quaternion(0, 0, 0, 0));
        app.getCamera().setLocation(new Vector3f(0, 0, 8));
        app.getCamera().lookAt(new Vector3f(0, 0, 0), Vector3f.UNIT_Y);
    }

    /*Change the cam for cinematic*/
    public void setCamForCinematic(boolean isTrue) {
        // A cinematic turns off both cameras and the HUD, hides and stuns the player and disables
        // its physics control; false restores everything.
        app.getFlyByCamera().setEnabled(!isTrue);
        chaosChaseCam.setEnabled(!isTrue);
        getPlayer().setVisible(!isTrue);
        getPlayer().setStunned(isTrue);
        getPlayer().getCharacterControl().setEnabled(!isTrue);
        if (isTrue) {
            getNiftyManager().hudScreenController.hideMe();
        } else {
            getNiftyManager().hudScreenController.showMe();
        }
    }

    public void setCamForAdmin(boolean isActive) {
        // The camera position is taken before anything changes, for the teleport when fly mode
        // ends.
        Vector3f loc = app.getCamera().getLocation();
        // In fly mode, the player is stunned, out of physics, without a torch and hidden, while
        // the camera flies freely.
        getPlayer().setStunned(isActive);
        getPlayer().getCharacterControl().setEnabled(!isActive);
        getPlayer().turnTorch(!isActive);
        app.getFlyByCamera().setEnabled(isActive);
        chaosChaseCam.setEnabled(!isActive);

        if (isActive) {
            // Keys 1 and 2 lower or raise the fly speed by 2.5 each press, only while fly mode is
            // on.
            Storage.onActionManager.registerAction("AdminCamSpeed-",
                    new KeyTrigger(KeyInput.KEY_1), new Callable(){
                        public Object call() throws Exception {
                            app.getFlyByCamera().setMoveSpeed(app.getFlyByCamera().getMoveSpeed()-2.5f);
                            return null;
                        }
                    });
            Storage.onActionManager.registerAction("AdminCamSpeed+",
                    new KeyTrigger(KeyInput.KEY_2), new Callable(){
                        public Object call() throws Exception {
                            app.getFlyByCamera().setMoveSpeed(app.getFlyByCamera().getMoveSpeed()+2.5f);
                            return null;
                        }
                    });
            getPlayer().setVisible(false);
            rootNode.addLight(camAdminLight);
            getNiftyManager().hudScreenController.hideMe();
        } else {
            // Leaving fly mode removes both speed keys and shows the player again.
            Storage.onActionManager.removeMapping("AdminCamSpeed-");
            Storage.onActionManager.removeMapping("AdminCamSpeed+");
            getPlayer().setVisible(true);
            // Only with the admin flag does the player move to where the camera was.
            if (admin) {
                getPlayer().setLoc(loc);
            }
            rootNode.removeLight(camAdminLight);
            getNiftyManager().hudScreenController.showMe();
        }
    }

    /**
     * Flips admin mode and applies it.
     */
    public void toggleCamForAdmin() {
        adminMode = !adminMode;
        setCamForAdmin(adminMode);
    }

    /**
     * Sets up the lights and creates the post filters and sky controllers; later setup,
     * loadAmbiance and addFilterToProcessor rely on these objects.
     */
    public void initViewPortFilterAndEffect() {

        camAdminLight.setColor(ColorRGBA.White);
        camAdminLight.setRadius(35);

        // Torch spot light: 89 degree outer cone, range 62 and grey until an ambient gives it a
        // colour.
        sl.setSpotOuterAngle(89 * FastMath.DEG_TO_RAD);
        sl.setSpotRange(62);
        sl.setColor(ColorRGBA.Gray);

        rootNode.addLight(sl);

        // The post processor is created here but only added to the viewport by
        // addFilterToProcessor.
        fpp = new FilterPostProcessor(app.getAssetManager());
        dust = getWorldManager().addDust();
        tbf = new TranslucentBucketFilter(false);
        dofFilter = new DepthOfFieldFilter();
        radblurFilter = new RadialBlurFilter();
        fog = new FogFilter();
        fade = new FadeFilter();
        ssaoFilter = new SSAOFilter();
        bf = new BloomFilter(BloomFilter.GlowMode.Objects);
        // The sun starts with the town ambient's colour.
        this.setupSun(mod.getModTownAmbient());
        stormController = new StormController(sun, mod.getModTownAmbient());
        fogController = new FogController(fog);
        // Only ClassicMod attaches the controllers to the town scene, though loadAmbiance still
        // switches them on and off.
        if (mod instanceof ClassicMod) {
            getTownInstance().getSceneNode().addControl(stormController);
            getTownInstance().getSceneNode().addControl(fogController);
        }
        // The health filter starts off at full strength.
        testFilter = new ColorScreenFilter(app.getAssetManager());
        testFilter.setEnabled(false);
        testFilter.setPercent(1);
    }

    /**
     * Tunes the created filters from the user settings and the given ambient; any failure is
     * logged.
     */
    public void setFilterUp(AmbientEnum ambient) {
        try {
            if (isUseDof()) {
                setUpBlurr(blurRange, blurDistance, 1.2f);
            }
            if (isUseSsao()) {
                setUpShadowSSAO(ssao_r, ssao_i, ssao_s, ssao_b);
            }
            if (bf != null) {
                setUpBloomFilter(1.2f, 1.0f, 1.5f);
            }
            if (isUsePssm()) {
                // Sun shadows use a 2048 map, one split, lambda 1, intensity 0.5 and the town's
                // view distance; the torch shadows use a 1024 map at intensity 0.4.
                setUpShadowDirectionalLightPSSM(2048, 1, mod.getModTownAmbient().getCamFrustrumFar(), 0.5f, 1);
                setUpShadowPointLightPSSM(getPlayer().getTorchControl().getL(), 1024, 0.4f);
            }
            // Fog follows the ambient passed in, while shadow reach always follows the town.
            setUpFog(ambient.getFogColor(), ambient.getFogDist(), ambient.getFogInt());
        } catch (Exception e) {
            Tools_2.exceptionToLogger(e);
        }
    }

    /**
     * Removes a filter from the processor created in initViewPortFilterAndEffect.
     */
    public void removeFilter(Filter filter) {
        fpp.removeFilter(filter);
    }

    /**
     * Adds a filter to the processor; filters run in the order they are added.
     */
    public void addFilter(Filter filter) {
        fpp.addFilter(filter);
    }

    /**
     * Attaches the post processor to the viewport and adds the filters in their running order:
     * water, depth of field, SSAO, shadows, radial blur, fog, bloom, translucency, fade, then the
     * health filter.
     */
    public void addFilterToProcessor() {
        app.getViewPort().addProcessor(fpp);
        // PvpMod builds two water areas in the dungeon scene from its WaterLoc and WaterLoc2
        // markers.
        if (mod instanceof PvpMod) {
            Node ddwNode = getInstance("DUNGEON").getSceneNode();
            Vector3f base, latch;
            base = ddwNode.getChild("WaterLoc").getWorldTranslation();
            latch = ddwNode.getChild("WaterLoc2").getWorldTranslation();
            // The large pool sits 10 units above WaterLoc with radius 100; the small one sits 0.2
            // units below WaterLoc2 with radius 11.
            setupWater1(ddwNode, base.add(0, 10, 0), 100);
            setupWater2(ddwNode, latch.add(0, -0.2f, 0), 11);
            addFilter(water1);
            addFilter(water2);
        }
        if (isUseDof()) {
            addFilter(dofFilter);
        }
        if (isUseSsao()) {
            addFilter(ssaoFilter);
        }
        if (isUsePssm()) {
            addFilter(DLSF);
            addFilter(PLSF);
        }

        // Radial blur is in the chain but disabled until turned on elsewhere.
        addFilter(radblurFilter);
        radblurFilter.setEnabled(false);
        radblurFilter.setSampleDistance(0.35f);
        radblurFilter.setSampleStrength(10f);
        addFilter(fog);
        addFilter(bf);

        addFilter(tbf);
        addFilter(fade);
        // The health filter is added last, so it works on the finished image.
        addFilter(testFilter);

    }

    /**
     * Drops every filter and viewport processor and sets the filter fields to null; failures are
     * printed.
     */
    public void removeFilterFromProcessor() {
        try {
            fpp.removeAllFilters();
            // Clearing the viewport also removes the shadow renderers that loadAmbiance added.
            app.getViewPort().clearProcessors();
            bf = null;
            dofFilter = null;
            radblurFilter = null;
            fog = null;
            tbf = null;
            fade = null;
            ssaoFilter = null;
            lightFilter = null;
            // The health filter is disabled before the field is set to null.
            testFilter.setEnabled(false);
            testFilter = null;
            water1 = null;
            water2 = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the small circular water area centred at loc: calm waves, transparent, with foam and
     * a high-quality shoreline, tinted with the arena fog colour.
     */
    public WaterFilter setupWater2(Node rootNode, Vector3f loc, float radius) {
        water2 = new WaterFilter(rootNode, new Vector3f(-1.0f, -1.0f, 0.0f));
        water2.setCenter(loc);
        water2.setRadius(radius);
        water2.setWaterHeight(loc.y);
        // A circular area limits this water to the given radius around its centre.
        water2.setShapeType(WaterFilter.AreaShape.Circular);


        water2.setWaterTransparency(0.80f);
        water2.setMaxAmplitude(0.5f);
        water2.setWaveScale(0.010f);
        water2.setSpeed(0.100f);
        water2.setFoamExistence(new Vector3f(1f, 4f, 0.5f));
        water2.setFoamTexture((Texture2D) app.getAssetManager().loadTexture("Common/MatDefs/Water/Textures/foam2.jpg"));
        water2.setFoamIntensity(0.5f);
        water2.setShoreHardness(0.5f);
        water2.setRefractionConstant(0.3f);
        water2.setReflectionDisplace(10f);
        water2.setWindDirection(new Vector2f(1f, 0));
        water2.setShininess(0.2f);

        // Lighting uses half the arena fog colour, while deep and surface water use it whole.
        water2.setLightColor(AmbientEnum.ARENA_T1.getFogColor().mult(0.5f));
        water2.setDeepWaterColor(AmbientEnum.ARENA_T1.getFogColor());
        water2.setWaterColor(AmbientEnum.ARENA_T1.getFogColor());
        water2.setUseSpecular(true);
        water2.setUseCaustics(false);
        water2.setUseFoam(true);
        water2.setUseHQShoreline(true);
        water2.setUseRipples(false);
        return water2;
    }

    /**
     * Builds the large water area centred at loc: stronger, faster waves with ripples, low
     * transparency and denser foam, with deep water at twice the arena fog colour.
     */
    public WaterFilter setupWater1(Node rootNode, Vector3f loc, float radius) {
        water1 = new WaterFilter(rootNode, new Vector3f(-1.0f, -1.0f, 0.0f));
        water1.setCenter(loc);
        water1.setRadius(radius);
        water1.setWaveScale(0.005f);
        water1.setMaxAmplitude(1.3f);
        water1.setSpeed(1.2f);
        water1.setUseRipples(true);
        water1.setWindDirection(new Vector2f(1f, 0));
        water1.setWaterTransparency(0.15f);
        water1.setShoreHardness(0.4f);
        // Both water areas take their colours from the ARENA_T1 fog colour.
        water1.setLightColor(AmbientEnum.ARENA_T1.getFogColor());
        water1.setDeepWaterColor(AmbientEnum.ARENA_T1.getFogColor().mult(2f));
        water1.setWaterColor(AmbientEnum.ARENA_T1.getFogColor());
        water1.setFoamExistence(new Vector3f(1f, 4f, 0.5f));
        water1.setFoamTexture((Texture2D) app.getAssetManager().loadTexture("Common/MatDefs/Water/Textures/foam2.jpg"));
        water1.setFoamIntensity(1.2f);
        water1.setShininess(0.20f);
        water1.setRefractionConstant(0.4f);
        water1.setReflectionMapSize(512);
        water1.setWaterHeight(loc.y);
        water1.setReflectionDisplace(15f);
        return water1;
    }

    /**
     * Each of these setup methods only changes the filter if it exists; a null filter is logged
     * and left alone.
     */
    public void setUpBloomFilter(float exposurePower, float bloomIntensity, float blurScale) {
        if (bf != null) {
            bf.setBloomIntensity(bloomIntensity);
            bf.setBlurScale(blurScale);
            bf.setExposurePower(exposurePower);
        } else {
            tl("setUpBloomFilter() : fail, filter is null");
        }
    }

    /**
     * Sets depth-of-field focus distance, range and blur scale.
     */
    public void setUpBlurr(float blurRange, float blurDistance, float blurScale) {
        if (dofFilter != null) {
            dofFilter.setFocusDistance(blurDistance);
            dofFilter.setFocusRange(blurRange);
            dofFilter.setBlurScale(blurScale);
        } else {
            tl("setUpBlurr() : fail, filter is null");
        }
    }

    /**
     * Sets fog colour, distance and density.
     */
    public void setUpFog(ColorRGBA color, float distance, float density) {
        if (fog != null) {
            fog.setFogColor(color);
            fog.setFogDistance(distance);
            fog.setFogDensity(density);
        } else {
            tl("setUpFog() : fail, filter is null");
        }
    }

    /**
     * Sets SSAO bias, intensity, sample radius and scale.
     */
    public void setUpShadowSSAO(float radius, float intensity, float scale, float bias) {
        if (ssaoFilter != null) {
            ssaoFilter.setBias(bias);
            ssaoFilter.setIntensity(intensity);
            ssaoFilter.setSampleRadius(radius);
            ssaoFilter.setScale(scale);
        } else {
            tl("setUpShadowSSAO() : fail, filter is null");
        }
    }

    /**
     * Creates a sun shadow renderer and filter with the same settings: map size, splits, PCF8
     * edges, lambda, intensity and Z extent. loadAmbiance later adds the renderer to the viewport
     * or enables the filter.
     */
    public void setUpShadowDirectionalLightPSSM(final int shadowMapSize,
            final float lambda,
            final float shadowZExtend,
            final float shadowIntensity, final int splits) {

        // Each call replaces both objects, so filters added earlier stay with the old instance.
        DLSR = new DirectionalLightShadowRenderer(app.getAssetManager(), shadowMapSize, splits);
        DLSR.setLight(sun);
        DLSR.setEdgeFilteringMode(EdgeFilteringMode.PCF8);
        DLSR.setLambda(lambda);
        DLSR.setShadowIntensity(shadowIntensity);
        DLSR.setShadowZExtend(shadowZExtend);
        DLSF = new DirectionalLightShadowFilter(app.getAssetManager(), shadowMapSize, splits);
        DLSF.setLight(sun);
        DLSF.setEdgeFilteringMode(EdgeFilteringMode.PCF8);
        DLSF.setLambda(lambda);
        DLSF.setShadowIntensity(shadowIntensity);
        DLSF.setShadowZExtend(shadowZExtend);
    }

    /**
     * Creates the torch's shadow renderer and filter with hardware comparison and PCF4 edges.
     */
    public void setUpShadowPointLightPSSM(PointLight light, int shadowMapSize, float shadowIntensity) {

        PLSR = new PointLightShadowRenderer(app.getAssetManager(), shadowMapSize);
        PLSR.setLight(light);
        PLSR.setShadowCompareMode(CompareMode.Hardware);
        PLSR.setEdgeFilteringMode(EdgeFilteringMode.PCF4);
        PLSR.setShadowIntensity(shadowIntensity);
        PLSF = new PointLightShadowFilter(app.getAssetManager(), shadowMapSize);
        PLSF.setLight(light);
        PLSF.setShadowCompareMode(CompareMode.Hardware);
        PLSF.setEdgeFilteringMode(EdgeFilteringMode.PCF4);
        PLSF.setShadowIntensity(shadowIntensity);
    }

    /**
     * Puts the scattering light far away against the given direction: (0, -1, 0) becomes (0, 3000,
     * 0).
     */
    public void setUpLightScattering(Vector3f lightPos) {
        if (lightFilter != null) {
            lightFilter.setLightPosition(lightPos.mult(-3000.0f));
            lightFilter.setLightDensity(0.8f);
            lightFilter.setNbSamples(20);
        } else {
            tl("setUpLightScattering() : fail, filter is null");
        }
    }

    /**
     * Aims the sun along a normalized copy of sunDir and colours it from the ambient.
     */
    public void setupSun(AmbientEnum ambient) {
        sun.setDirection(sunDir.clone().normalize());
        sun.setColor(ambient.getSunColor());
    }

    /*Chase cam initialisation*/
    public void setupPhysicChaseCamera() {
        // The fly camera is turned off and given speed 20 for later admin use.
        resetCam();
        app.getFlyByCamera().setEnabled(false);
        app.getFlyByCamera().setMoveSpeed(20);

        // The chase camera follows the player's text node and can collide with the physics space.
        chaosChaseCam = new ChaosChaseCamera(app.getCamera(), getPlayer().getTextNode(), inputManager, getBulletAppState().getPhysicsSpace());
        chaosChaseCam.setInvertVerticalAxis(true);
        chaosChaseCam.setRotationSensitivity(20);
        chaosChaseCam.setZoomSensitivity(5);
        chaosChaseCam.setMaxDistance(12);
        chaosChaseCam.setMinDistance(1.5f);
        // Vertical rotation is held to about ±1.5 radians, and the zoom to between 1.5 and 12,
        // starting at 10.
        chaosChaseCam.setSmoothMotion(false);
        chaosChaseCam.setOffsetDistance(0.0001f);
        chaosChaseCam.setChasingSensitivity(100f); //chase
        chaosChaseCam.setMinVerticalRotation(-1.5f);
        chaosChaseCam.setMaxVerticalRotation(1.5f);
        chaosChaseCam.zoomCamera(10);
        // The movement vectors are scaled copies of the camera axes: 0.35 forward, 0.25 left, and
        // 0.2 down.
        getPlayer().setPlayerDir(app.getCamera().getDirection().clone().multLocal(0.35f));
        getPlayer().setPlayerLeft(app.getCamera().getLeft().clone().multLocal(0.25f));
        getPlayer().setPlayerDown(app.getCamera().getUp().clone().negateLocal().multLocal(0.2f));

    }

    /**
     * Needs the filter created by initViewPortFilterAndEffect; after removeFilterFromProcessor it
     * is null.
     */
    public void toggleSSaoFilter() {
        ssaoFilter.setEnabled(!ssaoFilter.isEnabled());
    }

    /**
     * Needs the fog filter; after removeFilterFromProcessor it is null.
     */
    public void toggleFogFilter() {
        fog.setEnabled(!fog.isEnabled());
    }

    public ScriptManager getScriptManager() {
        return scManager;
    }

    public boolean isHandledByServer() {
        return handledByServer;
    }

    public void setHandledByServer(boolean handledByServer) {
        this.handledByServer = handledByServer;
    }

    public GhostCollisionHelper getCollisionHelper() {
        return collisionHelper;
    }

    /**
     * Only valid while the mod is a PvpMod; any other mod makes the cast throw.
     */
    public float getPvpExclusionTime() {
        return ((PvpMod) GameManager.mod).pvpExclusionTime;
    }

    /**
     * Writes the exclusion time straight into the PvpMod instance; the same cast rule applies.
     */
    public void setPvpExclusionTime(float pvpExclusionTime) {
        ((PvpMod) GameManager.mod).pvpExclusionTime = pvpExclusionTime;
    }

    public ChaosChaseCamera getChaosChaseCam() {
        return chaosChaseCam;
    }

    public void setChaosChaseCam(ChaosChaseCamera chaosChaseCam) {
        this.chaosChaseCam = chaosChaseCam;
    }

    /**
     * Nearest spawned, living, selectable character within 60 units and in sight; the player
     * itself can be chosen, since the phase-shift skip spares only the player.
     */
    public Callable<GameCharacter> callGetClosestTargetForSkill = new Callable<GameCharacter>() {

        public GameCharacter call() throws Exception {
            // dist1 starts at the largest float, so the first valid candidate always wins the
            // first comparison.
            float dist1 = Float.MAX_VALUE, dist2;
            GameCharacter target = null;
            for (GameCharacter ns : targetList.values()) {
                if (ns.isSpawn() && ns.isAlive() && ns.isSelectable()) {
                    if (ns.isPhaseShift() && !ns.equals(getPlayer())) {
                        continue;
                    }
                    dist2 = getPlayer().getRange(ns.getLoc());
                    // Candidates more than 60 units away are skipped before the line-of-sight
                    // test.
                    if (dist2 > 60f) {
                        continue;
                    }
                    if (checkVisuBetween(getPlayer(), ns)) {
                        // The strict comparison keeps the first of two equally close candidates.
                        if (dist2 < dist1) {
                            dist1 = dist2;
                            target = ns;
                        }
                    }//visu!
                }//spawn!
            }//for
            // Reports when nothing qualified and returns null.
            if (target == null) {
                tl("No Target in view !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            }
            return target;
        }
    };
    /**
     * Same search as for skills, but it never returns the player.
     */
    public Callable<GameCharacter> callGetClosestTargetForAction = new Callable<GameCharacter>() {

        public GameCharacter call() throws Exception {
            float dist1 = Float.MAX_VALUE, dist2;
            GameCharacter target = null;
            for (GameCharacter ns : targetList.values()) {
                if (ns.isSpawn() && ns.isAlive() && !ns.equals(getPlayer())) {
                    // Phase-shifted and unselectable characters are skipped.
                    if (ns.isPhaseShift() || !ns.isSelectable()) {
                        continue;
                    }
                    dist2 = getPlayer().getRange(ns.getLoc());
                    if (dist2 > 60f) {
                        continue;
                    }
                    if (checkVisuBetween(getPlayer(), ns)) {
                        if (dist2 < dist1) {
                            dist1 = dist2;
                            target = ns;
                        }
                    }
                }
            }
            return target;
        }
    };

    /**
     * Returns the skill manager of the current player.
     */
    public SkillManager getSkillManager() {
        return getPlayer().getSkillManager();
    }

    public FilterPostProcessor getFpp() {
        return fpp;
    }

    public void setFpp(FilterPostProcessor fpp) {
        this.fpp = fpp;
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    public void setInputManager(InputManager inputManager) {
        this.inputManager = inputManager;
    }

    public GameCharacter getLastTarget() {
        return lastTarget;
    }

    public void setLastTarget(GameCharacter lastTarget) {
        this.lastTarget = lastTarget;
    }

    /**
     * Returns the live queue, so additions from outside are drained by the next update.
     */
    public LinkedList<Request> getRequestRac() {
        return requestRac;
    }

    public void setRequestRac(LinkedList<Request> requestRac) {
        this.requestRac = requestRac;
    }

    public DirectionalLight getSun() {
        return sun;
    }

    public void setSun(DirectionalLight sun) {
        this.sun = sun;
    }

    public AmbientLight getAl() {
        return al;
    }

    public void setAl(AmbientLight al) {
        this.al = al;
    }

    public void setQuestManager(QuestManager questManager) {
        this.questManager = questManager;
    }

    public QuestManager getQuestManager() {
        return questManager;
    }

    /**
     * Null before the first ambient has loaded and after stop.
     */
    public AmbientEnum getCurrentAmbientEnum() {
        return currentAmbient;
    }
}
