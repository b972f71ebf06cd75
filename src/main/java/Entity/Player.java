/*
 * Represents a human-controlled character built from an NpcEnum, a saved player or a login
 * request, each path filling race, template, faction, level, xp and run speed. Each frame, update
 * turns the camera direction and the left, right, up and down flags into a horizontal walk vector,
 * lowers speed for strafing or backing up, and hands it to the character control, unless auto
 * control drives movement. The class also holds the torch light, bind location, opened chests,
 * resources and a concurrent guard list.
 */
package Entity;

import Controls.FireControl;
import Controls.SpecialControl;

import Enum.FactionEnum;
import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.RaceEnum;
import Enum.RealmEnum;
import Enum.TemplateEnum;

import Logger.LoggerManager;

import Main.Storage;

import Manager.GameManager;
import Manager.RessourceManager;

import Requests.LoginRequest;

import Serialization.SavablePlayer;

import StateEnum.FightState;

import com.jme3.app.SimpleApplication;
import com.jme3.audio.AudioNode;
import com.jme3.bounding.BoundingBox;
import com.jme3.bullet.collision.shapes.CapsuleCollisionShape;
import com.jme3.light.PointLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

public class Player extends GameCharacter {

	private static final long serialVersionUID = 1L;

	/** Hero Direction */
	protected Vector3f playerDir = new Vector3f();

	/**
	 * Work vectors reused across updates; walkDirection is reset to zero at the start of each
	 * manual update.
	 */
	protected Vector3f playerLeft = new Vector3f(), playerDown = new Vector3f(), walkDirection = new Vector3f();

	/** PlayerHero torch color */
	public ColorRGBA torchColor = new ColorRGBA(0.5f, 0.5f, 0.5f, 1);

	/** Hero torch */
	public FireControl torchControl;

	/** Node holding the torch */
	public Node torchNode = new Node();

	/** Whether the client is ready */
	protected boolean clientReady = false;

	/** Account of this player */
	protected Account account;

	/** Player ressources */
	protected RessourceManager ressource;

	/** Opened chests by id */
	protected HashMap<Integer, Integer> openedChest = new HashMap<>();

	/** Special control of this player */
	protected SpecialControl specialControl;

	/** Multiply existing runspeed */
	protected float runSpeedAttenuation = 1;

	/** Bind location */
	protected Vector3f bindLoc = new Vector3f();
	
	/* Guard List */
    protected ConcurrentHashMap<Integer, GameCharacter> gList = new ConcurrentHashMap<>();


	/**
	 * The other constructors call this first, then set name, race, template, faction and stats
	 * themselves.
	 */
	public Player() {

	}

	/**
	 * Build a player from an NpcEnum
	 * 
	 * @param name
	 * @param ne
	 */
	public Player(String name, NpcEnum ne) {
		this();
		spawnLoc = new Vector3f();
		this.name = name;
		observer.setName(name);
		TemplateEnum template = ne
				.getTemplate();
		RaceEnum race = ne.getRace();
		this.race = new Race(race.name());
		this.template = new Template(template.name());
		// The model name is generated from the template and race rather than read from the
		// NpcEnum.
		this.modelName = template.genModelName(race);
		this.faction = new Faction(ne
				.getFaction().name());
		taskList = new ConcurrentLinkedQueue<>();
		modelScale = ne.getScale();
		human = true;
		realmEnum = RealmEnum.PLAYER;
		// npcEnum is looked up by template name, so each template needs a matching NpcEnum
		// constant or valueOf throws.
		npcEnum = NpcEnum.valueOf(template.name());
		ressource = new RessourceManager();
		setLvlAndUpdate(1);
		setXp(0);
		
		setFactionId(ne.getFaction().ordinal());
		setRaceId(ne.getRace().ordinal());
		setTemplateId(ne.getTemplate().ordinal());
		
		defaultRunSpeed = ne.getRunSpeedCoef();
        setRunSpeed(defaultRunSpeed);		
		tl("copy constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
	}

	public Player(SavablePlayer player) {
		this();
		spawnLoc = new Vector3f();
		this.name = player.getName();
		observer.setName(name);
		// Saved template, race and faction are enum ordinals; an out-of-range value throws
		// ArrayIndexOutOfBoundsException, and reordering the enums maps saves to other constants.
		TemplateEnum te = TemplateEnum.values()[(int)player.getTemplate()];
		RaceEnum re = RaceEnum.values()[(int)player.getRace()];
		this.race = new Race(re.name());
		this.template = new Template(te.name());
		this.modelName = te.genModelName(re);
		this.faction = new Faction(FactionEnum.values()[(int)player.getFaction()].name());
		taskList = new ConcurrentLinkedQueue<>();
		human = true;
		realmEnum = RealmEnum.PLAYER;
		npcEnum = NpcEnum.valueOf(te.name());
		modelScale = npcEnum.getScale();
		ressource = new RessourceManager();
		setLvlAndUpdate((int)player.getValue(ObjectStateEnum.LVL.name()));
		setXp((int)player.getValue(ObjectStateEnum.XP.name()));
		setFactionId((int)player.getFaction());
		setRaceId((int)player.getRace());
		setTemplateId((int)player.getTemplate());
		defaultRunSpeed = npcEnum.getRunSpeedCoef();
		setRunSpeed(defaultRunSpeed);
		// Permadeath follows the global hardcore setting here and in the login constructor; the
		// NpcEnum constructor does not set it.
		permaDeath = GameManager.GAME_HARDCORE;
		tl("copy constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
	}
	public Player(LoginRequest request) {
		this();
		spawnLoc = new Vector3f();
		this.name = request.getCharName();
		observer.setName(name);
		TemplateEnum te = TemplateEnum.values()[(int)request.getTemplate()];
		RaceEnum re = RaceEnum.values()[(int)request.getRace()];
		this.race = new Race(re.name());
		this.template = new Template(te.name());
		this.modelName = te.genModelName(re);
		this.faction = new Faction(FactionEnum.values()[(int)request.getFaction()].name());
		taskList = new ConcurrentLinkedQueue<>();
		human = true;
		realmEnum = RealmEnum.PLAYER;
		npcEnum = NpcEnum.valueOf(te.name());
		ressource = new RessourceManager();
		modelScale = npcEnum.getScale();
		setLvlAndUpdate((int)request.getLvl());
		// Login also restores the skill book level, which the saved-player path does not.
		getSkillManager().setBookLvl(request.getLanneTiaLvl());
		setXp((int)request.getXp());
		setFactionId((int)request.getFaction());
		setRaceId((int)request.getRace());
		setTemplateId((int)request.getTemplate());
		defaultRunSpeed = npcEnum.getRunSpeedCoef();
		setRunSpeed(defaultRunSpeed);
		permaDeath = GameManager.GAME_HARDCORE;
		tl("copy constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
	}
	@Override
	protected CapsuleCollisionShape buildPhysicCapsule() {
		BoundingBox box = (BoundingBox) getMeshModel().getWorldBound();
		return new CapsuleCollisionShape(((box.getXExtent() + box.getZExtent()) / 4f * npcEnum.getCapsuleHeightCoef()), box.getYExtent() * npcEnum.getCapsuleHeightCoef());
	}

	@Override
	public void setFightState(FightState fightState) {
		super.setFightState(fightState);
		// npcEnum is an enum constant shared by every character of this template, so the
		// notification goes through that shared constant after the local state changes.
		npcEnum.fireFightStateNotify(getFightState());
	}
	
	@Override
	public void lvlUp() {
		super.lvlUp();
	    setDataChanged(true);
	}

	@Override
	public void build(SimpleApplication app, boolean cast, boolean footStep, boolean moveControl, boolean phy, Vector3f loc) {
		super.build(app, cast, footStep, moveControl, phy, loc);
		// After the base build, reloads the wipe sound for this template when a sound manager
		// exists; no aggro sound is loaded for players.
		if (Storage.app != null && Storage.getSoundsManager() != null) {
			race.setAudioWipe(Storage.getSoundsManager().getClonedRegSound(template.getName() + "_wipe"));
		}
	}

	@Override
	public int getGivenXp(int vSelf) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void spawn(Node nodeMap) {
		setSpawn(true);
		// model must already be built; attaching it to the map node places it in the scene.
		nodeMap.attachChild(model);
	}

	@Override
	public void unSpawn() {
		spawn = false;
	}

	public void turnTorch(boolean on) {
		// setupTorch must have run first, since torchControl is null until then.
		torchControl.setEnabled(on);
	}

	public void copyLocForBind() {
		// set copies the components, so later movement does not move the bind location.
		bindLoc.set(getLoc());
		tl("Your soul is now bound to this location.", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
	}

	public void setupTorch(AudioNode audioStep) {
		// The torch node is attached to model so the light follows the character, 5 units above
		// its origin; model must exist before this call.
		torchControl = new FireControl(new PointLight(), 4, torchColor, 32);
		torchControl.setFlick(false);
		torchNode.addControl(torchControl);
		model.attachChild(torchNode);
		torchNode.setLocalTranslation(0, 5, 0);
	}
	
		
	public void move(){	
		// Auto movement scales the stored direction by run speed times 1/60 rather than by tpf.
		characterControl.setWalkDirection(autoControlDir.mult(getRealRunSpeed() * 0.016666668f));
	}
	
	public void move(Vector3f d, Vector3f camD) {

		// Moves only when animation allows movement and no action is running; otherwise d is
		// zeroed so the control stops the character. d is changed in place.
		if (customAnimControl.isCanMove() && isActionFree()) {
			d.multLocal(getRealRunSpeed() * 0.016666668f);
			characterControl.setViewDirection(camD);
		} else {
			d.set(0, 0, 0);
		}
		characterControl.setWalkDirection(d);
	}

	public void update(float tpf, Vector3f camDir, Vector3f camLeft) {
		// Auto control drives movement only when a direction is also set; the key flags are then
		// ignored.
		if (autoControl && autoControlDir != null) {
			move();
		} else {
			walkDirection.set(0, 0, 0);
			// The camera direction is copied only while rotate is set, otherwise the last one is
			// kept; y is flattened so movement stays horizontal.
			if (rotate) {
				playerDir = camDir.clone();
				playerLeft = camLeft.clone();
			}
			playerDir.y = 0;
			playerLeft.y = 0;
			playerDir.normalizeLocal();
			playerLeft.normalizeLocal();
			// Later checks overwrite runSpeedAttenuation, so forward wins: left plus up gives
			// modifier 1, left plus down 0.33. Opposite keys cancel, so left plus right gives a
			// zero vector.
			if (left) {
				walkDirection.addLocal(playerLeft);
				runSpeedAttenuation = 0.66f;
			}
			if (right) {
				walkDirection.addLocal(playerLeft.negate());
				runSpeedAttenuation = 0.66f;
			}
			if (down) {
				walkDirection.addLocal(playerDir.negate());
				runSpeedAttenuation = 0.33f;
			}
			if (up || (rotate && panView) || autoRun) {
				walkDirection.addLocal(playerDir);
				runSpeedAttenuation = 1;
			}
			// if player request control manually, stop auto action
			if ((up || down || right || left || jump) && !autoControl)
				autoRun = false;
			// slower when strafing or walking backwards
			setMoveSpeedModif(runSpeedAttenuation);
			// Normalising makes diagonal input as fast as straight input before move applies
			// speed.
			walkDirection.normalizeLocal();
			move(walkDirection, playerDir);
		}
	}

	public void update(float tpf, Camera cam) {
		// Reads the direction and left vectors from the camera.
		update(tpf, cam.getDirection(), cam.getLeft());
	}

	public Vector3f getPlayerDir() {
		return playerDir;
	}

	public void setPlayerDir(Vector3f playerDir) {
		this.playerDir = playerDir;
	}

	public Vector3f getPlayerDown() {
		return playerDown;
	}

	public void setPlayerDown(Vector3f playerDown) {
		this.playerDown = playerDown;
	}

	public Vector3f getPlayerLeft() {
		return playerLeft;
	}

	public void setPlayerLeft(Vector3f playerLeft) {
		this.playerLeft = playerLeft;
	}

	public boolean isClientReady() {
		return clientReady;
	}

	public void setClientReady(boolean clientReady) {
		this.clientReady = clientReady;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public SpecialControl getSpecialControl() {
		return specialControl;
	}

	public void setSpecialControl(SpecialControl specialControl) {
		this.specialControl = specialControl;
	}

	public FireControl getTorchControl() {
		return torchControl;
	}

	public void setTorchControl(FireControl torchControl) {
		this.torchControl = torchControl;
	}

	public RessourceManager getRessource() {
		return ressource;
	}

	public HashMap<Integer, Integer> getOpenedChest() {
		return openedChest;
	}

	public void setOpenedChest(HashMap<Integer, Integer> openedChest) {
		this.openedChest = openedChest;
	}

	public Vector3f getBindLoc() {
		return bindLoc;
	}

	public void setBindLoc(Vector3f bindLoc) {
		this.bindLoc = bindLoc;
	}
	
	/**
	 * Returns the map itself, so callers add or remove guards directly.
	 */
	public ConcurrentHashMap<Integer, GameCharacter> getGuardList() {
        return gList;
    }

}
