/*
 * Models a fighting character, player or mob, as a set of named numeric states held in a
 * StateObserver, plus per-skill buff entries, auras, timed effects and a jME3 scene graph. The
 * constructor creates every ObjectStateEnum state and an empty buff map for each state; build()
 * then loads the model and attaches physics or a MoveControl, server-side AI and path finding,
 * client-side name text and health bar, and animation; initSkill() fills the skill table from the
 * template. Effects run as CustomTimerTasks in the shared taskList, scheduled through
 * GameManager.globalCDTimer. Combat numbers such as QA, QDef, celerity, regen and gold are derived
 * from observer states, the buff map, the weapons in the InventoryManager and the game difficulty.
 * setHp is the point where health reaching zero turns into dead().
 */
package Entity;

import AI.AbstractAiControl;
import AI.AiControl;

import com.jme3.scene.control.BillboardControl;
import Controls.CharacterAnimationControl;
import Controls.CustomCharacterControl;
import Controls.MoveControl;

import CustomListener.AbstractListenerEvent;
import CustomListener.CustomStateEvent;
import CustomListener.ListenerLink;
import CustomListener.State;
import CustomListener.StateObserver;

import Effect.AbstractAura;
import Effect.AbstractEffect;
import Effect.Aura;
import Effect.BuffEffect;
import Effect.CustomTimerTask;
import Effect.GlobalCoolDownEffect;
import Effect.ResetEffect;
import Effect.SoundEventEffect;
import Effect.SpawnEffect;

import Enum.ActionDialogEnum;
import Enum.ArmorMaterialEnum;
import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.QuestEnum;
import Enum.QuestEventEnum;
import Enum.RaceEnum;
import Enum.RealmEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;
import Enum.SlotEnum;
import Enum.TemplateEnum;

import Interaction.ActionDialog;
import Interaction.Interaction_2;
import Interaction.Quest;

import Item.Stuff;
import Item.Weapon;

import Logger.LoggerManager;

import Main.Storage;

import Manager.AggroManager;
import Manager.GameManager;
import Manager.InventoryManager;
import Manager.WorldManager;

import Map.GameMap;
import Map.SpotNode;

import Mod.ClassicMod;
import Mod.PvpMod;

import PathFinding.PathFinder;
import PathFinding.PathFinderMoveControl;

import Skill.AbstractSkill;

import LanneTia.SkillManager;

import StateEnum.FightState;

import com.jme3.app.SimpleApplication;
import com.jme3.audio.AudioNode;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.collision.shapes.CapsuleCollisionShape;
import com.jme3.bullet.control.GhostControl;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.font.Rectangle;
import com.jme3.light.AmbientLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Quad;
import com.jme3.ui.Picture;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Abstract; subclasses supply buildPhysicCapsule. Observes two kinds of source, its auras and its
 * own AggroManager, and is an interaction user that can both start interactions and receive them
 * through interactWith.
 */
public abstract class GameCharacter extends GameObject<ObjectStateEnum> implements Spawnable, Observer, Interaction_2.InteractionUser {
    //TYPE AND CHARACTERISTICS

    protected NpcEnum npcEnum;
    /**
     * The constructor sets this character as owner. buildWeaponBonus rebuilds its weapon list, and
     * buildWeaponSpeed and the weapon getters read that list.
     */
    protected InventoryManager itemManager = new InventoryManager(0, 9, 10, 33);
    /**
     * Starts at the floor value and is rewritten by buildWeaponBonus. getWeaponBonus still returns
     * the floor while the weapon list is empty, whatever is stored here.
     */
    protected float weaponBonus = Weapon.MIN_WEAPON_BONUS;
    protected float weaponQual = 0.0f;
    /**
     * Stays at 2.5 until buildWeaponSpeed recomputes it. getCelerity treats 0 as unarmed and then
     * uses a fixed 1000 ms delay.
     */
    protected float weaponSpeed = 2.5f;
    /**
     * Child node names that build() looks up in the loaded model to find the attachment points for
     * weapons.
     */
    public static final String LEFT_HAND = "weapon_L";
    public static final String RIGHT_HAND = "weapon_R";
    public static final String TWO_HANDED = "weapon_TH";
    /**
     * Emptied when applyMaterialToCharacter restores the original material.
     */
    public final HashMap<Spatial, Material> weaponMaterial = new HashMap<Spatial, Material>();
    /**
     * Keyed by SlotEnum name (LHAND, RHAND). A value is null when the model has no child with the
     * expected name, so every reader checks for null before use.
     */
    public final HashMap<String, Node> hands = new HashMap<String, Node>();
    protected float airTime = 0;
    protected boolean autoControl = false;
    protected PathFinder pathFinder;
    protected RealmEnum realmEnum;
    /**
     * The constructor, through iniObs, registers this character as an observer. update() turns its
     * notifications into the MAX_AGGRO state.
     */
    protected final AggroManager aggroManager = new AggroManager();
    protected boolean dataChanged = false;
    /**
     * getPositionalValue returns only POS_FACE, POS_SIDE or POS_BACK.
     */
    public static final int POS_ALL = 0;
    public static final int POS_FACE = 1;
    public static final int POS_SIDE = 2;
    public static final int POS_BACK = 3;
    protected boolean actionRunning;
    protected SkillManager skillManager;
    /**
     * Combat trace counters keyed by two-letter codes. Only keys seeded in the constructor may be
     * used, because addTraceValue, replaceTraceIfBest and getTraceValue unbox the stored Float.
     */
    protected HashMap<String, Float> combatDealingInfo = new HashMap<String, Float>();
    protected boolean aggressive;
    /**
     * Set by GlobalCoolDownEffect while the global cooldown runs.
     */
    protected boolean globalCoolDownDRunning = false;
    /**
     * Default auto-attack cooldown; nothing in this class changes it except setAutoAttackCD.
     */
    protected long autoAttackCD = DurationEnum.SHORT_1k.getPower();
    /**
     * Holds -1 until addEffectWithParam schedules an effect, then the ordinal of that effect's
     * definition.
     */
    private int lastAppliedEffectId = -1;
    //GRAPHICS ATTRIBUTE
    private Material originalMat;
    private boolean hasRewarded = false;

    /**
     * The order matters. The listener link and the StateObserver must exist before createAllState
     * registers states into the observer. buffList, declared further down, is already initialised
     * when this body runs, because field initialisers run before the constructor body whatever
     * their position.
     */
    public GameCharacter() {
        iniListenerLink();
        iniObs(getName());
        createAllState(ObjectStateEnum.values());
        skillManager = new SkillManager();
        itemManager.setOwner(this);
        // Adds one empty map for every ObjectStateEnum, so the buff methods can call
        // buffList.get(stats) without a null check.
        for (ObjectStateEnum ose : ObjectStateEnum.values()) {
            buffList.put(ose, new HashMap<Integer, Float[]>());
        }
        // Every trace key starts at zero; resetAllTraceValue later zeroes the same set of keys.
        combatDealingInfo.put("HR", 0f);//Hit Quality
        combatDealingInfo.put("HD", 0f);//Heal quality
        combatDealingInfo.put("DR", 0f);//Damage Quality
        combatDealingInfo.put("DD", 0f);//Damage dealt
        combatDealingInfo.put("BH", 0f);//Boss hint control
        combatDealingInfo.put("BD", 0f);//Boss Damage dealing
        combatDealingInfo.put("KL", 0f);//Kill
        combatDealingInfo.put("DT", 0f);//Death
        combatDealingInfo.put("VP", 0f);//Valuable protecting

    }

    /**
     * Listener methods delegate to the ListenerLink that iniListenerLink creates. Effects and
     * auras added here receive events fired through fireEvent, for example I_DEAD from dead().
     */
    @Override
    public void addListener(ListenerLink.ListenerInterface listener) {
        listenerLink.addListener(listener);
    }

    /**
     * Final because the constructor calls it; an override would run before subclass fields are
     * initialised. Calling it again discards every registered listener.
     */
    @Override
    public final void iniListenerLink() {
        listenerLink = new ListenerLink();
    }

    @Override
    public <T> void fireEvent(AbstractListenerEvent<T> event) {
        listenerLink.fireListenerEvent(event);
    }

    @Override
    public void removeListener(ListenerLink.ListenerInterface li) {
        listenerLink.removeListener(li);
    }

    /**
     * Two sources notify this method. An aura passes its aura id, and the aura is then removed.
     * Anything else is taken to be the AggroManager passing a Float, which becomes MAX_AGGRO. Any
     * other argument type fails the cast.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof AbstractAura) {
            removeAura((Integer) arg, (Aura) observable);
        } else {
            setValue(ObjectStateEnum.MAX_AGGRO,(Float) arg);
        } 
    }

  
    /**
     * Final for the same reason as iniListenerLink. It also subscribes this character to its own
     * AggroManager, which is what makes update() receive aggro changes.
     */
    @Override
    public final void iniObs(String name) {
        observer = new StateObserver<ObjectStateEnum>(name);
        aggroManager.addObserver(this);
    }

    /**
     * Returns the live map from aura id to skill, so changes made by the caller affect this
     * character.
     */
    public HashMap<Integer, SkillEnum> getAuraIdList() {
        return auraList;
    }

    /**
     * The aura's skill effect must be a BuffEffect, otherwise the cast fails. Each row of stat
     * data is buffed, then the character subscribes to the aura both as Observer and as listener.
     * The id-to-skill entry is added only when no aura of the same skill is recorded, so a second
     * aura of one skill still buffs the stats but leaves the map unchanged. Always returns true.
     */
    public boolean applyAura(int auraId, AbstractAura aura) {
        BuffEffect basicBuff = (BuffEffect) aura.getSkillEnum().getEffect();
        int[][] statList = basicBuff.getObjectStateEnum();
        for (int[] stats : statList) {
            basicBuff.buffStat(this, stats);
        }
        aura.addObserver(this);
        this.addListener(aura);
        if (!auraList.containsValue(aura.getSkillEnum())) {
            auraList.put(auraId, aura.getSkillEnum());
        }
        return true;
    }

    /**
     * Mirrors applyAura. It debuffs the same stat rows, unsubscribes both ways and drops the id
     * entry. It is also reached through update() when the aura notifies. Always returns true.
     */
    public boolean removeAura(int auraId, AbstractAura aura) {
        BuffEffect basicBuff = (BuffEffect) aura.getSkillEnum().getEffect();
        int[][] statList = basicBuff.getObjectStateEnum();
        for (int[] stats : statList) {
            basicBuff.debuffStat(this, stats);
        }
        aura.deleteObserver(this);
        this.removeListener(aura);
        auraList.remove(auraId);
        return true;
    }

    /**
     * The only parameter passed is this character's id under "id"; no power or length override is
     * applied.
     */
    public Byte addEffect(AbstractEffect effect) {
        HashMap<String, Integer> params = new HashMap<String, Integer>();
        params.put("id", getId());
        return addEffectWithParam(effect, params);
    }

    /**
     * effectPower is applied before use(), so use() sees the overridden power. A status byte of 0
     * from use() means accepted; only then is the "length" override applied and the effect
     * scheduled. lastAppliedEffectId is updated after scheduling succeeds, and a listener is
     * registered only for effects that carry an event interaction. A scheduling exception is
     * logged and the byte is still returned. Example: params {id, length=3000} and use() returns
     * 0, so the duration becomes 3000 before the task is queued.
     */
    public Byte addEffectWithParam(AbstractEffect effect, HashMap<String, Integer> params) {
        if (params.get("effectPower") != null) {
            effect.setPower(params.get("effectPower"));
        }
        Byte checker = effect.use(this);
        if (checker.byteValue() == 0) {
            if (params.get("length") != null) {
                effect.setDuration(params.get("length"));
            }
            try {
                GameManager.globalCDTimer.run(taskList, new CustomTimerTask(effect), params);
                lastAppliedEffectId = effect.getEffectDefinition().ordinal();
                if (effect.getEventInteractionEnum() != null) {
                    listenerLink.addListener(effect);
                }
            } catch (Exception e) {
                LoggerManager.tle(e);
            }
        }
        return checker;
    }

    /**
     * Marks matching tasks (name compared ignoring case) as forgotten but leaves them in taskList.
     * The methods reading taskList are synchronized on this character, so no other synchronized
     * reader iterates the list at the same time.
     */
    public synchronized void forgetAllTask(String effectClass) {
        for (CustomTimerTask task : taskList) {
            if (task.getName().equalsIgnoreCase(effectClass)) {
                task.setForget(true);
            }
        }
    }

    /**
     * Take the first CustomTimerTask found with the given name
     *
     * @param effectClass
     * @return the CustomTimerTask
     */
    public synchronized CustomTimerTask getTask(String effectClass) {
        for (CustomTimerTask task : taskList) {
            if (task.getName().equalsIgnoreCase(effectClass)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns the first task whose effect definition matches, or null.
     */
    public synchronized CustomTimerTask getTask(EffectDefinitionEnum effectId) {
        for (CustomTimerTask task : taskList) {
            if (task.getEffectDefinition().equals(effectId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Uses isInstance, so an effect of a subclass of effectClass also counts.
     */
    public synchronized boolean hasEffect(Class<?> effectClass) {
        for (CustomTimerTask task : taskList) {
            if (effectClass.isInstance(task.getEffect())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return true if an effect with the mentioned interactionEnum if found in
     *
     * @param interactionEnum
     * @return true if found
     */
    public synchronized boolean hasEffect(InteractionEnum interactionEnum) {
        for (CustomTimerTask task : taskList) {
            if (task.getTaskInteractionEnum().equals(interactionEnum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return true if an effect with the mentioned id if found in GCharacter
     *
     * @param id
     * @return true if found
     */
    public synchronized boolean hasEffect(EffectDefinitionEnum id) {
        for (CustomTimerTask task : taskList) {
            if (task.getEffectDefinition().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup as getTask(String), so the name is compared ignoring case.
     */
    public synchronized boolean hasEffect(String id) {
        return getTask(id) != null;
    }

    /**
     * Removes the task from the list only; it does nothing to the effect itself.
     */
    public synchronized void removeTask(CustomTimerTask task) {
        taskList.remove(task);
    }

    /**
     * Method that fire global cool down.
     */
    public void fireGlobalCD() {
        // The cooldown length comes from getCelerity, so faster attack speed also shortens the
        // global cooldown.
        addEffect(new GlobalCoolDownEffect(this, this.getCelerity()));
    }

    @Override
    public synchronized void reset() {
        // Schedules a ResetEffect rather than resetting immediately, then clears the aggro table
        // right away.
        addEffect(new ResetEffect(this));
        aggroManager.reset();
    }

    /**
     * Eliminate all current attached GraphicalEffect effect (defined in
     * EffectDefinition.material)
     */
    public void clearGraphicalEffect() {
        // Each child name up to its first underscore, upper-cased, is the key into
        // GameManager.skillEffectList; for example a child named "burn_3" removes effect "BURN".
        // The three effect nodes are handled the same way.
        for (Spatial spa : effectNode.getChildren()) {
            removeGraphicalEffect(spa.getName().split("_")[0].toUpperCase());
        }
        for (Spatial spa : centerEffectNode.getChildren()) {
            removeGraphicalEffect(spa.getName().split("_")[0].toUpperCase());
        }
        for (Spatial spa : groundEffectNode.getChildren()) {
            removeGraphicalEffect(spa.getName().split("_")[0].toUpperCase());
        }
    }

    /**
     * Eliminate a specified GraphicalEffect effect (defined in
     * EffectDefinition.material)
     *
     * @param index
     */
    public void removeGraphicalEffect(int index) {
        // index is an EffectDefinitionEnum ordinal; a value outside the enum throws
        // ArrayIndexOutOfBoundsException.
        removeGraphicalEffect(EffectDefinitionEnum.values()[index].name());
    }

    public void removeGraphicalEffect(String effectName) {
        // Names with no registered effect, or effects without a material, are ignored.
        AbstractEffect effect = GameManager.skillEffectList.get(effectName);
        if (effect != null && effect.getEffectDefinition().getEffectMaterial() != null) {
            effect.removeGraphicalEffect(this);
        }
    }

    /**
     * Called by build() only when physics is enabled; the shape sizes the character control.
     */
    protected abstract CapsuleCollisionShape buildPhysicCapsule();

    /**
     * Fields used here (modelName, modelScale, npcEnum, template, race) must be set before the
     * call. The model is loaded first because every later step attaches to it. physic picks a
     * CustomCharacterControl or a MoveControl, addGhost adds a box sensor, server adds AI and path
     * finding, and graphic adds the floating text, bar and effect anchors. Animation and
     * aggro/wipe audio are attached in every case.
     */
    public void build(SimpleApplication app, boolean physic, boolean graphic, boolean server, boolean addGhost, Vector3f spawnLoc) {

        model = (Node) app.getAssetManager().loadModel(modelName + ".j3o");
        String material_t = ".j3m";
        boolean useLowMat = false;
        try {
            // If the game manager cannot be read, the stack trace is printed and the standard
            // ".j3m" suffix is kept.
            useLowMat = Storage.getGameManager().isUseLowQuality();
            material_t = useLowMat ? "_low.j3m" : ".j3m";
        } catch (Exception e) {
            e.printStackTrace();
        }

        String matPath = "Materials/Models/";
        // Playable templates use the players folder; mobs use the mobs folder and the template
        // name, except the listed NPCs, which map to a shared or differently named material file.
        if (getNpcEnum().getTemplate().isPlayable()) {
            //player
            matPath += "Players/" + template.getName() + "_Material" + material_t;
        } else {
            //mob
            if (npcEnum.equals(NpcEnum.Master_Necromant)) {
                matPath += "Mobs/Necromant_Material" + material_t;
            } else if (npcEnum.equals(NpcEnum.Heretic)) {
                matPath += "Mobs/DarkPriest_Material" + material_t;
            } else if (npcEnum.equals(NpcEnum.Great_Battler)) {
                matPath += "Mobs/Battler_Material" + material_t;
            } else if (npcEnum.equals(NpcEnum.Master_Summoner)) {
                matPath += "Mobs/Summoner_Material" + material_t;
            } else if (npcEnum.equals(NpcEnum.Veteran_Skeleton)) {
                matPath += "Mobs/Guard_Material" + material_t;
            } else if (npcEnum.equals(NpcEnum.Giant_Dread_Spider)) {
                matPath += "Mobs/DreadSpider_Material" + material_t;
            } else if (npcEnum.equals(NpcEnum.Giant_Venom_Lurker)) {
                matPath += "Mobs/VenomLurker_Material" + material_t;
            } else if (npcEnum.equals(NpcEnum.Ethereal_Shadow) || npcEnum.equals(NpcEnum.Glowing_Soul)) {
                matPath += "Mobs/Shadow_Material" + material_t;
            } else if (npcEnum.equals(NpcEnum.Witches)) {
                matPath += "Mobs/Witches_Material" + material_t;
            } else {
                matPath += "Mobs/" + template.getName() + "_Material" + material_t;
            }

        }
        try {
            // The material goes on the first child of the model. If loading fails and low quality
            // was requested, a second path is tried and then the shared light material. Without
            // low quality, the model keeps the material it was loaded with.
            model.getChild(0).setMaterial(app.getAssetManager().loadMaterial(matPath));
        } catch (Exception e) {
            tl("build() : Cannot find material " + matPath, Level.WARNING);
            if (useLowMat) {
                String matPathWOLow = matPath.replaceAll("_LOW", "");
                try {
                    model.getChild(0).setMaterial(app.getAssetManager().loadMaterial(matPathWOLow));

                } catch (Exception e1) {
                    tl("build() : Cannot find standard material " + matPathWOLow + ", use ligthMemoMaterial", Level.WARNING);
                    model.setMaterial(WorldManager.ligthMemoMaterial);
                }
            }
        }
        // The scale is also kept as user data on the spatial, and the node is named after the
        // character id.
        model.setUserData("modelScale", modelScale);
        model.setName("" + getId());
        model.setCullHint(Spatial.CullHint.Dynamic);
        model.scale(modelScale);
        ((Geometry) model.getChild(0)).setUserData("isMob", 1);
        // Read from the same first child that received the material above.
        originalMat = ((Geometry) model.getChild(0)).getMaterial();
        this.graphic = graphic;
        this.physic = physic;
        // modelLight is not attached here; setTarget adds it to a character's model when that
        // character becomes selected and removes it on deselection.
        modelLight.setColor(ColorRGBA.White.mult(0.25f));
        AmbientLight al = new AmbientLight();
        al.setColor(ColorRGBA.White.mult(0.15f));
        model.addLight(al);
        try {
            // Node.getChild returns null when no child has that name, so a missing hand stores
            // null. The catch only handles a child that is not a Node.
            hands.put(SlotEnum.LHAND.name(), (Node) ((Node) model).getChild(LEFT_HAND));
        } catch (Exception e) {
            tl(LEFT_HAND + " not found in model", Level.WARNING);
        }
        try {
            hands.put(SlotEnum.RHAND.name(), (Node) ((Node) model).getChild(RIGHT_HAND));
        } catch (Exception e) {
            tl(RIGHT_HAND + " not found in model", Level.WARNING);
        }
        model.setShadowMode(RenderQueue.ShadowMode.CastAndReceive);
        //PHYSIC AND ANIMATION
        if (physic) {
            capsule = buildPhysicCapsule();
            // The third argument is 0.25 for humans and a quarter of the capsule height for
            // everything else; for example a capsule height of 4 gives 1.0.
            if (isHuman()) {
                characterControl = new CustomCharacterControl(this, capsule, .25f);
            } else {
                characterControl = new CustomCharacterControl(this, capsule, capsule.getHeight() * .25f);
            }
            characterControl.setJumpSpeed(13.5f);
            model.addControl(characterControl);
            // The physics location and the spatial translation are both set to the spawn point so
            // the two start in the same place.
            characterControl.setPhysicsLocation(spawnLoc);
            model.setLocalTranslation(spawnLoc);
            setSpawnLoc(spawnLoc);
            // Server characters use group 02. Client characters use group 03 and also collide with
            // group 06. The ghost below follows the same split.
            if (server) {
                characterControl.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_02);
            } else {
                characterControl.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_03);
                characterControl.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_06);
            }

        } else {
            // Without physics, movement is driven by MoveControl, whose target is set to the spawn
            // point.
            moveControl = new MoveControl(this);
            model.addControl(moveControl);
            model.setLocalTranslation(spawnLoc);
            moveControl.setTargetLoc(spawnLoc);
            setSpawnLoc(spawnLoc);
        }
        if (addGhost) {
            // BoxCollisionShape takes half extents, so with modelScale 2 a standing character gets
            // a 2.4 x 6.8 x 2.4 half-extent box and a crawler gets 2.0 x 0.7 x 2.0.
            if (npcEnum.isCrawler()) {
                ghost = new GhostControl(new BoxCollisionShape(new Vector3f(1.0f * modelScale, 0.35f * modelScale, 1.0f * modelScale)));
            } else {
                ghost = new GhostControl(new BoxCollisionShape(new Vector3f(1.2f * modelScale, 3.4f * modelScale, 1.2f * modelScale)));
            }
            model.addControl(ghost);
            if (server) {
                ghost.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_02);
            } else {
                ghost.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_03);
                ghost.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_06);
            }
            // Both server and client ghosts also collide with group 04.
            ghost.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_04);
        }





        if (server) {

                        // The AI class needs a public constructor taking a GameCharacter. Any
                        // reflection failure falls back to the plain AiControl, and the finally
                        // block attaches whichever control was set.
                        Class<?> c =npcEnum.getAiControlClass();
                        try {
                            Constructor<?> constructor = c.getConstructor(GameCharacter.class);
                            aiControl = (AbstractAiControl) constructor.newInstance(new Object[]{this});  
                        } catch(Exception e){
                            e.printStackTrace();
                            tl("build() : No specific AiControl detected. Classic Ai is applied",Level.WARNING);
                            aiControl = new AiControl(this);
                        }finally {
                            model.addControl(aiControl);               
                            aiControl.setTargetLoc(spawnLoc);
                            // Inside this branch server is true, so human is always set to false
                            // here.
                            human = !server;
                        }                
            
            // Friendly fire follows the active mod and is off when no mod is set.
            if (GameManager.mod != null) {
                getFaction().setFriendlyFire(GameManager.mod.isFriendlyFire());
            } else {
                getFaction().setFriendlyFire(false);
            }

            int tier = 1;
            // Tier 1 is used when there is no mod or the mod is town-only; otherwise the tier
            // comes from the character's height in the world.
            if (GameManager.mod == null || GameManager.mod.isTownOnly() == true) {
                tier = 1;
            } else {
                tier = GameManager.getTierFromY(this);
            }


            // Path finding over that tier's graph is set up only for tiers above zero, together
            // with a PathFinderMoveControl that uses it.
            if (tier > 0) {
                setPathFinder(new PathFinder());
                getPathFinder().build(GameManager.getGraphFromTier(tier));
                getPathFinder().setGameCharacter(this);

                pfmControl = new PathFinderMoveControl(this);
                model.addControl(pfmControl);


            }
        }

        /**
         * ********************************
         * GRAPHICS EFFECT*******************************************
         */
        if (graphic) {
            //UI TEXT
            guiFont = app.getAssetManager().loadFont("Interface/Fonts/Default.fnt");
            // The text node always faces the camera through the BillboardControl, casts no shadows
            // and renders in the translucent bucket. Its children inherit that bucket.
            textNode = new Node("textNode_FX");
            textNode.addControl(new BillboardControl());
            textNode.setShadowMode(RenderQueue.ShadowMode.Off);
            textNode.setQueueBucket(RenderQueue.Bucket.Translucent);

            txt_Name = new BitmapText(guiFont);
            txt_Name.setBox(new Rectangle(0, 0, 3f, 1f));
            txt_Name.setAlignment(BitmapFont.Align.Center);
            txt_Name.setQueueBucket(RenderQueue.Bucket.Inherit);
            txt_Name.setName("textName_FX");


            txt_Guild = new BitmapText(guiFont);
            txt_Guild.setQueueBucket(RenderQueue.Bucket.Inherit);
            txt_Guild.setBox(new Rectangle(0, 0, 3f, 1));
            txt_Guild.setAlignment(BitmapFont.Align.Center);
            txt_Guild.setName("textGuild_FX");

            textNode.attachChild(txt_Name);
            textNode.attachChild(txt_Guild);

            // Health bar quad, 1 wide and 0.08 high, starting green.
            Quad hp = new Quad(1, .08f);
            hpBar = new Geometry("hpBar_FX", hp);
            textNode.attachChild(hpBar);

            hpBarMat = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
            hpBarMat.setColor("Color", ColorRGBA.Green.clone());
            hpBar.setMaterial(hpBarMat);
            hpBar.setQueueBucket(RenderQueue.Bucket.Inherit);
            hpBar.setShadowMode(RenderQueue.ShadowMode.Off);
            hpBar.setLocalTranslation(-.37f, 0.f, .01f);

            setUpBitmapText(txt_Name, getName(), .2f, 0.6f);
            // The guild line shows the faction display name in angle brackets.
            setUpBitmapText(txt_Guild, "<" + getNpcEnum().getFaction().getDisplayName() + ">", .2f, .4f);

            Picture picture_hpbarbordure = new Picture("_hpBarBordure_FX");
            textNode.attachChild(picture_hpbarbordure);
            //construction associe à la jauge. 
            switch (npcEnum.getTypeEnum().ordinal()) {
                case 0:
                    picture_hpbarbordure.setImage(app.getAssetManager(), "Interface/Gui/GUI-jauge_minion.png", true);
                    break;
                case 1:
                    picture_hpbarbordure.setImage(app.getAssetManager(), "Interface/Gui/GUI-jauge_champion.png", true);
                    break;
                case 2:
                    picture_hpbarbordure.setImage(app.getAssetManager(), "Interface/Gui/GUI-jauge_boss.png", true);
                    break;
                case 3:
                    picture_hpbarbordure.setImage(app.getAssetManager(), "Interface/Gui/GUI-jauge_boss.png", true);
                    break;
                default:
                    picture_hpbarbordure.setImage(app.getAssetManager(), "Interface/Gui/GUI-jauge_minion.png", true);
                    break;
            }

            picture_hpbarbordure.setQueueBucket(RenderQueue.Bucket.Inherit);
            picture_hpbarbordure.setShadowMode(RenderQueue.ShadowMode.Off);

            // Offset and size place the frame around the bar, which is shifted left by 0.37.
            picture_hpbarbordure.setLocalTranslation(-.58f, -.06f, 0);
            picture_hpbarbordure.setWidth(1.26f);
            picture_hpbarbordure.setHeight(.21f);

            // Hidden at build time; setTarget shows it with CullHint.Never when the character is
            // selected.
            textNode.setCullHint(Spatial.CullHint.Always);
            //PLEASE DESIGN LOCALTRANSLATION MANUALLY FOR EACH BOSS IN ORDER TO GET THE BEST RESULT
            if (npcEnum.equals(NpcEnum.Fallen) || npcEnum.equals(NpcEnum.The_Raging_Fool)) {
                textNode.setLocalTranslation(0, 2.5f, 0);
            } else if (npcEnum.equals(NpcEnum.Dark_Golem) || npcEnum.equals(NpcEnum.The_Beast)) {
                textNode.setLocalTranslation(0, 5.5f, 0);
            } else if (npcEnum.equals(NpcEnum.Andleig_Master_of_Council)) {
                textNode.setLocalTranslation(0, 3.3f, 0);
            } else if (npcEnum.equals(NpcEnum.Soul_Eater)) {
                textNode.setLocalTranslation(0, 6.0f, 0);
            } else if (npcEnum.equals(NpcEnum.Frozen_Cage)) {
                textNode.setLocalTranslation(0, 3.3f, 0);
            } else if (npcEnum.equals(NpcEnum.The_Shard)) {
                textNode.setLocalTranslation(0, 5.7f, 0);
            } else if (npcEnum.equals(NpcEnum.Witches) || npcEnum.equals(NpcEnum.Asa_the_Silent)) {
                textNode.setLocalTranslation(0, 3.3f, 0);
            } else if (npcEnum.equals(NpcEnum.Scavenger) || npcEnum.equals(NpcEnum.Great_Scavenger)) {
                textNode.setLocalTranslation(0, 4.5f, 0);
            } else if (npcEnum.equals(NpcEnum.Blue_Limon) || npcEnum.equals(NpcEnum.Red_Limon) || npcEnum.equals(NpcEnum.Green_Limon)) {
                textNode.setLocalTranslation(0, 2.3f, 0);
            } else {
                textNode.setLocalTranslation(0, npcEnum.isCrawler() ? 1.2f : 3.8f, 0);
            }
            // Scaling by the inverse of modelScale keeps the text the same size on big and small
            // models; for example a scale of 2 gives 0.5. The height above is still in the model's
            // scaled space.
            textNode.scale(1 / modelScale);
            model.attachChild(textNode);

            // Anchor height for effects shown above the character, per NPC, with 2.2 or 5.1 as
            // defaults.
            if (npcEnum.equals(NpcEnum.Witches) || npcEnum.equals(NpcEnum.Asa_the_Silent)) {
                effectNode.setLocalTranslation(0, 4.2f, 0);
            } else if (npcEnum.equals(NpcEnum.Fallen) || npcEnum.equals(NpcEnum.The_Raging_Fool)) {
                effectNode.setLocalTranslation(0, 3.5f, 0);
            } else if (npcEnum.equals(NpcEnum.Frozen_Cage)) {
                effectNode.setLocalTranslation(0, 4.1f, 0);
            } else if (npcEnum.equals(NpcEnum.Dark_Golem) || npcEnum.equals(NpcEnum.The_Beast)) {
                effectNode.setLocalTranslation(0, 6.7f, 0);
            } else if (npcEnum.equals(NpcEnum.The_Shard)) {
                effectNode.setLocalTranslation(0, 7.0f, 0);
            } else if (npcEnum.equals(NpcEnum.Andleig_Master_of_Council)) {
                effectNode.setLocalTranslation(0, 4.5f, 0);
            } else if (npcEnum.equals(NpcEnum.Soul_Eater)) {
                effectNode.setLocalTranslation(0, 7.0f, 0);
            } else if (npcEnum.equals(NpcEnum.Scavenger) || npcEnum.equals(NpcEnum.Great_Scavenger)) {
                effectNode.setLocalTranslation(0, 6.1f, 0);
            } else if (npcEnum.equals(NpcEnum.Blue_Limon) || npcEnum.equals(NpcEnum.Red_Limon) || npcEnum.equals(NpcEnum.Green_Limon)) {
                effectNode.setLocalTranslation(0, 3.3f, 0);
            } else {
                effectNode.setLocalTranslation(0, npcEnum.isCrawler() ? 2.2f : 5.1f, 0);
            }
            // centerEffectNode is attached without an offset, so it sits at the model origin.
            model.attachChild(centerEffectNode);
            model.attachChild(effectNode);

            // Anchor height for the mark node, per NPC, with 3.5 or 6.4 as defaults.
            if (npcEnum.equals(NpcEnum.Dark_Golem) || npcEnum.equals(NpcEnum.The_Beast)) {
                markNode.setLocalTranslation(0, 7.9f, 0);
            } else if (npcEnum.equals(NpcEnum.Fallen) || npcEnum.equals(NpcEnum.The_Raging_Fool)) {
                markNode.setLocalTranslation(0, 4.8f, 0);
            } else if (npcEnum.equals(NpcEnum.The_Shard)) {
                markNode.setLocalTranslation(0, 8.1f, 0);
            } else if (npcEnum.equals(NpcEnum.Frozen_Cage)) {
                markNode.setLocalTranslation(0, 7.0f, 0);
            } else if (npcEnum.equals(NpcEnum.Soul_Eater)) {
                markNode.setLocalTranslation(0, 8.1f, 0);
            } else if (npcEnum.equals(NpcEnum.Andleig_Master_of_Council)) {
                markNode.setLocalTranslation(0, 5.8f, 0);
            } else if (npcEnum.equals(NpcEnum.Scavenger) || npcEnum.equals(NpcEnum.Great_Scavenger)) {
                markNode.setLocalTranslation(0, 7.4f, 0);
            } else if (npcEnum.equals(NpcEnum.Blue_Limon) || npcEnum.equals(NpcEnum.Red_Limon) || npcEnum.equals(NpcEnum.Green_Limon)) {
                markNode.setLocalTranslation(0, 4.5f, 0);
            } else if (npcEnum.equals(NpcEnum.Witches) || npcEnum.equals(NpcEnum.Asa_the_Silent)) {
                markNode.setLocalTranslation(0, 5.3f, 0);
            } else {
                markNode.setLocalTranslation(0, npcEnum.isCrawler() ? 3.5f : 6.4f, 0);
            }
            model.attachChild(markNode);

            // The aura node is also counter-scaled, then placed below the origin at a default of
            // -0.5 for crawlers or -2.0, with per-NPC overrides after that.
            auraNode.scale(1 / modelScale);
            model.attachChild(auraNode);

            auraNode.setLocalTranslation(0, npcEnum.isCrawler() ? -0.5f : -2.0f, 0);
            if (npcEnum.equals(NpcEnum.Witches)) {
                auraNode.setLocalTranslation(0, -2.0f, 0);
            } else if (npcEnum.equals(NpcEnum.Fallen)) {
                auraNode.setLocalTranslation(0, -2.0f, 0);
            } else if (npcEnum.equals(NpcEnum.Black_Widow)) {
                auraNode.setLocalTranslation(0, -2.0f, 0);
            } else if (npcEnum.equals(NpcEnum.Giant_Dread_Spider) || npcEnum.equals(NpcEnum.Giant_Venom_Lurker)) {
                auraNode.setLocalTranslation(0, -1.5f, 0);
            } else if (npcEnum.equals(NpcEnum.Dark_Golem) || npcEnum.equals(NpcEnum.The_Beast)) {
                auraNode.setLocalTranslation(0, -3.5f, 0);
            } else if (npcEnum.equals(NpcEnum.Scavenger) || npcEnum.equals(NpcEnum.Great_Scavenger)) {
                auraNode.setLocalTranslation(0, -2.0f, 0);
            } else if (npcEnum.equals(NpcEnum.Blue_Limon) || npcEnum.equals(NpcEnum.Red_Limon) || npcEnum.equals(NpcEnum.Green_Limon)) {
                auraNode.setLocalTranslation(0, -1.0f, 0);
            }

            model.attachChild(groundEffectNode);
            // Copies the aura offset, so it must come after the overrides above.
            groundEffectNode.setLocalTranslation(auraNode.getLocalTranslation());
        }


        /**
         * ANIMATION
         */
        customAnimControl = new CharacterAnimationControl(this);
        // Created even when graphic is false, so later calls such as setHp and dead can reach the
        // animation control.
        model.addControl(customAnimControl);
        customAnimControl.setupAnimationController();

        // The race audio nodes are attached only when the race provides them; setAggro plays the
        // aggro node.
        if (race.getAudioAggro() != null) {
            model.attachChild(race.getAudioAggro());
        }
        if (race.getAudioWipe() != null) {
            model.attachChild(race.getAudioWipe());
        }
    }

    /**
     * A null material restores the original material, opaque, shows the hand nodes again and
     * clears weaponMaterial. Any other material is applied with transparency only when
     * limonTransparent is set, and both hands are culled so weapons disappear under the new
     * material.
     */
    public void applyMaterialToCharacter(Material mat, boolean limonTransparent) {
        if (mat == null) {
            getMeshModel().setMaterial(originalMat);
            ((Geometry) getMeshModel()).getMaterial().setTransparent(false);
            ((Geometry) getMeshModel()).setQueueBucket(RenderQueue.Bucket.Opaque);

            for (Spatial spa : hands.values()) {
                if (spa != null) {
                    spa.setCullHint(Spatial.CullHint.Inherit);
                }
            }
            weaponMaterial.clear();
        } else {
            getMeshModel().setMaterial(mat);
            ((Geometry) getMeshModel()).getMaterial().setTransparent(limonTransparent);
            ((Geometry) getMeshModel()).setQueueBucket(limonTransparent ? RenderQueue.Bucket.Transparent : RenderQueue.Bucket.Opaque);

            for (Spatial spa : hands.values()) {
                if (spa != null) {
                    spa.setCullHint(Spatial.CullHint.Always);
                }
            }
        }
    }

    /**
     * Inherit leaves visibility to the parent; Always hides the whole model including its text and
     * effect nodes.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            model.setCullHint(Spatial.CullHint.Inherit);
        } else {
            model.setCullHint(Spatial.CullHint.Always);
        }
    }

    /**
     * A hand counts as equipped when its node has any child; it is false when the model has no
     * node for that hand.
     */
    public boolean isStuffed(SlotEnum weaponSlotEnum) {
        if (hands.get(weaponSlotEnum.name()) != null) {
            return !hands.get(weaponSlotEnum.name()).getChildren().isEmpty();
        }
        return false;
    }

    public void unStuffWeapon(SlotEnum weaponSlotEnum) {
        if (hands.get(weaponSlotEnum.name()) != null) {
            hands.get(weaponSlotEnum.name()).detachAllChildren();
        }
    }

    /**
     * Nothing is loaded when the first child of the hand already carries the same j3oName,
     * compared ignoring case. Otherwise the hand is emptied and the model is loaded. A name
     * without an underscore comes from the unique folder. Any other name comes from the folder
     * named by its prefix, for example "sword_2" from "Models/Weapons/sword/sword_2.j3o". If
     * loading fails, that folder's "_0" variant is tried. If both fail, the hand stays empty.
     */
    public void stuffWeapon(String j3oWeaponName, SlotEnum weaponSlotEnum) {
        String slot = weaponSlotEnum.name();
        if (hands.get(slot) != null) {
            if (isStuffed(weaponSlotEnum) && ((String) hands.get(slot).getChild(0).getUserData("j3oName")).equalsIgnoreCase(j3oWeaponName)) {
                tl("stuffWeapon() : " + j3oWeaponName + " already stuffed", Level.FINE);
            } else {
                unStuffWeapon(weaponSlotEnum);
                Spatial weap = null;
                try {
                    if (j3oWeaponName.split("_").length == 1) {
                        weap = Storage.app.getAssetManager().loadModel("Models/Weapons/unique/" + j3oWeaponName + ".j3o");
                    } else {
                        weap = Storage.app.getAssetManager().loadModel("Models/Weapons/" + j3oWeaponName.split("_")[0] + "/" + j3oWeaponName + ".j3o");
                    }
                } catch (Exception e) {
                    try {
                        weap = Storage.app.getAssetManager().loadModel("Models/Weapons/" + j3oWeaponName.split("_")[0] + "/" + j3oWeaponName.split("_")[0] + "_0" + ".j3o");
                    } catch (Exception e2) {
                        tl("stuffWeapon() : model " + j3oWeaponName + " not found", Level.WARNING);
                    }
                }
                if (weap != null) {
                    // isStuffed's comparison and getWeaponNameForHand both read this user data
                    // back.
                    weap.setUserData("j3oName", j3oWeaponName);
                    weap.setName(j3oWeaponName + "_FX");
                    hands.get(slot).attachChild(weap);
                }
            }
        }
    }

    /**
     * The model name is built from the item's enum name in lower case plus its rank ordinal, for
     * example rank ordinal 2 gives "name_2", and the item goes into its own slot.
     */
    public void stuffWeapon(Stuff weap) {
        stuffWeapon(weap.getStuffEnum().name().toLowerCase() + "_" + weap.getRank().ordinal(), weap.getSlot());
    }

    /**
     * reset() comes first, so a ResetEffect is queued and aggro is cleared before the death
     * animation and I_DEAD reach listeners. The quest event is checked in order named, boss,
     * other, so a named boss reports duel rather than assasinate.
     */
    public void dead() {
        reset();
        if (getCustomAnimControl() != null) {
            getCustomAnimControl().dead();
        }
        fireEvent(new CustomStateEvent<>(InteractionEnum.I_DEAD.name(), this, 0, 1, null, null));
        if (npcEnum.isNamed()) {
            notifyEventObserver(new CustomStateEvent<>(QuestEventEnum.duel.name(), this, 0, 1, null, null));
        } else if (npcEnum.isBoss()) {
            notifyEventObserver(new CustomStateEvent<>(QuestEventEnum.assasinate.name(), this, 0, 1, null, null));
        } else {
            notifyEventObserver(new CustomStateEvent<>(QuestEventEnum.dead.name(), this, 0, 1, null, null));
        }
        tl(name + " has been killed.", Level.INFO, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    /**
     * Events are forwarded to the NpcEnum's observers only when it has at least one observer.
     */
    public <T> void notifyEventObserver(CustomStateEvent<T> event) {
        if (npcEnum.getObservable().countObservers() > 0) {
            npcEnum.fireEventNotify(event);
        }
    }

    /**
     * Each state starts at its enum default; the unchecked cast leaves the value's type to the
     * enum.
     */
    @Override
    public final <H> void createAllState(ObjectStateEnum[] toCreate) {
        for (ObjectStateEnum stat : toCreate) {
            createState(stat, (H) stat.getDefaultValue());
        }
    }

    @Override
    public final <H> void createState(ObjectStateEnum name, H value) {
        createState(name, new State(name.name(), value));
    }

    /**
     * The owner is set before the state is registered, so the state already knows its character
     * when the observer holds it.
     */
    @Override
    public <H> void createState(ObjectStateEnum statName, State<H> state) {
        state.setOwner(this);
        observer.addNewState(statName, state);
    }


    /**
     * ***************************** CONSTRUCTION AND INIT********************
     */

    public void updateStats() {
        // All five attributes are set to the level, then the template's main stat is overwritten
        // with twice the level. Level 10 gives 10 in each attribute and 20 in the main one.
        float lvlFactor = getLvl();
        float coefMainStat = 2f;
        setValue(ObjectStateEnum.STRENGTH, lvlFactor);
        setValue(ObjectStateEnum.DEXTERITY, lvlFactor);
        setValue(ObjectStateEnum.WILL, lvlFactor);
        setValue(ObjectStateEnum.INTELLIGENCE, lvlFactor);
        setValue(ObjectStateEnum.SPIRIT, lvlFactor);


        float templateLifeFactor = TemplateEnum.valueOf(getTemplate().getName()).getHpBonus();
        float raceCoef = RaceEnum.valueOf(getRace().getName()).getVitalCoef();
        // Non-human max HP is 100 x race coefficient x template factor x NPC type bonus, for
        // example 100 x 1.2 x 1.0 x 2 = 240. Champions, named NPCs and bosses also get DEFCOEF =
        // 20 x (power bonus - 1), so a bonus of 1.5 gives 10.
        if (!isHuman()) {
            float npcHPBonus = getNpcEnum().getTypeEnum().getHpBonus();
            setValue(ObjectStateEnum.MAXHP, 100f * raceCoef * templateLifeFactor * npcHPBonus);
            if (getNpcEnum().isChampion() || getNpcEnum().isNamed() || getNpcEnum().isBoss()) {
                setValue(ObjectStateEnum.DEFCOEF, 20.f * (getNpcEnum().getTypeEnum().getPowerBonus() - 1));
            }
        } else {
            setValue(ObjectStateEnum.MAXHP, 100f * raceCoef * templateLifeFactor);
        }
        setValue(TemplateEnum.valueOf(getTemplate().getName()).getMainStat(), lvlFactor * coefMainStat);
        setValue(ObjectStateEnum.MAXMP, 100f);
        // HP and MP are written straight to the unbuffed maximums without going through setHp, so
        // every call (level up included) refills both and never triggers death or revival.
        setValue(ObjectStateEnum.HP, getMaxHp());
        setValue(ObjectStateEnum.MP, getMaxMp());
    }

    /**
     * The template must be set. Fixed slots are -5 for defense, -4 for mark and 0 for primary, and
     * the template's tab skills follow from 1 upward in list order. Each skill learns its own
     * index, and the TreeMap keeps iteration in index order. The skill manager is built only after
     * the table is complete.
     */
    public void initSkill() {
        template.bindToGameCharacter(this);
        skills = new TreeMap<Integer, AbstractSkill>();
        skills.put(-5, template.getDefenseSkill());//put defense skills
        template.getDefenseSkill().setTemplateTabIndex(-5);
        skills.put(-4, template.getMarkSkill());//put mark skill
        template.getMarkSkill().setTemplateTabIndex(-4);
        skills.put(0, template.getPrimarySkill());//put primarySkill
        template.getPrimarySkill().setTemplateTabIndex(0);

        int indexTab = 1;
        for (AbstractSkill abs : template.getSkillTab()) {
            skills.put(indexTab, abs);
            skills.get(indexTab).setTemplateTabIndex(((byte) indexTab));
            indexTab++;
        }

        skillManager.buildWith(this);
        skillManager.updateConcentrationAndPoint();
    }

    /**
     * ************************* ACCESS METHOD*******************************
     */
    /**
     * ************************* ITEM VALUE**********************************
     */
    public float getWeaponQual() {
        if (itemManager == null) {
            tl("getWeaponBonus() : no itemManager found !", Level.WARNING);
            return Weapon.MIN_WEAPON_BONUS;
        } else if (itemManager.getWeaponList() == null) {
            tl("getWeaponBonus() : weapon list is null !", Level.WARNING);
            return Weapon.MIN_WEAPON_BONUS;
        } else if (itemManager.getWeaponList().isEmpty()) {
            return Weapon.MIN_WEAPON_BONUS;
        }
        return weaponQual;
    }

    /**
     * Same fallbacks as getWeaponQual; otherwise returns the value that buildWeaponBonus last
     * computed.
     */
    public float getWeaponBonus() {
        if (itemManager == null) {
            tl("getWeaponBonus() : no itemManager found !", Level.WARNING);
            return Weapon.MIN_WEAPON_BONUS;
        } else if (itemManager.getWeaponList() == null) {
            tl("getWeaponBonus() : weapon list is null !", Level.WARNING);
            return Weapon.MIN_WEAPON_BONUS;
        } else if (itemManager.getWeaponList().isEmpty()) {
            return Weapon.MIN_WEAPON_BONUS;
        }
        return weaponBonus;
    }

    /**
     * Reads the list built by buildWeaponBonus, so that must run first. It averages speed over
     * weapons with nonzero speed, for example 2.0 and 3.0 give 2.5. With none it stores 0, which
     * getCelerity treats as unarmed.
     */
    public void buildWeaponSpeed() {
        float spd = 0f;
        float nbWeap = 0f;
        for (Weapon weap : itemManager.getWeaponList()) {
            if (weap.getSpdB() != 0) {
                nbWeap++;
            }
            spd += weap.getSpdB();
        }
        if (nbWeap == 0) {
            weaponSpeed = 0f;
        } else {
            weaponSpeed = spd / nbWeap;
        }
    }

    /**
     * Runs the same computation as buildWeaponBonus for a given level but leaves the weapon list
     * and weaponBonus untouched. Items in the hand slots are cast to Weapon, and only those with
     * nonzero speed count. Hand quality 30 and 50 gives 40, and a single hand at -10 gives 0
     * because of the floor.
     */
    public float simulateWeaponBonus(int lvl) {
        float qual = 0;
        ArrayList<Weapon> wList = new ArrayList<Weapon>();
        Weapon lhand = (Weapon) itemManager.getItem(SlotEnum.LHAND.ordinal());
        if (lhand != null && lhand.getSpdB() != 0) {
            wList.add(lhand);
        }
        Weapon rhand = (Weapon) itemManager.getItem(SlotEnum.RHAND.ordinal());
        if (rhand != null && rhand.getSpdB() != 0) {
            wList.add(rhand);
        }

        for (Weapon w : wList) {
            qual = qual + w.getQAFromWeapon(lvl);
        }
        if (!wList.isEmpty()) {
            qual = qual / wList.size();
        }
        return Math.max(0, qual);
    }

    /**
     * Clears and refills the inventory's weapon list from the left hand, then the right hand.
     * Every later weapon getter and buildWeaponSpeed depends on this list.
     */
    public void buildWeaponBonus(int lvl) {
        float qual = 0;
        itemManager.getWeaponList().clear();
        Weapon lhand = (Weapon) itemManager.getItem(SlotEnum.LHAND.ordinal());
        if (lhand != null && lhand.getSpdB() != 0) {
            itemManager.getWeaponList().add(lhand);
        }
        Weapon rhand = (Weapon) itemManager.getItem(SlotEnum.RHAND.ordinal());
        if (rhand != null && rhand.getSpdB() != 0) {
            itemManager.getWeaponList().add(rhand);
        }

        for (Weapon w : itemManager.getWeaponList()) {
            qual = qual + w.getQAFromWeapon(lvl);
        }
        if (!itemManager.getWeaponList().isEmpty()) {
            qual = qual / itemManager.getWeaponList().size();
        }
        weaponBonus = Math.max(0, qual);
    }

    /**
     * *********************PHYSIC/GRAPHIC + ANIMATION*********************************
     */
    @Override
    public void unSpawn() {
        // Unspawning is done by an effect; the three spawn overloads below do nothing in this
        // class.
        addEffect(new SpawnEffect(this, false));
        tl("spawn() : has unspawned.", Level.FINER);
    }

    @Override
    public void spawn(GameMap gameMap) {
    }

    @Override
    public void spawn(GameMap gameMap, SpotNode spotNode) {
    }

    @Override
    public void spawn(GameMap game, Vector3f position) {
    }

    /**
     * Does nothing unless the character is alive and spawned. Returns true when HP or MP regen was
     * applied this tick.
     */
    public boolean regen() {
        boolean render = false;
        if (isAlive() && isSpawn()) {
            float hpb = getBuffValue(ObjectStateEnum.REGENHP);//bonus
            // Runs when HP is below the buffed maximum, or when the regen buff is negative so a
            // drain still applies at full health. bonus is the stored REGENHP minus its default.
            // Out of combat, regen is default + bonus + buff; in combat the default is dropped.
            // Example: default 5, stored 8, buff 1 gives 9 out of combat and 4 in combat.
            if (getPercentHp() < 1 || hpb < 0) {
                float base = (Float) ObjectStateEnum.REGENHP.getDefaultValue();
                float bonus = getValue(ObjectStateEnum.REGENHP) - base;
                float regHp = 0f;

                if (isAggro()) {//no base value
                    regHp = bonus + hpb;
                } else {
                    regHp = base + bonus + hpb;

                }
                addHp(regHp < 0f ? regHp : regHp);
                render = true;
            }

            float mpb = getBuffValue(ObjectStateEnum.REGENMP);
            // MP follows the same rule, except that in combat the default is replaced by a flat 2.
            // Example: default 4, stored 6, buff 0 gives 6 out of combat and 4 in combat.
            if (getPercentMp() < 1 || mpb < 0) {
                float base = (Float) ObjectStateEnum.REGENMP.getDefaultValue();
                float bonus = getValue(ObjectStateEnum.REGENMP) - base;
                float regMp = 0f;

                if (isAggro()) {
                    regMp = 2.f + bonus + mpb;
                } else {
                    regMp = base + bonus + mpb;
                }
                addMp(regMp);
                render = true;
            }
        }
        return render;
    }

    /**
     * For each stat, maps a skill id to {value, stack}. The constructor fills one map per
     * ObjectStateEnum, so get(stats) is never null for an enum constant.
     */
    protected EnumMap<ObjectStateEnum, HashMap<Integer, Float[]>> buffList = new EnumMap<ObjectStateEnum, HashMap<Integer, Float[]>>(ObjectStateEnum.class);
    /**
     * Aura id to the skill that aura applies; applyAura and removeAura maintain it.
     */
    protected HashMap<Integer, SkillEnum> auraList = new HashMap<Integer, SkillEnum>();

    /**
     * Change the value of an existing buff.
     *
     * @param stats
     * @param skillId
     * @param buffValue
     */
    public void changeBuff(ObjectStateEnum stats, int skillId, float buffValue) {
        (buffList.get(stats).get(skillId))[0] = buffValue;
    }

    /**
     * Add buff value to the given ObjectStateEnum
     *
     * @param stats
     * @param skillId
     * @param buffValue
     */
    public void addBuff(ObjectStateEnum stats, int skillId, float buffValue) {
        // A missing entry leaves oldBuff at 0 because the try swallows the null-array exception.
        // The new entry replaces any old one and resets its stack to 1. On the client, when the
        // value changed, the rise or fall is logged and the inventory stat is refreshed; for
        // humans the skill tooltip is refreshed too.
        float oldBuff = 0;

        if (!buffList.get(stats).isEmpty()) {
            try {
                oldBuff = (buffList.get(stats).get(skillId))[0];
            } catch (Exception e) {
            }
        }
        buffList.get(stats).put(skillId, new Float[]{buffValue, 1f});

        if (getItemManager() != null && GameManager.isClient == true && oldBuff != buffValue) {

            if (buffValue > oldBuff) {
                tl(name + "'s " + stats.getDisplayText() + " has increased !", Level.INFO);
            } else if (buffValue < oldBuff) {
                tl(name + "'s " + stats.getDisplayText() + " has decreased !", Level.INFO);
            }

            getItemManager().updateStat(stats);
            if (Storage.getNiftyManager() != null && isHuman()) {
                Storage.getNiftyManager().updateSkillTooltip();
            }
        }
    }

    /**
     * The SkillEnum ordinal is used as the skill id, so the int overload and this one share
     * entries.
     */
    public void addBuff(ObjectStateEnum stats, SkillEnum skillRef, float buffValue) {
        addBuff(stats, skillRef.ordinal(), buffValue);
    }

    /**
     * True when any stat holds a nonzero value under this skill's ordinal. A zero entry counts as
     * not affected.
     */
    public boolean isAffectedBybuff(SkillEnum skillRef) {
        for (ObjectStateEnum stats : buffList.keySet()) {
            if (buffList.get(stats).get(skillRef.ordinal()) != null
                    && buffList.get(stats).get(skillRef.ordinal())[0] != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Increments the stack part of an existing entry; the entry must exist or the array access
     * fails.
     */
    public void addStackFromSkillEnum(ObjectStateEnum stats, SkillEnum skillRef) {
        Float[] temp = buffList.get(stats).get(skillRef.ordinal());
        Float stack = temp[1];
        temp[1] = temp[1] + 1f;
    }

    /**
     * Sets the stack to 0, whereas addBuff starts a fresh entry at 1.
     */
    public void resetStackFromSkillEnum(ObjectStateEnum stats, SkillEnum skillRef) {
        buffList.get(stats).get(skillRef.ordinal())[1] = 0f;
    }

    /**
     * Returns 0 when the skill has no entry for that stat.
     */
    public float getBuffValueFromSkillEnum(ObjectStateEnum stats, SkillEnum skillRef) {
        float buffValue = 0;

        if (buffList.get(stats).get(skillRef.ordinal()) != null) {
            buffValue = (buffList.get(stats).get(skillRef.ordinal()))[0];
        }
        return buffValue;
    }

    /**
     * Unlike the value getter, this has no null check, so the entry must exist.
     */
    public float getBuffStackValueFromSkillEnum(ObjectStateEnum stats, SkillEnum skillRef) {
        float stackValue = 0;

        stackValue = (buffList.get(stats).get(skillRef.ordinal()))[1];

        return stackValue;
    }

    /**
     * Returns the stored array itself, or null, so writes through it change the buff.
     */
    public Float[] getBuffStateList(ObjectStateEnum stats, SkillEnum skillRef) {
        Float[] stateList;

        stateList = buffList.get(stats).get(skillRef.ordinal());

        return stateList;
    }

    /**
     * Sums the value part across all skills for one stat, for example +10 and -4 give 6. Stacks
     * are not multiplied in.
     */
    public float getBuffValue(ObjectStateEnum stats) {
        float value = 0;

        if (!buffList.get(stats).isEmpty()) {
            for (Float[] b : buffList.get(stats).values()) {
                value = value + b[0];
            }
        }
        return value;
    }

    @Override
    public String toString() {
        return super.toString() + "["
                + getClass().getSimpleName() + "] "
                + "race=" + race + ", "
                + "template=" + template + ", "
                + "name=" + name + ", "
                + "spawn=" + spawn + ", "
                + "id=" + getId() + ", "
                + "loc=" + getLoc() + ", "
                + "human=" + human + ", "
                + "lvl= " + getLvl() + ", "
                + "hp= " + getHp() + ", "
                + "mp= " + getMp();
    }

    /**
     * Each call pushes the aggro end time forward, 5 s for humans and 30 s for others. The state
     * and the client-side aggro sound within range 100 of the player change only on the transition
     * from NORMAL.
     */
    public synchronized void setAggro() {
        if (isHuman()) {
            aggroStamp = System.currentTimeMillis() + DurationEnum.HIGH_5k.getPower();//5s after the last event detection, the aggro stops
        } else {
            aggroStamp = System.currentTimeMillis() + DurationEnum.VLONG_30k.getPower();//30second after the last event detection the aggro stops
        }
        if (this.fightState.equals(FightState.NORMAL)) {
            setFightState(FightState.AGGRO);
            if (GameManager.isClient && getRange(Storage.getPlayer()) < 100f && getRace().getAudioAggro() != null) {
                getRace().getAudioAggro().play();
            }
        }
    }

    /**
     * Clears aggressiveness and the aggro end time along with the fight state.
     */
    public synchronized void setNormalState() {
        setFightState(FightState.NORMAL);
        setAggressive(false);
        aggroStamp = 0;
    }

    public boolean isAggro() {
        return fightState.equals(FightState.AGGRO);
    }

    /**
     * Once the aggro end time has passed, a character that is neither acting nor moving is reset;
     * otherwise the window is extended again.
     */
    public void checkAggroFade() {
        if (isAggro() && System.currentTimeMillis() > aggroStamp) {
            if (isActionFree() && isMoveFree()) {
                reset();
            } else {
                setAggro();
            }
        }
    }

    /**
     * MAX_AGGRO is filled by update() from the AggroManager; the stored float is truncated to an
     * int id.
     */
    public Integer getMaxAggroCharacterId() {
        return ((Float) observer.getState(ObjectStateEnum.MAX_AGGRO).getValue()).intValue();
    }

    public void setTargetGameWorldObject(AbstractGameWorldObject target) {
    }

    /**
     * @param target
     */
    public void setTarget(final GameCharacter target) {
        // The previous target is recorded before the new one is stored, for NPCs as well as
        // humans.
        lastTarget = this.target;
        this.target = target;


        // Only characters flagged as human update selection visuals; for others a target change
        // just updates the two fields.
        if (isHuman()) {
            final GameObject finalLastTarget = lastTarget;
            // Re-selecting the current target or selecting null skips this block. GameManager.mod
            // is read inside, so a mod must be set.
            if (target != null && lastTarget != target) {
                tl("You select " + target.getName(), Level.FINEST);

                if (target.isGraphic()) {
                    // Scene-graph changes are queued with enqueue so they run on the application's
                    // update thread, where jME3 expects them.
                    Storage.app.enqueue(new Callable() {

                        public Object call() {
                            target.getModelNode().addLight(target.getModelLight());
                            Storage.getGameManager().setUpSelectionCircle(target.getModelScale(), GameManager.mod.isEnnemy(GameCharacter.this, target));

                            // Selecting oneself still gets the light and selection circle, but no
                            // text colour, group event or visible name.
                            if (target.getId() != GameCharacter.this.getId()) {
                                GameManager.mod.updateTextNodeColor(GameCharacter.this, target);
                                if (target.isHuman()) {
                                    target.fireObserverEvent(new CustomStateEvent("MINIGROUP_SELECT_EVENT"));
                                }
                                target.getTextNode().setCullHint(Spatial.CullHint.Never);
                            }
                            return null;
                        }
                    });
                }




            }
            // finalLastTarget captures the previous target for the queued callable. Outside PvP
            // the old name is always hidden; in PvP it stays visible only for a human ally.
            if (finalLastTarget != null && lastTarget != target) {
                if (finalLastTarget.isGraphic()) {
                    Storage.app.enqueue(new Callable() {

                        public Object call() {
                            finalLastTarget.getModelNode().removeLight(finalLastTarget.getModelLight());
                            if (GameManager.mod instanceof PvpMod == false) {
                                finalLastTarget.getTextNode().setCullHint(Spatial.CullHint.Always);
                            } else {
                                if (GameManager.mod.isEnnemy(GameCharacter.this, (GameCharacter) finalLastTarget) || finalLastTarget.isHuman() == false) {
                                    finalLastTarget.getTextNode().setCullHint(Spatial.CullHint.Always);
                                }
                            }

                            if (finalLastTarget.isHuman()) {
                                finalLastTarget.fireObserverEvent(new CustomStateEvent("MINIGROUP_DESELECT_EVENT"));
                            }
                            return null;
                        }
                    });
                }
            }
        }
    }

    public GameCharacter getRealmTarget() {
        return realmTarget;
    }

    /**
     * Runs directly on the caller's thread and has no human check. The new realm target's name
     * turns green and the previous one, if different, turns white.
     */
    public void setRealmTarget(GameCharacter realmTarget) {
        lastRealmTarget = this.realmTarget;
        this.realmTarget = realmTarget;
        if (realmTarget != null) {
            tl("You select " + realmTarget.getName(), Level.FINEST);
            realmTarget.getTxt_Name().setColor(ColorRGBA.Green);
        }
        if (lastRealmTarget != null && lastRealmTarget != realmTarget) {
            lastRealmTarget.getTxt_Name().setColor(ColorRGBA.White);
        }
    }

    public GameCharacter getTarget() {
        return target;
    }

    /**
     * Returns -1 when no target is set.
     */
    public int getTargetId() {
        if (getTarget() != null) {
            return target.getId();
        }
        return -1;
    }

    public GameCharacter getLastRealmTarget() {
        return lastRealmTarget;
    }

    public void setLastRealmTarget(GameCharacter lastRealmTarget) {
        this.lastRealmTarget = lastRealmTarget;
    }

    public GameCharacter getLastTarget() {
        return lastTarget;
    }

    public void setLastTarget(GameCharacter lastTarget) {
        this.lastTarget = lastTarget;
    }

    /**
     * The target direction is normalised, so with a unit view direction the dot product is the
     * cosine of the angle. A threshold of 0.38 accepts targets within about 67.7 degrees either
     * side of where the character faces.
     */
    public boolean isTargetInViewFrustum(Vector3f targetPos) {
        Vector3f targetDir = targetPos.subtract(this.getLoc()).normalizeLocal();
        float cos = this.getViewDirection().dot(targetDir);

        // The offset is normalized, so the 0.38 threshold is a cosine and does not depend on
        // distance.
        if (cos >= 0.38f) {
            return true;
        }
        return false;
    }

    /**
     * Compares facing directions, not positions. Directions within about 45.6 degrees (cos > 0.7)
     * give POS_BACK, nearly opposite ones (cos < -0.7) give POS_FACE, and anything else gives
     * POS_SIDE.
     */
    public int getPositionalValue(GameCharacter dst) {
        float angle = this.getViewDirection().angleBetween(dst.getViewDirection());
        if (Math.cos(angle) > 0.7f) {
            return POS_BACK;
        }
        if (Math.cos(angle) < -0.7f) {
            return POS_FACE;
        }
        return POS_SIDE;
    }
    //Interaction system. 

    public byte interact(Interaction_2.InteractionUser user) {//interact target
        // Interaction range is 15 world units. Inside it, this character's own target is cleared
        // and the user's interactWith runs with this character as the partner. Always returns 0.
        if (user.getLoc().distance(this.getLoc()) > 15) {//interaction range
            tl("interact() : " + user.getName() + " is too far away !", Level.FINEST);
            return 0;
        } else {
            setTarget(null);
            user.interactWith(this);
            return 0;
        }
    }

    /**
     * Interacting with oneself is refused by id. Otherwise interact(target) is called, so the
     * target's interactWith runs with this character as its partner. Always returns 0.
     */
    public Byte interact() {//interact target
        if (target != null) {
            if (target.getId() == this.getId()) {
                tl("interact() : You cannot interact with yourself !", Level.FINEST);
                return 0;
            } else {
                interact(target);
            }
        } else {
            tl("Select a target first !", Level.FINEST);
        }
        return 0;
    }

    @Override
    public void interactWith(GameCharacter gChar) {
        // Linked quests come first: the first quest that is done but not completed is used and the
        // method returns. Each linked title must resolve to a quest. When none qualifies, only the
        // Intendant opens a dialog; other linked NPCs do nothing.
        if (npcEnum.getLinkedQuestEnumTitle() != null) {//something is linked to this gcharacter
            for (String eventName : npcEnum.getLinkedQuestEnumTitle()) {//first go through quest
                Quest q = Storage.getClientSideGameManager().getQuestManager().getQuest(eventName);
                if (!q.isCompleted() && q.isDone()) {
                    q.use(this, gChar);
                    return;
                }
            }
            if (npcEnum.equals(NpcEnum.Intendant_of_Fort_Merals)) {
                interaction = new ActionDialog("Intendant", ActionDialogEnum.Intendant);
                interaction.use(this, gChar);
            }
        } else if (interaction != null) {
            if (getCustomAnimControl() != null) {
                getCustomAnimControl().interact();
            }
            // Under ClassicMod, dialog text depends on whether quest Kill3 is done.
            if (GameManager.mod instanceof ClassicMod) {
                boolean finishTier1 = Storage.getClientSideGameManager().getQuestManager().getQuest(QuestEnum.Kill3.getTitle()).isDone();

                // Before Kill3 is done, the captain's dialog follows the partner's reference tier
                // (1 to 3); afterwards the tier 4 dialog is shown.
                if (npcEnum == NpcEnum.Captain_Ironside) {//get tier1 dialog beg or end                   
                    if (finishTier1) {
                        ((ActionDialog) interaction).setText(ActionDialogEnum.getTierDialog(4).getText());
                    } else {
                        ((ActionDialog) interaction).setText(ActionDialogEnum.getTierDialog((int) gChar.getRefTier()).getText());
                    }
                } else if (npcEnum == NpcEnum.Brother_Brambling) {
                    if (finishTier1 && Storage.getClientSideGameManager().getQuestManager().getQuest(QuestEnum.Kill3.getTitle()).isDone()) {
                        ((ActionDialog) interaction).setText(ActionDialogEnum.Brambling_Final.getText());
                    }
                }
            }
            interaction.use(this, gChar);
        } else {
            tl("interactWith() : Fail. interaction is null.", Level.WARNING);
        }
        //TODO : check if can execute effect. 
    }

    /**
     * Applies the interaction to the current target, which may be null; a null interaction returns
     * 0.
     */
    public Byte use(Interaction_2 interactionToUse) {//use interaction on target
        if (interactionToUse != null) {
            return interactionToUse.use(this, target);
        } else {
            return 0;
        }
    }

    /**
     * The node is looping and positional but not attached; the caller must attach it and start it.
     */
    public AudioNode setSoundsStep(SimpleApplication app, String step, float volumeStep) {

        AudioNode audio_step = new AudioNode(app.getAssetManager(), "Sounds/Ambient/" + step, false);
        audio_step.setLooping(true);
        audio_step.setVolume(volumeStep);// initial volume of the node
        audio_step.setPositional(true);
        audio_step.setMaxDistance(20.0f);// maximum distance at which we can hear the sound
        audio_step.setRefDistance(10.0f);// minimum distance at which the sound will stop atenuating
        return audio_step;
    }

    public boolean raiseSoundEvent() {
        // The SoundEventEffect is scheduled only while soundEventFree is set; the return value
        // says whether it was scheduled.
        if (soundEventFree) {
            addEffect(new SoundEventEffect(this));
            return true;
        }
        return false;
    }

    public BitmapText getTxt_Guild() {
        return txt_Guild;
    }

    /**
     * Characters without an AI control, for example those built without server, are never passive.
     */
    public boolean isPassiveMode() {
        if (aiControl != null) {
            return aiControl.isPassiveMode();
        }
        return false;
    }

    public String getWeaponName_L() {
        return getWeaponNameForHand(SlotEnum.LHAND);
    }

    public String getWeaponName_R() {
        return getWeaponNameForHand(SlotEnum.RHAND);
    }

    /**
     * Returns the j3oName user data that stuffWeapon stored, or null when the hand is empty or
     * missing.
     */
    private String getWeaponNameForHand(SlotEnum slot) {
        if (isStuffed(slot)) {
            // the child is always the first child
            Node node = hands.get(slot.name());
            return (String) node.getChild(0).getUserData("j3oName");
        }
        return null;
    }

    public SkillManager getSkillManager() {
        return skillManager;
    }

    public Material getOriginalMat() {
        return originalMat;
    }

    public void setOriginalMat(Material originalMat) {
        this.originalMat = originalMat;
    }

    public int getLastAppliedEffectId() {
        return lastAppliedEffectId;
    }

    /**
     * Takes a byte although the stored id is an int, so callers can only set ids up to 127.
     */
    public void setLastAppliedEffectId(byte lastAppliedEffectId) {
        this.lastAppliedEffectId = lastAppliedEffectId;
    }

    public float getRangeToTarget() {
        return this.getRange(target);
    }

    public TemplateEnum getTemplateEnum() {
        return TemplateEnum.valueOf(getTemplate().getName());
    }

    public NpcEnum getNpcEnum() {
        return npcEnum;
    }

    /**
     * The first child of the model node, the same one build() gives its material; several callers
     * cast it to Geometry.
     */
    public Spatial getMeshModel() {
        return ((Node) model).getChild(0);
    }

    public Float getSkillModifierValue(String skillName, SkillStateEnum stateEnum) {
        return getSkillManager().getSkill(skillName).getValueFromManager(stateEnum);
    }

    public Float getSkillModifierValue(SkillEnum skillEnum, SkillStateEnum stateEnum) {
        return getSkillManager().getValue(skillEnum, stateEnum);
    }
    /**
     * Adds the summed buff for that stat to the stored value; getPercentHp, getPercentMp and
     * getCelerityCoef use it.
     */
    public Float getValueAndBuff(ObjectStateEnum state){
        return getValue(state)+getBuffValue(state);
    }

    public Float getValue(ObjectStateEnum state) {
        return (Float) observer.getState(state).getValue();
    }

    /**
     * When the state is registered, the write is skipped if the value equals the stored one. An
     * unregistered state is passed to the observer as is.
     */
    public <H> void setValue(ObjectStateEnum state, H value) {
        if (GameManager.isClient == false && state == ObjectStateEnum.RUNSPEED) {
            tl("lpo");
        }
        if (observer.getKeySet().contains(state)) {
            if (value.equals((H) observer.getState(state).getValue()) == false) {
                observer.setValue(state, value);
            }
        } else {
            observer.setValue(state, value);
        }
    }

    public final void setMaxHp(float maxHp) {
        setValue(ObjectStateEnum.MAXHP, maxHp);
    }

    /**
     * Unbuffed maximum, which setHp uses as the cap.
     */
    public final float getMaxHp() {
        return (Float) observer.getState(ObjectStateEnum.MAXHP).getValue();
    }

    public final float getHp() {
        return (Float) observer.getState(ObjectStateEnum.HP).getValue();
    }

    /**
     * Divides by the buffed maximum while setHp caps at the unbuffed one. With base 100 and a +20
     * buff the result is at most 100/120 ≈ 0.83.
     */
    public float getPercentHp() {
        return getHp() / getValueAndBuff(ObjectStateEnum.MAXHP);
    }

    public final void setHp(float hp) {
        // HP is truncated to a whole number, so 57.9 becomes 57 and -0.5 becomes 0. A nonpositive
        // value while already at 0 returns early, so dead() is not run twice.
        float t = (int) hp;
        if (t <= 0 && getHp() == 0) {
            return;
        }
        if (t <= 0) {
            t = 0;
        }
        if (t >= getMaxHp()) {
            t = getMaxHp();
        }
        // Rising from 0 to a positive value plays the revival animation; customAnimControl must
        // exist, which build() ensures.
        if (getHp() == 0 && t > 0) {
            customAnimControl.alive();
        }
        setValue(ObjectStateEnum.HP, t);
        // Reaching 0 here is the only path in this class that calls dead().
        if (getHp() <= 0) {
            dead();
        }
    }

    public final void addHp(float hp) {
        // A negative amount deals damage, for example 50 plus -60 clamps to 0 and triggers death.
        setHp((getHp() + hp));
    }

    public boolean isAlive() {
        return getHp() > 0;
    }

    public final void setMaxMp(float maxMp) {
        setValue(ObjectStateEnum.MAXMP, maxMp);
    }

    public final float getMaxMp() {
        return (Float) observer.getState(ObjectStateEnum.MAXMP).getValue();
    }

    public final float getMp() {
        return (Float) observer.getState(ObjectStateEnum.MP).getValue();
    }

    public float getPercentMp() {
        return getMp() / getValueAndBuff(ObjectStateEnum.MAXMP);
    }

    /**
     * Unlike HP, MP is not truncated; it is clamped to the range from 0 to the unbuffed maximum.
     */
    public final void setMp(float mp) {
        if (mp <= 0) {
            mp = 0;
        }
        if (mp >= getMaxMp()) {
            mp = getMaxMp();
        }
        setValue(ObjectStateEnum.MP, mp);
    }

    public final void addMp(float mp) {
        setMp(getMp() + mp);
    }

    public int getGivenGold() {
        // A negative gold coefficient gives no gold.
        if (npcEnum.getTypeEnum().getGoldCoef() < 0) {
            return 0;
        }
        // Computed left to right with integer division: level x (int)(coef + 1)^2 x (10 + r) / 3,
        // where r is from -5 to 5. Level 10, coef 1 and r = 0 give 10 x 4 x 10 / 3 = 133. The
        // result is never below 1.
        return Math.max(1, getLvl() * (int) Math.pow(npcEnum.getTypeEnum().getGoldCoef() + 1, 2) * (10 + FastMath.nextRandomInt(-5, 5)) / 3);
    }

    public void setRunSpeed(float runSpeed) {
        setValue(ObjectStateEnum.RUNSPEED, runSpeed);
    }

    public float getRunSpeed() {
        return (Float) observer.getState(ObjectStateEnum.RUNSPEED).getValue();
    }

    /**
     * The base and buffed speeds are summed before the move modifier scales them.
     */
    public float getTotalRunSpeed() {
        return (getRunSpeed() + getBuffValue(ObjectStateEnum.RUNSPEED)) * getMoveSpeedModif();
    }

    public float getDefaultRunSpeed() {
        return defaultRunSpeed;
    }

    public float getRealRunSpeed() {
        // Treats a total speed of 100 as 6 world units, so 150 gives 9.
        return 6f * (getTotalRunSpeed() / 100f);
    }

    public float getMoveSpeedModif() {
        return moveSpeedModif;
    }

    public void setMoveSpeedModif(float moveSpeedModif) {
        this.moveSpeedModif = moveSpeedModif;
    }

    //GENERAL
    public int getXpToLvlUp() {
        // Every level costs the same 100 XP.
        return 100;
    }

    public void lvlUp() {
        // Goes through setLvlAndUpdate, so XP returns to 0 and HP and MP refill through
        // updateStats.
        setLvlAndUpdate((int) (getLvl() + 1f));
        tl(name + " is stronger and reachs lvl " + getLvl() + " !", Level.INFO, LoggerManager.LOG_COLOR.COMBAT_COLOR.getColor());
    }

    public final int getLvl() {
        return ((Float) observer.getState(ObjectStateEnum.LVL).getValue()).intValue();
    }

    public final void setLvlAndUpdate(int lvl) {
        setValue(ObjectStateEnum.LVL, (float) lvl);
        setValue(ObjectStateEnum.XP, 0.f);
        updateStats();
    }

    public final int getXp() {
        return ((Float) observer.getState(ObjectStateEnum.XP).getValue()).intValue();
    }

    public final float getPercentXp() {
        return (float) getXp() / (float) getXpToLvlUp();
    }

    public final void addXp(int xpToAdd) {
        setXp(getXp() + xpToAdd);
    }

    /**
     * Gains at most one level per call and discards the excess; 250 XP gives one level and XP 0.
     */
    public final void setXp(int xp) {
        setValue(ObjectStateEnum.XP, (float) xp);
        if (xp >= getXpToLvlUp()) {
            lvlUp();
        }
    }

    //Resistance
    public final float getMagRes() {
        return (Float) observer.getState(ObjectStateEnum.RESMAG).getValue();
    }

    public final float getPhyRes() {
        return (Float) observer.getState(ObjectStateEnum.RESPHY).getValue();
    }

    //ARMOR FACTOR
    public final int getAF() {
        return ((Float) observer.getState(ObjectStateEnum.AF).getValue()).intValue();
    }

    //ATTACK AND DEFENSE
    public float getQA() {
        return getQA(getWeaponBonus(), getLvl(), false);
    }

    /**
     * statA is the total main stat at the given level; when withoutBooks is set it gains 2 per
     * level above the current one. The book bonus is applied in both cases. With coefStat 1 (statA
     * = 5 x level x slots) at level 10 the constant is 1000, so QA is 300 + weapon bonus, plus up
     * to 200 from books.
     */
    public float getQA(float weaponBonus, float lvl, boolean withoutBooks) {

        float qa = 0f;
        TemplateEnum template = TemplateEnum.valueOf(getTemplate().getName());
        float qaBonus = 0f;
        float qualTemp = lvl;
        int item_slot = SlotEnum.getNbSlot();
        float statA = getTotalStat(template.getMainStat(), (int) qualTemp);
        if (withoutBooks == true) {
            statA = statA + (lvl - getLvl()) * 2;
        }

        float coefStat = statA / (5f * (float) qualTemp * item_slot);

        float qaConstCoefPerQual = 25f * qualTemp + 750f;
        qa = (coefStat * qaConstCoefPerQual * .3f) + weaponBonus;

        // The book ratio is capped at 1, so reading past the reference level gives no extra QA.
        float bookCoef = Math.min((float) getSkillManager().getBookLvl() / (float) getRefBookLvl(), 1f);
        qaBonus = 0.2f * qaConstCoefPerQual * bookCoef;
        qa = qa + qaBonus;
        return qa;
    }

    public float getBookProgressPerTier() {
        return 5f;
    }

    public float getRefTier() {
        // With GAME_DIFFICULTY at 1, level 25 gives 2.4 and tier 3, level 15 gives 1.4 and tier 2,
        // and level 11 gives exactly 1.0 and tier 1 because the tests are strict.
        float t = (getLvl() / 10f) - 0.1f - (GameManager.GAME_DIFFICULTY - 1) * 3;
        if (t > 2) {
            return 3f;
        } else if (t > 1) {
            return 2f;
        } else {
            return 1f;
        }
    }

    public float getRefBookLvl() {
        // Any difficulty other than normal or hard uses 50.
        switch (GameManager.GAME_DIFFICULTY) {
            case GameManager.GAME_NORMAL:
                return 15f;
            case GameManager.GAME_HARD:
                return 30f;
            case GameManager.GAME_HELL:
                return 50f;
            default:
                return 50f;
        }
    }

    public float getAfCap() {
        // The cap uses the best armor material the template can wear, at 6 times its AF per level.
        return getLvl() * ArmorMaterialEnum.getBestAvailableMaterial(getTemplateEnum()).getAf() * 6f;
    }

    public float getPlateAfCap() {
        // Same formula fixed at level 100 with plate.
        return 100 * ArmorMaterialEnum.PLATE.getAf() * 6f;
    }

    public float getQDef(int damageType) {
        return getQDef(damageType, getLvl(), false);
    }

    /**
     * Each resistance coefficient is (rStat + total resist at lvl) / (5 x lvl x slots); afFilter
     * makes rStat the difference between lvl and the current level. The armor coefficient always
     * uses the current level's AF and cap, and the constant also uses the current level, not lvl.
     * With every coefficient at 1 at level 10, each term is 500, so physical QDef is 1000.
     */
    public float getQDef(int damageType, float lvl, boolean afFilter) {
        float boosting = 5f;
        float qDef = 0f;
        int item_slot = SlotEnum.getNbSlot();
        float rStat = afFilter == true ? (lvl - getLvl()) : 0;

        float coefRPPerQual = (rStat + getTotalStat(ObjectStateEnum.RESPHY, (int) lvl)) / (boosting * (float) lvl * item_slot);
        float coefRMPerQual = (rStat + getTotalStat(ObjectStateEnum.RESMAG, (int) lvl)) / (boosting * (float) lvl * item_slot);
        float coefAFPerQual = getTotalStat(ObjectStateEnum.AF) / getAfCap(); // this cap always refers to the best
        // material armor

        final float qDefConstCoefPerQual = getDefConstCoefPerLvl();
        float qdeRP = coefRPPerQual * qDefConstCoefPerQual * .5f;
        float qdeRM = coefRMPerQual * qDefConstCoefPerQual * .5f;
        float qdeArmor = coefAFPerQual * qDefConstCoefPerQual * .5f;
        // 0 = physical damage, 1 = magical damage, anything else = mixed
        switch (damageType) {
            case 0:
                qDef = qdeRP + qdeArmor;
                break;
            case 1:
                qDef = qdeRM + qdeArmor;
                break;
            default:
                qDef = ((qdeRP + qdeRM) * 0.5f) + qdeArmor;
                break;
        }

        return qDef;
    }

    public float getPercentQDef() {
        // Mixed-damage QDef divided by the same constant, so the example above gives 1.0.
        return getQDef(-1, getLvl(), false) / getDefConstCoefPerLvl();
    }

    public float getPercentQA() {
        return getQA() / getQAConstCoefPerLvl();
    }

    public float getQAConstCoefPerLvl() {
        // Same constant that getQA computes internally: 25 per level plus 750.
        return getLvl() * 25f + 750f;
    }

    public float getDefConstCoefPerLvl() {
        return getLvl() * 25f + 750f;
    }

    public float getTotalStat(ObjectStateEnum stat) {
        return getTotalStat(stat, getLvl());
    }

    public float getTotalStat(ObjectStateEnum stat, int lvl) {
        // The inventory's stat map must contain the stat's name, otherwise unboxing the null value
        // throws. The summed buff for the stat is added on top.
        return (Float) getItemManager().getStatsAndBonuses(lvl).get(stat.name()) + getBuffValue(stat);
    }

    /**
     * get the delay between each attack
     *
     * @return
     */
    public long getCelerity() {
        // Humans with weapon speed 0 attack every 1000 ms; otherwise the delay is weapon speed x
        // coefficient x 1000 with a floor of 500, so 2.5 and 1.0 give 2500 ms. Non-humans use 2000
        // x coefficient with a floor of 750, so a coefficient of 0.5 gives 1000 ms.
        if (isHuman()) {
            if (getWeaponSpeed() == 0) {
                return 1000;
            } else {
                return (long) Math.max(500f, getWeaponSpeed() * getCelerityCoef() * 1000f);
            }
        } else {
            return (long) Math.max(750f, getCelerityCoef() * 2000f);
        }
    }

    /**
     * Celerity set to 100 keeps the weapon basic attack speed (coef 1.0), a
     * lower coef is faster, a higher coef is slower
     *
     * @return
     */
    public float getCelerityCoef() {
        // For example, CELERITY 125 including buffs gives 0.8, a shorter delay.
        return 100f / (getValueAndBuff(ObjectStateEnum.CELERITY));
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public void setFactionId(int factionId) {
        // Ids are kept as float states like every other ObjectStateEnum value and truncated back
        // to int on read.
        setValue(ObjectStateEnum.FACTION, (float) factionId);
    }

    public int getFactionId() {
        return ((Float) observer.getState(ObjectStateEnum.FACTION).getValue()).intValue();
    }

    public void setRaceId(int raceId) {
        setValue(ObjectStateEnum.RACE, (float) raceId);
    }

    public int gettRaceId() {
        return ((Float) observer.getState(ObjectStateEnum.RACE).getValue()).intValue();
    }

    public void setTemplateId(int templateId) {
        setValue(ObjectStateEnum.TEMPLATE, (float) templateId);
    }

    public int getTemplateId() {
        return ((Float) observer.getState(ObjectStateEnum.TEMPLATE).getValue()).intValue();
    }

    public InventoryManager getItemManager() {
        return itemManager;
    }

    public void setRealmEnum(RealmEnum realmEnum) {
        this.realmEnum = realmEnum;
    }

    public RealmEnum getRealmEnum() {
        return realmEnum;
    }

    public AggroManager getAggroManager() {
        return aggroManager;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isGlobalCoolDownDRunning() {
        return globalCoolDownDRunning;
    }

    public void setGlobalCoolDownDRunning(boolean globalCoolDownDRunning) {
        this.globalCoolDownDRunning = globalCoolDownDRunning;
    }

    public float getWeaponSpeed() {
        return weaponSpeed;
    }

    public long getAutoAttackCD() {
        return autoAttackCD;
    }

    public void setAutoAttackCD(long autoAttackCD) {
        this.autoAttackCD = autoAttackCD;
    }

    public boolean isAutoControl() {
        return autoControl;
    }

    public void setAutoControl(boolean autoControl) {
        this.autoControl = autoControl;
    }

    public boolean isHasRewarded() {
        return hasRewarded;
    }

    public void setHasRewarded(boolean hasRewarded) {
        this.hasRewarded = hasRewarded;
    }

    public PathFinder getPathFinder() {
        return pathFinder;
    }

    public void setPathFinder(PathFinder pathFinder) {
        this.pathFinder = pathFinder;
    }
    /**
     * No method in this class sets it; it starts false.
     */
    protected boolean permaDeath;

    public boolean isPermaDeath() {
        return permaDeath;
    }

    /**
     * Keeps the same key set and zeroes every value.
     */
    public void resetAllTraceValue() {
        for (String key : combatDealingInfo.keySet()) {
            combatDealingInfo.put(key, 0f);
        }
    }

    public void addTraceValue(String key, float value) {
        // The key must already exist, otherwise adding to the unboxed null fails.
        combatDealingInfo.put(key, combatDealingInfo.get(key) + value);
    }

    public void replaceTraceIfBest(String key, float value) {
        // Keeps the larger value; with 30 stored, 45 replaces it and 20 does not.
        if (combatDealingInfo.get(key) < value) {
            combatDealingInfo.put(key, value);
        }
    }

    public float getTraceValue(String key) {
        return combatDealingInfo.get(key);
    }

    /**
     * Returns the live map, so callers see and make changes directly.
     */
    public HashMap<String, Float> getCombatDealingInfo() {
        return combatDealingInfo;
    }
}
