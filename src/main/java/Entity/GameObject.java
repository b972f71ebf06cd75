/*
 * Base for every object placed in the game world. It holds the scene node and its effect
 * sub-nodes, the status flags that block moving or acting, the controls that drive the object, a
 * skill map, and a state observer through which states are registered and events are fired.
 * Location and direction accessors use the physics character control when there is one, and
 * otherwise fall back to the model node or the simple move control. setSpawn drives activated,
 * which switches every control on or off and queues physics-space changes onto the application
 * thread. The observer field is never assigned here, so a subclass must set it before createState,
 * fireObserverEvent or getClonedStats are called.
 */
package Entity;

import AI.AbstractAiControl;
import AI.AiControl;

import com.jme3.scene.control.BillboardControl;
import Controls.CharacterAnimationControl;
import Controls.CustomCharacterControl;
import Controls.MoveControl;

import CustomListener.CustomStateEvent;
import CustomListener.ListenerLink;
import CustomListener.ObjectStateUser;
import CustomListener.State;
import CustomListener.StateObserver;

import Effect.CustomTimerTask;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.RaceEnum;
import Enum.RangeEnum;
import Enum.SkillEnum;

import Interaction.Interaction_2;

import Main.Storage;

import PathFinding.PathFinderMoveControl;

import Skill.AbstractSkill;

import StateEnum.FightState;
import StateEnum.MovementState;

import Tools.Tools_2;

import com.jme3.audio.AudioNode;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.CapsuleCollisionShape;
import com.jme3.bullet.control.GhostControl;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.light.AmbientLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

/**
 * T is the type of state user passed to createState and handed on to the observer with each new
 * state.
 */
public abstract class GameObject<T extends ObjectStateUser> extends Entity_2
        implements StateObserver.ObserverUser<StateObserver<T>, T>, ListenerLink.ListenerLinkUser {

    /**
     * The cast binds tighter than the minus, so the MEDIUM range is truncated before 4 is taken
     * off; a value of 30.7 would give 30 - 4 = 26.
     */
    protected final int AGGRO_RANGE = (int) RangeEnum.MEDIUM.getValue() - 4; // detect enemy within this range
    protected final int VIEW_RANGE = 150; // area to load on client/ view on client
    protected final int CLOSEST_RANGE = 50; // take care of this client object within this range
    protected final int INTERACT_RANGE = 15; // Interaction with this object possible within this range
    protected final int YELL_RANGE = (int) RangeEnum.MEDIUM.getValue();
    /**
     * Every object starts with the Human race's run speed, whatever race is set later, until
     * something overwrites this field.
     */
    protected float defaultRunSpeed = RaceEnum.Human.getDefaultRunSpeed();
    protected final float runSpeedCoef = 6;
    protected float moveSpeedModif = 1f;
    protected Node model; // Parent node of the object
    protected Node effectNode = new Node("EffectNode");
    protected Node centerEffectNode = new Node("centerEffectNode");
    protected Node groundEffectNode = new Node("groundEffectNode");
    protected Node markNode = new Node("MarkNode");
    protected Node auraNode = new Node("AuraNode");
    protected boolean marked = false;
    protected String modelName;
    protected StateObserver<T> observer;
    protected float modelScale = 1f;
    // un object vient d'un template.
    protected Template template;
    protected Race race;
    protected Faction faction;
    /**
     * This vector is never replaced. setSpawnLoc copies into it, so a vector already taken from
     * getSpawnLoc sees later changes, and writing to that vector moves the spawn point.
     */
    protected Vector3f spawnLoc = new Vector3f();
    protected boolean human; // if false, is a simple animal.
    protected boolean regenFree = true; // if false, will remove status "out of combat"
    protected boolean phaseShift = false; // not implemented
    // Disable actions ...
    protected boolean mezzed = false; // Move / stun
    protected boolean rooted = false; // Move
    protected boolean stunned = false; // Move / stun
    protected boolean snared = false; // Move
    protected boolean muted = false; // Cast / command
    // not implemented
    protected boolean immune = false;
    protected boolean frozen = false;
    protected boolean selectable = true; // is this object selectable ? think quest mob "do not interact" test
    protected boolean jumping = false;
    protected boolean physic = false; // has physic
    protected boolean graphic = false; // has graphic
    protected boolean removable = false; // is object to be removed ?
    protected boolean useExpired = false; // expired time check, no current expired time
    protected boolean needSync = true; // Skip check if there's no data to broadcast.
    protected MoveControl moveControl; // for non human
    protected Vector3f autoControlDir; // affect move direction / rotation of non human objects via ai.
    // Move control, for human control & enemy controlled.
    public boolean left = false, right = false, up = false, down = false, rotate = false, panView = false, jump = false, autoRun = false;
    protected boolean seen = false; // is this object known of at least 1 other player
    // Action states. Can not be overlapping ! casting > fight > movement
    protected boolean casting = false; // is the object casting something.
    /**
     * Keys are integers, and getSkillByIndex looks skills up by key, not by position, so its size
     * check only holds when the keys run 0 to size-1.
     */
    protected TreeMap<Integer, AbstractSkill> skills;
    public MovementState movState = MovementState.STATIC;
    public FightState fightState = FightState.NORMAL;
    public boolean outOfGame = false; // is this object removed from the game ?
    protected GameCharacter target; // can target animal and human.(givable and toHit)
    protected GameCharacter lastTarget; // last target
    protected GameCharacter lastRealmTarget; // last target eligible for realm FX ?
    protected GameCharacter realmTarget; // Current target is dead & need to give xp ?
    protected AbstractGameWorldObject gameWorldObject; // non living & interactable Objects
    protected Interaction_2 interaction; // Talk / trade / task dialog
    protected CapsuleCollisionShape capsule;
    protected CustomCharacterControl characterControl;
    protected CharacterAnimationControl customAnimControl;
    protected String moveAnimName;
    protected BitmapText txt_hp, txt_Name, txt_Guild;
    protected Node textNode; // name, guild and hp bar
    protected BitmapFont guiFont;
    protected BillboardControl billBoardControl;
    protected Material hpBarMat;
    protected Spatial hpBar;
    protected AbstractAiControl aiControl;
    protected PathFinderMoveControl pfmControl;
    protected double aggroStamp = 0;
    protected AudioNode audioStep;
    protected boolean soundEventFree = true; // time out between consecutive same sound by same object
    /**
     * Holds the timer tasks of effects now on this object. The concurrent queue lets tasks be
     * added and removed from threads other than the one walking it.
     */
    protected ConcurrentLinkedQueue<CustomTimerTask> taskList = new ConcurrentLinkedQueue<>();
    protected AmbientLight modelLight = new AmbientLight();
    protected GhostControl ghost; // player / camera centered check collision, like bounty, quest obj...
    protected ListenerLink listenerLink;
    // All Object interactions are hooked to this list
    public static final HashMap<String, CustomStateEvent<Integer>> combatEventList = new HashMap<>();
    private float expiredTime = 0;

    static {
        // Update the list with all new effect definitions
        for (InteractionEnum ie : InteractionEnum.values()) {
            combatEventList.put(ie.name(), new CustomStateEvent<>(ie.name()));
        }
        for (EffectDefinitionEnum ede : EffectDefinitionEnum.values()) {
            combatEventList.put(ede.name(), new CustomStateEvent<>(ede.name()));
        }
    }

    /**
     * Add a new State to this GameObject. Used for stats, interactions, effects,
     * calculation methods (Max hp, max mp)
     */
    @Override
    public <H> void createState(T user, State<H> state) {
        // The owner is set before the state is registered, so the observer never holds a state
        // without an owner.
        state.setOwner(this);
        observer.addNewState(user, state);
    }

    /**
     * Fire a custom event to the observer
     */
    public void fireObserverEvent(CustomStateEvent event) {
        // The event goes to the observer with no source object; only the event itself carries
        // data.
        observer.update(null, event);
    }

    public void updateTextNodeLocation() {
    }

    /**
     * Positions a text label so it is centred horizontally over the object at height yOffset.
     */
    public void setUpBitmapText(BitmapText text, String content, float size, float yOffset) {
        text.setText(content);
        text.setSize(size);
        text.setQueueBucket(RenderQueue.Bucket.Translucent);
        text.setShadowMode(RenderQueue.ShadowMode.Off);
        text.setLocalTranslation(-text.getLineWidth() / 2f, yOffset, 0);
    }

    public float getExpiredTime() {
        return expiredTime;
    }

    /**
     * Any call, even with 0, also turns on expiry checking through useExpired.
     */
    public void setExpiredTime(float expiredTime) {
        this.expiredTime = expiredTime;
        setUseExpired(true);
    }

    @Override
    public StateObserver<T> getObserver() {
        return observer;
    }

    public boolean hasInteraction() {
        return interaction != null;
    }

    public abstract int getGivenXp(int level);

    /**
     * Measures from the model's world translation, not from getLoc's physics location, so model
     * must not be null.
     */
    public float getRange(Vector3f loc) {
        return loc.distance(model.getWorldTranslation());
    }

    public float getRange(GameObject object) {
        // A missing object counts as infinitely far away, so any "within range" test against it
        // fails.
        if (object == null) {
            return Float.MAX_VALUE;
        }
        return getRange(object.getLoc());
    }

    public void setRace(Race race) {
        this.race = race;
    }

    public Race getRace() {
        return race;
    }

    public Faction getFaction() {
        return faction;
    }

    public void setFaction(Faction faction) {
        this.faction = faction;
    }

    public boolean isHuman() {
        return human;
    }

    public void setIsHuman(boolean human) {
        this.human = human;
    }

    public Vector3f getModelLoc() {
        // Objects without a model give null instead of a location, so callers must check for it.
        if (model != null) {
            return model.getLocalTranslation();
        }
        return null;
    }

    public void setModelLoc(Vector3f loc) {
        model.setLocalTranslation(loc);
    }

    /**
     * Integer convenience overload that builds a new vector and passes it to the Vector3f version.
     */
    public void setModelLoc(int x, int y, int z) {
        setModelLoc(new Vector3f(x, y, z));
    }

    public void setInteraction(Interaction_2 interaction) {
        this.interaction = interaction;
    }

    public Interaction_2 getInteraction() {
        return interaction;
    }

    public TreeMap<Integer, AbstractSkill> getSkills() {
        return skills;
    }

    public void setSkills(TreeMap<Integer, AbstractSkill> skills) {
        this.skills = skills;
    }

    /**
     * Linear, case-insensitive search in ascending key order that returns the first match, or null
     * if no name matches.
     */
    public AbstractSkill getSkillByName(String name) {
        for (AbstractSkill skill : skills.values()) {
            if (skill.getName().equalsIgnoreCase(name)) {
                return skill;
            }
        }
        return null;
    }

    public AbstractSkill getSkillByIndex(int index) {
        return getSkillByIndex(index, false);
    }

    /**
     * An index equal to or above the skill count logs a warning and falls back. With 3 skills,
     * index 3 returns the template's primary skill when useDefault is true, and null otherwise.
     */
    public AbstractSkill getSkillByIndex(int index, boolean useDefault) {
        if (index >= skills.size()) {
            tl("getSkillByIndex() : skill index superior to skills[] size. ("
                    + index + " > " + skills.size() + ")"
                    + "\nSkillEnum : " + SkillEnum.values()[index].name(), Level.WARNING);
            if (useDefault) {
                return getTemplate().getPrimarySkill();
            } else {
                return null;
            }
        }
        // TreeMap.get returns null for a key that is absent, such as a negative index, which
        // passes the check above.
        return skills.get(index);
    }

    /**
     * Linear search over all skills that returns the first one with the given id, or null.
     */
    public AbstractSkill getSkillById(Integer id) {
        for (AbstractSkill skill : skills.values()) {
            if (skill.getId() == id) {
                return skill;
            }
        }
        return null;
    }

    public Vector3f getSpawnLoc() {
        return spawnLoc;
    }

    public void setSpawnLoc(Vector3f loc) {
        spawnLoc.set(loc);
    }

    public CustomCharacterControl getCharacterControl() {
        return characterControl;
    }

    public void setCharacterControl(CustomCharacterControl characterControl) {
        this.characterControl = characterControl;
    }

    public CharacterAnimationControl getCustomAnimControl() {
        return customAnimControl;
    }

    public void setCustomAnimControl(CharacterAnimationControl customAnimControl) {
        this.customAnimControl = customAnimControl;
    }

    public void setLoc(Vector3f loc) {
        // Physics-driven objects are moved through their character control, so the physics body
        // and the model stay together.
        if (characterControl != null) {
            characterControl.setPhysicsLocation(loc);
        } else {
            // For non physic object
            setModelLoc(loc);
        }
    }

    public Vector3f getLoc() {
        // Returns the physics location when a character control exists. Otherwise it returns
        // getModelLoc, which may be null.
        if (characterControl != null) {
            return characterControl.getPhysicsLocation();
        } else {
            // For non physic object
            return getModelLoc();
        }
    }

    public Node getModelNode() {
        return model;
    }

    public Node getModel() {
        return model;
    }

    public void setModel(Spatial spatial) {
        // The spatial must really be a Node; any other spatial throws ClassCastException here.
        this.model = (Node) spatial;
    }

    public BitmapText getTxt_Name() {
        return txt_Name;
    }

    public void setTxt_Name(BitmapText txt_Name) {
        this.txt_Name = txt_Name;
    }

    public AbstractAiControl getAiControl() {
        return aiControl;
    }

    public void setAiControl(AiControl aiControl) {
        this.aiControl = aiControl;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getMoveAnimName() {
        return moveAnimName;
    }

    public int getMoveAnimId() {
        if (customAnimControl != null) {
            // indexOf gives -1 when moveAnimName is not in the control's move list.
            return customAnimControl.getMoveAnimList().indexOf(moveAnimName);
        } else {
            // Without an animation control this reports index 0.
            return 0; // movement disabled ?
        }
    }

    public void setMoveAnimName(String moveAnimName) {
        this.moveAnimName = moveAnimName;
    }

    public void setMoveAnimNameById(int index) {
        // Reverse of getMoveAnimId. It needs customAnimControl to be set and index to be inside
        // the move list, or the call throws.
        moveAnimName = customAnimControl.getMoveAnimList().get(index);
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public void setMoveControl(MoveControl moveControl) {
        this.moveControl = moveControl;
    }

    public Vector3f getWalkDirection() {
        // Without a character control, moveControl must be set, or this throws
        // NullPointerException. The same rule holds for the three direction methods below.
        if (characterControl != null) {
            return characterControl.getWalkDirection();
        } else {
            return moveControl.getDir();
        }
    }

    public void setWalkDirection(Vector3f dir) {
        if (characterControl != null) {
            characterControl.setWalkDirection(dir);
        } else {
            //For non moving object, like pillar falling from sky...
            moveControl.setDir(dir);
        }
    }

    public Vector3f getViewDirection() {
        if (characterControl != null) {
            return characterControl.getViewDirection();
        } else {
            return moveControl.getView();
        }
    }

    public void setViewDirection(Vector3f view) {
        if (characterControl != null) {
            characterControl.setViewDirection(view);
        } else {
            //For non moving object, like pillar falling from sky...
            moveControl.setView(view);
        }
    }

    public abstract void reset();

    public FightState getFightState() {
        return fightState;
    }

    public void setFightState(FightState fightState) {
        this.fightState = fightState;
        // Each change is logged at FINER level for tracing fight transitions.
        tl("setFightState() : " + fightState, Level.FINER);
    }

    public MovementState getMovState() {
        return movState;
    }

    public void setMovState(MovementState movState) {
        this.movState = movState;
    }

    public boolean isNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    public int getAGGRO_RANGE() {
        return AGGRO_RANGE;
    }

    public int getINTERACT_RANGE() {
        return INTERACT_RANGE;
    }

    public int getVIEW_RANGE() {
        return VIEW_RANGE;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    /**
     * Switches the object's controls on or off. Physics-space work is deferred to the application
     * thread, and the other controls are toggled at once on the caller's thread. synchronized
     * keeps two calls on the same object from interleaving.
     */
    public synchronized void activated(boolean value, boolean withPhysics) {
        try {

            if (value) {
                tl("activated() : activated at " + getLoc());
            } else {
                tl("activated() : desactivated !");
            }
            if (withPhysics) { // physics and move control operations

                // With no BulletAppState attached, the physics step is skipped entirely and no
                // task is queued.
                if(Storage.app.getStateManager().getState(BulletAppState.class) != null){
                // Adding to or removing from the physics space is queued to run on the
                // application's update loop instead of the calling thread.
                Storage.app.enqueue(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // The physics space is looked up again when the task runs, since the
                        // queued task executes later than this call.
                        PhysicsSpace physicsSpace = Storage.app.getStateManager().getState(BulletAppState.class).getPhysicsSpace();
                        // The physic flag gates the character control, so characterControl must be
                        // set whenever physic is true.
                        if (isPhysic()) {
                            characterControl.setEnabled(value);
                            if (value) {
                                physicsSpace.add(characterControl);
                            } else {
                                physicsSpace.remove(characterControl);
                            }
                        }
                        // The ghost collision control follows the same enable-then-add or
                        // disable-then-remove order as the character control.
                        if (ghost != null) {
                            ghost.setEnabled(value);
                            if (value) {
                                physicsSpace.add(ghost);
                            } else {
                                physicsSpace.remove(ghost);
                            }
                        }
                        return null;

                    }
                });
                }
                // The simple move control is toggled only along with physics, and it does not wait
                // for the queued task.
                if (moveControl != null) {
                    moveControl.setEnabled(value);
                }
            }
            // AI, animation and billboard controls are toggled whatever withPhysics is.
            if (aiControl != null) {
                aiControl.setEnabled(value);
            }
            if (customAnimControl != null) {
                customAnimControl.setEnabled(value);
                // The underlying animation control inside the custom one is switched too, so
                // animations stop fully when the object is deactivated.
                if (customAnimControl.getAnimationControl() != null) {
                    customAnimControl.getAnimationControl().setEnabled(value);
                }
            }
            if (billBoardControl != null) {
                billBoardControl.setEnabled(value);
            }
        } catch (Exception e) {
            // Only exceptions raised before the task is queued are caught here. Failures inside
            // the queued task happen later, on the application thread.
            Tools_2.exceptionToLogger(e);
        }
    }

    public BillboardControl getBillBoardControl() {
        return billBoardControl;
    }

    public void setBillBoardControl(BillboardControl billBoardControl) {
        this.billBoardControl = billBoardControl;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    @Override
    public void setSpawn(boolean spawn) {
        this.spawn = spawn;
        // Spawning always activates with physics, and despawning deactivates with physics, so
        // physics bodies join or leave the space together with the spawn flag.
        activated(spawn, true);
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public CapsuleCollisionShape getCapsule() {
        return capsule;
    }

    public void setCapsule(CapsuleCollisionShape capsule) {
        this.capsule = capsule;
    }

    public float getModelScale() {
        return modelScale;
    }

    public void setModelScale(float modelScale) {
        this.modelScale = modelScale;
    }

    public AudioNode getAudioStep() {
        return audioStep;
    }

    public void setAudioStep(AudioNode audioStep) {
        this.audioStep = audioStep;
    }

    public boolean isSoundEventFree() {
        return soundEventFree;
    }

    public void setSoundEventFree(boolean soundEventFree) {
        this.soundEventFree = soundEventFree;
    }

    public void setTextNodeColor(ColorRGBA rgba) {
        // Both the name and guild texts must already exist, or this throws NullPointerException.
        txt_Name.setColor(rgba);
        txt_Guild.setColor(rgba);
    }

    public ConcurrentLinkedQueue<CustomTimerTask> getEffectList() {
        return taskList;
    }

    public void setEffectList(ConcurrentLinkedQueue<CustomTimerTask> taskList) {
        this.taskList = taskList;
    }

    public boolean isOutOfGame() {
        return outOfGame;
    }

    public boolean isGraphic() {
        return graphic;
    }

    public void setGraphic(boolean graphic) {
        this.graphic = graphic;
    }

    public boolean isPhysic() {
        return physic;
    }

    public void setPhysic(boolean physic) {
        this.physic = physic;
    }

    public void setOutOfGame(boolean outOfGame) {
        this.outOfGame = outOfGame;
    }

    public Node getTextNode() {
        return textNode;
    }

    public HashMap<String, Float> getClonedStats() {
        // Whatever map the observer returns is handed straight to the caller; no copy is made
        // here.
        return observer.getStates();
    }

    public boolean isRegenFree() {
        return regenFree;
    }

    public void setRegenFree(boolean regenFree) {
        this.regenFree = regenFree;
    }

    /**
     * Check if movement actions are disabled
     */
    public boolean isMoveFree() {
        // Stun, mezz and root each block movement. A snare does not block it.
        return !stunned && !mezzed && !rooted;
    }

    /**
     * check if general actions are disabled
     */
    public boolean isActionFree() {
        // Root is left out, so a rooted object can still act but cannot move. Mute is tracked
        // separately and is not checked here.
        return !stunned && !mezzed;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isMezzed() {
        return mezzed;
    }

    public void setMezzed(boolean mezzed) {
        this.mezzed = mezzed;
    }

    public boolean isRooted() {
        return rooted;
    }

    public void setRooted(boolean rooted) {
        this.rooted = rooted;
    }

    public boolean isStunned() {
        return stunned;
    }

    public void setStunned(boolean stunned) {
        this.stunned = stunned;
    }

    public boolean isSnared() {
        return snared;
    }

    public void setSnared(boolean snared) {
        this.snared = snared;
    }

    public boolean isImmune() {
        return immune;
    }

    public void setImmune(boolean immune) {
        this.immune = immune;
    }

    public boolean isJumping() {
        return jumping;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public boolean isCasting() {
        return casting;
    }

    public Material getHpBarMat() {
        return hpBarMat;
    }

    public Spatial getHpBar() {
        return hpBar;
    }

    public int getYELL_RANGE() {
        return YELL_RANGE;
    }

    public AmbientLight getModelLight() {
        return modelLight;
    }

    public void setModelLight(AmbientLight modelLight) {
        this.modelLight = modelLight;
    }

    public GhostControl getGhost() {
        return ghost;
    }

    public Node getCenterEffectNode() {
        return centerEffectNode;
    }

    public Node getGroundEffectNode() {
        return groundEffectNode;
    }

    public Node getEffectNode() {
        return effectNode;
    }

    public Node getMarkNode() {
        return markNode;
    }

    public Node getAuraNode() {
        return auraNode;
    }

    public ListenerLink getListenerLink() {
        return listenerLink;
    }

    public Vector3f getAutoControlDir() {
        return autoControlDir;
    }

    public void setAutoControlDir(Vector3f autoControlDir) {
        this.autoControlDir = autoControlDir;
    }

    public PathFinderMoveControl getPathFinderMoveControl() {
        return pfmControl;
    }

    public void setPathFinderMoveControl(PathFinderMoveControl pfmControl) {
        this.pfmControl = pfmControl;
    }

    public boolean isPhaseShift() {
        return phaseShift;
    }

    public void setPhaseShift(boolean phaseShift) {
        this.phaseShift = phaseShift;
    }

    public boolean isUseExpired() {
        return useExpired;
    }

    public void setUseExpired(boolean useExpired) {
        this.useExpired = useExpired;
    }
}
