/*
 * Builds non-player characters, and characters from a create request, on top of GameCharacter. The
 * main constructor resolves race, template and faction into enum-ordinal ids and loads aggro and
 * wipe sounds when a sound manager exists. The NpcEnum constructor delegates to it, then sets
 * realm, merchant stock, run speed and stats, and may add a champion aura. The request constructor
 * instead marks the character as player realm and restores level, xp and id. Stats, capsule size
 * and given xp come from the npcEnum profile, quest attack and defense from the game tier, and
 * interacting with a non-human raises quest events.
 */
package Entity;

import CustomListener.CustomStateEvent;

import Effect.AbstractAura;
import Effect.Aura;

import Enum.FactionEnum;
import Enum.NpcEnum;
import Enum.QuestEventEnum;
import Enum.QuestItemEnum;
import Enum.RaceEnum;
import Enum.RealmEnum;
import Enum.SkillEnum;
import Enum.TemplateEnum;

import Interaction.Interaction_2;
import Interaction.MerchantStore;

import Main.Storage;

import Manager.GameManager;

import Requests.CreatePlayerCharacterRequest;

import com.jme3.audio.AudioNode;
import com.jme3.bounding.BoundingBox;
import com.jme3.bullet.collision.shapes.CapsuleCollisionShape;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Npc extends GameCharacter {

	/* Champion aura */
	private AbstractAura aura;
	
	private QuestItemEnum questItemEnum;
	private QuestEventEnum questEventEnum;
	private String additionalInfo;

	/**
	 * Build a completely new Entity
	 * 
	 * @param name
	 * @param model
	 * @param race
	 * @param template
	 * @param faction
	 * @param isHuman
	 * @param scale
	 * @param interaction 
	 */
	public Npc(String name, String model, Race race, Template template,
			Faction faction, boolean isHuman, float scale, Interaction_2 interaction) {

		this.name = name;
		observer.setName(name);
		this.modelName = model;
		this.modelScale = scale;
		this.race = race;
		// RaceEnum.valueOf throws IllegalArgumentException when the name is not an exact constant
		// name, as does the faction lookup below; ids are enum ordinals, so reordering the enums
		// changes them.
		this.setRaceId(RaceEnum.valueOf(race.getName()).ordinal());
		this.template = template;
		this.setTemplateId(template.getTemplateEnum().ordinal());
		this.faction = faction;
		this.setFactionId(FactionEnum.valueOf(faction.getName()).ordinal());

		taskList = new ConcurrentLinkedQueue<>();

		human = isHuman;
		audioStep = new AudioNode();

		// With no application or sound manager the race keeps no aggro or wipe sound; sounds are
		// keyed by template name plus a suffix.
		if (Storage.app != null && Storage.getSoundsManager() != null) {
			this.race.setAudioAggro(Storage.getSoundsManager().getClonedRegSound(template.getName() + "_aggro"));
			this.race.setAudioWipe(Storage.getSoundsManager().getClonedRegSound(template.getName() + "_wipe"));
		}

		spawnLoc = new Vector3f();
		this.interaction = interaction;
		tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);

	}
	
	public Npc(NpcEnum data) {
		// Underscores in the constant name become spaces, so Member_of_The_Council is named Member
		// of The Council.
		this(data.name().replaceAll("_", " "), data.getModel(), new Race(data.getRace().name()), new Template(data.getTemplate().name()), new Faction(data.getFaction().name()), data.isHuman(), data.getScale(), data.getIntertaction());
		if (data.getFaction().equals(FactionEnum.Merals)) {
			this.realmEnum = RealmEnum.ALL;
		} else {
			this.realmEnum = RealmEnum.MOB;
		}
		
        // Merchant stock is generated for the local player only on the client; any exception is
        // logged and construction carries on.
        if (GameManager.isClient && data.getTypeEnum().equals(NpcEnum.NpcTypeEnum.Merchant)) {
            try {
                ((MerchantStore) data.getIntertaction()).generate(Storage.getPlayer());
            } catch (Exception ex) {
                Logger.getLogger(Npc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        // npcEnum must be set before updateStats, which reads its type hp bonus for non-human
        // characters.
        npcEnum = data;
        defaultRunSpeed = npcEnum.getRunSpeedCoef();
        setRunSpeed(defaultRunSpeed); 
        updateStats();
        
        /* Set as champion */
        if (!GameManager.isClient && npcEnum.isChampion() && !npcEnum.equals(NpcEnum.Member_of_The_Council) && FastMath.nextRandomFloat() < 1.00f) {
        	aura = new Aura(this, SkillEnum.getRandomAura());
        }
        
        tl("copy constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
	}
	
	public Npc(CreatePlayerCharacterRequest request) {
		this(request.getName(),
			 request.getModelName(),
			 new Race(RaceEnum.valueOf(request.getRace())),
			 new Template(TemplateEnum.valueOf(request.getTemplate())),
			 new Faction(FactionEnum.valueOf(request.getFaction())), 
			 true, 1, null);
		setLvlAndUpdate(request.getLvl());
		setXp(request.getXp());
		instanceId = request.getId();
		this.realmEnum = RealmEnum.PLAYER;
		// The template name must also be an NpcEnum constant or valueOf throws; its scale replaces
		// the 1 passed above.
		npcEnum = NpcEnum.valueOf(template.getName());
		modelScale = npcEnum.getScale();
        defaultRunSpeed = npcEnum.getRunSpeedCoef();
        setRunSpeed(defaultRunSpeed);
		tl("request constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
	}

	@Override
	public String toString() {
		return super.toString() + ", interaction=" + interaction;
	}
	
	/**
	 * Quest Attack at this lvl
	 */
	@Override
	public float getQA(float difficultyCoef, float min, boolean onSpawn) {
		// The cast binds to min before multiplying, so min is truncated first: min 3.7 gives 3 *
		// 12 = 36 plus the tier constant. The difficulty and spawn arguments do not change the
		// result.
		return (int) min * 12 + (int) GameManager.getInstanceQAQDefConst(GameManager.getTierFromY(this));	
	}

	/**
	 * Quest Defense at this lvl
	 */
	@Override
	public float getQDef(int diffcoef, float min, boolean onSpawn) {
		return (int) min * 12 + (int) GameManager.getInstanceQAQDefConst(GameManager.getTierFromY(this));	
	}

	@Override
	protected CapsuleCollisionShape buildPhysicCapsule() {
		// The world bound must be a BoundingBox or the cast throws. Radius is a quarter of the
		// summed x and z half-extents times the capsule coefficient: extents 2 and 2 with
		// coefficient 1 give radius 1 and height equal to the y extent; crawlers scale the radius
		// by 0.8, giving 0.8.
		BoundingBox box = (BoundingBox) getMeshModel().getWorldBound();
		if (npcEnum.isCrawler())
			return new CapsuleCollisionShape(((box.getXExtent() + box.getZExtent()) / 4f * npcEnum.getCapsuleHeightCoef() * 0.8f), box.getYExtent() * npcEnum.getCapsuleHeightCoef() * 1.0f);
		else
			return new CapsuleCollisionShape(((box.getXExtent() + box.getZExtent()) / 4f * npcEnum.getCapsuleHeightCoef()), box.getYExtent() * npcEnum.getCapsuleHeightCoef());
	}
	
	@Override
	public final void updateStats(){
		// The base update runs first, so the hp and mp written below are the last values set.
		super.updateStats();
		float raceCoef = RaceEnum.valueOf(race.getName()).getVitalCoef();
		float templateCoef = TemplateEnum.valueOf(template.getName()).getHpBonus();
		if (!isHuman()) {
			// Non-human hp includes the type bonus: bonus 2, race coefficient 1.2 and template
			// coefficient 1 give 240; humans skip that bonus. Mp is 100 either way, and both are
			// refilled to max.
			setMaxHp(100 * npcEnum.getTypeEnum().getHpBonus() * raceCoef * templateCoef);
			setMaxMp(100);
		} else {
			setMaxHp(100 * raceCoef * templateCoef);
			setMaxMp(100);
		}	
		setHp(getMaxHp());
		setMp(getMaxMp());
	}

	@Override
	public void interactWith(GameCharacter gc) {
		super.interactWith(gc);
		// Only non-human characters notify observers, with both the interact and rescue quest
		// events, each carrying values 0 and 1.
		if (!isHuman()){
			notifyEventObserver(new CustomStateEvent<>(QuestEventEnum.interact.name(), this, 0, 1, null, null));
			notifyEventObserver(new CustomStateEvent<>(QuestEventEnum.rescue.name(), this, 0, 1, null, null));
		}

	}

	@Override
	public synchronized void setAggro() {
		super.setAggro();

	}

	@Override
	public int getGivenXp(int vSelf) {
		float xp = 1;
		// Shadow and Ethereal_Shadow give 1 xp; others give (4 + 2 * vSelf) times the power
		// coefficient, truncated: vSelf 3 and coefficient 1.5 give 15.
		if (getNpcEnum().equals(NpcEnum.Shadow) || getNpcEnum().equals(NpcEnum.Ethereal_Shadow))
			xp = 1;
		else
			xp = (4 + vSelf * 2) * npcEnum.getPowerCoef();
		return (int) xp;
	}

	public void setChampionAura(AbstractAura auraEnum) {
		this.aura = auraEnum;
	}

	public AbstractAura getChampionAura() {
		return aura;
	}
	
	public boolean hasAura() {
		return this.aura != null;
	}

	public QuestItemEnum getQuestItemEnum() {
		return questItemEnum;
	}

	public void setQuestItemEnum(QuestItemEnum questItemEnum) {
		this.questItemEnum = questItemEnum;
	}

	public QuestEventEnum getQuestEventEnum() {
		return questEventEnum;
	}

	public void setQuestEventEnum(QuestEventEnum questEventEnum) {
		this.questEventEnum = questEventEnum;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

}
