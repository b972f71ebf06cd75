/*
 * Runs a town-defense game mode in which the server sends waves of Chaos mobs at the town and the
 * players spend a shared Merals resource pool on guards and guard upgrades. On the client, key
 * bindings and console commands become messages to the server, and DefenseInfoRequest packets
 * update the HUD and the battle report. manageModEvent drives the waves on each call while the mod
 * is running: it counts nextRushTime up to timeBetweenRush, spawns a wave, resets the counter and
 * adds income. manageModCoolDownTimeEnded and manageModRunTimeEnded switch between the running and
 * cool-down phases and raise the mob level. customizeTown must fill mobSpawnLocList and
 * guardSpawnLoc before waves spawn or guards are bought, and the observer update reacts to deaths
 * and boss events of Merals npcs.
 */
package Mod;

import AI.AbstractAiControl;

import Controls.FireControl;
import Controls.MonsterMakerObject;

import CustomListener.CustomStateEvent;

import Entity.GameCharacter;
import Entity.Npc;
import Entity.Player;

import Enum.AmbientEnum;
import Enum.EffectDefinitionEnum;
import Enum.FactionEnum;
import Enum.GeneralRessourceEnum;
import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.RaceEnum;
import Enum.RankEnum;
import Enum.TemplateEnum;
import Enum.UniqueItemEnum;

import GUI.NiftyBattleReport;
import GUI.NiftyModule;

import Item.AbstractItem;
import Item.Medal;
import Item.ModifierItem;
import Item.Rune;

import Logger.LoggerManager;

import Main.Storage;

import Manager.AbstractItemManager;
import Manager.Console;
import Manager.ConsoleCommand;
import Manager.GameManager;

import Map.GameMap;
import Map.LocationNode;
import Map.SpotNode;

import Requests.DefenseInfoRequest;
import Requests.MessageRequest;
import Requests.QuitRequest;
import Requests.Request;
import Requests.RewardRequest;
import Requests.SoundEventRequest;
import Requests.StateUpdateRequest;

import ScreenController.CharacterScreenController;
import ScreenController.HudScreenController;

import Server.ServerMain;

import Tools.Tools_2;

import Trigger.PowerUp;

import com.jme3.app.SimpleApplication;
import com.jme3.font.BitmapText;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.network.HostedConnection;
import com.jme3.post.FilterPostProcessor;
import com.jme3.post.filters.TranslucentBucketFilter;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.JmeContext;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Town defense mod: the players hold the Merals sections against rushes of<br>
 * Chaos mobs and earn Merals resources to buy and upgrade guards.
 */
public class DefenseMod extends AbstractMod implements Observer {

    /**
     * Optional text overlay; it is attached, detached and written to only after a null check.
     */
    protected BitmapText info;
    
    /**
     * Sent to every client each time the cool-down ends and a new run phase begins.
     */
    protected SoundEventRequest rushSound = new SoundEventRequest(0, "Shadow_pop");
    /**
     * One request object reused for every player; sendNowDefenseInfoRequest refills the per-player
     * fields before each send, which is why that method is synchronized.
     */
    protected DefenseInfoRequest defenseRequest = new DefenseInfoRequest();
    /**
     * Client side: the rush number in the first DefenseInfoRequest received, with -1 meaning none
     * yet; the battle report is given the difference from it.
     */
    protected int startRushNumber = -1;
    /**
     * Rushes spawned since the last reset; after 15 of them waves spawn at random keys, and each
     * run end rewards 5 XP per rush counted here.
     */
    protected int totalRush = 0;
    /**
     * Rushes spawned in the current run phase, from 0 to 3; the third one spawns a named mob
     * instead of champions and minions.
     */
    protected int count = 0;
    /**
     * Team-wide pool, raised by per-call income, kills, power-ups and the end-of-run bonus, and
     * spent by the server /mBuy and /mUpdate commands.
     */
    protected int meralsRessource;
    /**
     * Recomputed on every manageModEvent call from the number of living flags.
     */
    protected int meralsRessourcePerSeconds;
    /**
     * Tier passed to GameManager.getMaxLvl for every level this mod computes.
     */
    protected int usedTier = 3;
    /** Time between rushs */
    protected float timeBetweenRush = 20f;
    /**
     * Starts one above timeBetweenRush so that the first running call of manageModEvent spawns at
     * once: 21 is not below 20.
     */
    protected float nextRushTime = timeBetweenRush + 1;
    /** The delay before the reset */
    protected float resetCoolDown = 10f;
    /**
     * Set while resetMod runs so that a second call returns at once instead of rebuilding the
     * spots twice.
     */
    protected boolean resetSequence = false;
    /**
     * When true, a new wave may spawn while Chaos mobs from the last one are still alive.
     */
    protected boolean rushAnyway = true;
    /**
     * Shared across instances and reused: it is set to one guard or flag and sent before being set
     * to the next.
     */
    protected static StateUpdateRequest npcUpdateRequest = new StateUpdateRequest();
    /**
     * Reused for every removal broadcast; the leaver id is set just before each send.
     */
    protected QuitRequest removeRequest = new QuitRequest();
    /**
     * Living Flag mobs, replaced at the start of each manageModEvent; its size sets the income and
     * its first entry is the wave target.
     */
    protected Map<Integer, GameCharacter> aimList = new ConcurrentHashMap();
    /**
     * Set when the npc of the Merals Place section dies and cleared by resetMod; while it is true,
     * waves spawn at random keys.
     */
    protected boolean MeralsPlaceDown;
    /** Spawn locations of the rush mobs, by spawn name */
    protected HashMap<String, ArrayList<Vector3f>> mobSpawnLocList = new HashMap();
    /**
     * Income per living flag per manageModEvent call.
     */
    protected int ptsPerFlagCoef = 1;
    /**
     * Flat income added on every manageModEvent call on top of the flag income.
     */
    protected int ptsForIronSideAlive = 5;
    /**
     * Added to the pool at each run end, including the run end that resetMod triggers.
     */
    protected int cycleCompletedBonus = 100;
    /**
     * Added once for each player within 100 units when a champion dies, so two nearby players
     * bring in 40.
     */
    protected int ptsPerChamp = 20;
    /**
     * Added once for each player within 100 units when a named mob dies.
     */
    protected int ptsPerNamed = 100;
    /** The cost of a Guard Level Up per level */
    public static int guardUpdateCostPerLvl = 250;
    /** The maximum amount of guard per player */
    protected int maxGuard = 12;
    protected int maxMob = 19;
    /** The level malus for guard based on their max level */
    protected byte guardLvlMalus = 2;
    /**
     * Starts at 1 and rises by one per upgrade; the upgrade price is guardLvlBonus times
     * guardUpdateCostPerLvl (250, then 500, and so on), and the upgrade count shown to players is
     * guardLvlBonus - 1.
     */
    protected byte guardLvlBonus = 1;
    /**
     * Scratch counts of one player's living guards, mages and priests, in the same order as
     * MeralsGuardEnum.
     */
    private int[] tempMercoCountPerPlayer = new int[3];
    /**
     * Set once in the constructor to the tier's max level minus guardLvlMalus; the guard level in
     * use is this plus guardLvlBonus.
     */
    protected int baseGuardLvl = 0;
    /**
     * Raised by one at each cool-down end and reset to 0 by resetMod; it is added to baseMobLvl
     * for every wave mob.
     */
    protected int mobAdditionnalLvl = 0;
    protected byte mobLvlMalus = 4;
    /**
     * Minions spawned in each of the first two rushes of a run.
     */
    protected int minionPerRound = 5;
    /**
     * Champions spawned in each of the first two rushes of a run.
     */
    protected int champPerRound = 1;
    /**
     * Set once in the constructor to the tier's max level minus mobLvlMalus.
     */
    protected int baseMobLvl = 0;
    /** The location where the guard appears when created */
    protected final Vector3f guardSpawnLoc = new Vector3f(0, 0, 0);

    /**
     * Sections a flag can belong to; the ordinals are the slot indexes for section HP and aggro in
     * DefenseInfoRequest.
     */
    public enum AimOrderEnum {

        The_Market_Place,
        The_Merchants_Place,
        The_Well_Place,
        The_Crypt_Place,
        The_Merals_Place;
        
        /**
         * Turns a section label into a constant by replacing spaces with underscores, so "The Well
         * Place" gives The_Well_Place, ordinal 2; a label that matches no constant makes valueOf
         * throw IllegalArgumentException.
         */
        public static int getSectionId(String name) {
            return valueOf(name.replaceAll(" ", "_")).ordinal();
        }
    }

    /**
     * Guard types for sale; the ordinal is the index /mBuy expects, and this order must match the
     * switch in the server /mBuy and the counters in buildDefenseInfoRequest.
     */
    public enum MeralsGuardEnum {

        guard(300),
        mage(450),
        priest(600);
        int price;

        /**
         * @param price 
         */
        MeralsGuardEnum(int price) {
            this.price = price;
        }

        /**
         * @return The price of the enum
         */
        public int getPrice() {
            return price;
        }
    }

    /**
     * Default constructor
     *
     * @param app JMonkeyEngine app class
     */
    public DefenseMod(SimpleApplication app) {
        // The run phase lasts three times the wave interval, 60 seconds with the default 20, and
        // the cool-down lasts 30 seconds. Both base levels come from GAME_DIFFICULTY at
        // construction, and nothing in this class recomputes them.
        super(app);
        this.nbLevel = 0;
        autoTeam = true;
        townOnly = true;
        this.baseCycleTime = timeBetweenRush * 3;
        this.baseCoolDownTime = 30f;
        cycleTime = baseCycleTime;
        coolDownTime = baseCoolDownTime;
        aggroDropRange = 500f;

        modOnGoing = false;

        // With a max level of 30, mobs start at 26 and guards at 28.
        baseMobLvl = (int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY) - mobLvlMalus;

        baseGuardLvl = (int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY) - guardLvlMalus;

        tdLength = 208f;
        tdWidth = 208f;
        tdHeight = 400f;
    }    

    @Override
    public void manageModCoolDownTimeEnded(float tpf) {
        // The mob level rises by one at the start of every run phase.
        mobAdditionnalLvl++;
        setModOnGoing(true);
        getRequestManager().sendToAll(rushSound);
    }

    @Override
    public void manageModRunTimeEnded(float tpf) {
        // Clearing count lets the next run phase spawn its three rushes again.
        count = 0;
        setModOnGoing(false);
        // The XP reward grows with the total: after 4 rushes every client is sent 20.
        sendRewardRequest(5 * totalRush);
        meralsRessource += cycleCompletedBonus;
        getRequestManager().sendToAll(new MessageRequest(LoggerManager.LOG_COLOR.HUD_COLOR.ordinal(), "Next rush in " + coolDownTime + " seconds."));
    }

    @Override
    public void manageClientModEvent() {
    }   

    /**
     * Per-call driver of the waves and of the income. The flag list is refreshed on every call,
     * waves spawn only while the mod is running, and income is added on every call that gets past
     * the wave section without returning.
     */
    @Override
    public void manageModEvent() {
        try {
            // Wave mob level, for example 26 + 3 = 29 after three cool-downs.
            int mobLvl = baseMobLvl + mobAdditionnalLvl;

            GameCharacter gameCharacter;
            this.aimList.clear();
            this.aimList = this.getGameManager().getLivingMobList(NpcEnum.Flag);

            if (this.isModOnGoing()) {

                int size = this.getGameManager().getLivingMobList(FactionEnum.Chaos).size();

                // At most three rushes per run phase, and unless rushAnyway is set, only once
                // every living Chaos mob is gone.
                if (this.count < 3 && (size == 0 || rushAnyway == true)) {

                    // nextRushTime rises by one per call, so the gap between rushes is counted in
                    // calls to this method.
                    if (nextRushTime < timeBetweenRush) {
                        nextRushTime++;
                    } else {

                        // With no players connected the method returns here, before the income
                        // lines, and nextRushTime stays full, so the next call tries again.
                        if (this.getGameManager().getPlayerList().isEmpty()) {
                            return;
                        }

                        // Mobs are sent at one living flag taken from the map's iteration order,
                        // or at the captain once no flag is left.
                        if (aimList.isEmpty()) {
                            gameCharacter = this.getGameManager().getGameCharacter("Captain IronSide");
                        } else {
                            gameCharacter = this.aimList.values().iterator().next();
                        }

                        // With no target nothing spawns and count is unchanged, but nextRushTime
                        // is still reset below.
                        if (gameCharacter != null) {

                            this.totalRush++;

                            String spawnKey;

                            /* Rushes go to the Merals Gate until the Merals Place falls or 15 rushes have passed */
                            if (isMeralsPlaceDown() || totalRush > 15) {
                                spawnKey = getModRandomSpwanKey();
                            } else {
                                spawnKey = "Merals Gate";
                            }

                            this.getRequestManager().sendToAll(
                                    new MessageRequest(LoggerManager.LOG_COLOR.HUD_COLOR.ordinal(), "Incomming ! (" + spawnKey + ")"));
                            count++;

                            // The third rush of a run is a single named mob, three levels above
                            // the wave level.
                            if (count == 3) {
                                // FastMath.nextRandomInt includes both bounds, so with 4 spawn
                                // points the index is 0 to 3. The key must have a list in
                                // mobSpawnLocList; otherwise the exception ends the call in the
                                // catch block. The point is cloned so that the mob does not share
                                // the stored vector.
                                Vector3f vector3f = this.mobSpawnLocList.get(spawnKey).get(FastMath.nextRandomInt(0, this.mobSpawnLocList.get(spawnKey).size() - 1)).clone();
                                GameCharacter character = MonsterMakerObject.createAggressiveMob(
                                        true, true, NpcEnum.getRandomNamed(FastMath.nextRandomInt(1, 3)), mobLvl + 3, vector3f, gameCharacter, 0l, null);
                                this.getRequestManager().sendToAll(new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), character.getName() + " has been spoted !"));
                            } else {

                                // The first and second rushes each spawn champPerRound champions
                                // and minionPerRound minions, one random spawn point each.
                                for (int index = 0; index < champPerRound; index++) {
                                    Vector3f vector3f = this.mobSpawnLocList.get(spawnKey).get(FastMath.nextRandomInt(0, this.mobSpawnLocList.get(spawnKey).size() - 1)).clone();
                                    MonsterMakerObject.createAggressiveMob(
                                            true, true, NpcEnum.getRandomChampion(FastMath.nextRandomInt(1, 3)), mobLvl, vector3f, gameCharacter, 0l, null);
                                }

                                for (int index = 0; index < minionPerRound; index++) {
                                    Vector3f vector3f = this.mobSpawnLocList.get(spawnKey).get(FastMath.nextRandomInt(0, this.mobSpawnLocList.get(spawnKey).size() - 1)).clone();
                                    MonsterMakerObject.createAggressiveMob(
                                            true, false, NpcEnum.getRandomMinion(FastMath.nextRandomInt(1, 3)), mobLvl, vector3f, gameCharacter, 0l, null);
                                }
                            }
                        }

                        // The next rush comes after timeBetweenRush more calls, 20 by default.
                        this.nextRushTime = 0;
                    }
                }
            }

            // With 5 living flags and the defaults, income is 5 * 1 + 5 = 10 per call.
            this.meralsRessourcePerSeconds = this.aimList.size() * ptsPerFlagCoef + ptsForIronSideAlive;
            this.meralsRessource += meralsRessourcePerSeconds;
            // A null player sends the refreshed info to every player.
            sendNowDefenseInfoRequest(null);

        } catch (Exception e) {
            // Any exception is logged and swallowed so that the next call runs normally.
            LoggerManager.tle(e);
        }
    }

    @Override
    public void manageScoreUpdate(float tpf) {
        super.manageScoreUpdate(tpf);

        Map<Integer, GameCharacter> spwanMobListByEnum = this.getGameManager().getSpwanMobListByEnum(NpcEnum.Flag, true);
        
        GameCharacter gameCharacter = this.getGameManager().getGameCharacter("Captain IronSide");
        if (gameCharacter != null) {
            // While the captain is dead, no alert is sent for any flag.
            if (!gameCharacter.isAlive()) {
                return;
            }
            // The captain is put in the same map as the flags so that the loop below checks all of
            // them.
            spwanMobListByEnum.put(gameCharacter.getId(), gameCharacter);
            
            for (GameCharacter newGameCharacter : spwanMobListByEnum.values()) {
                // Only characters that are alive and in combat produce an alert.
                if (!newGameCharacter.isAggro() || !newGameCharacter.isAlive()) {
                    continue;
                }
                
                String name;
                // A flag is named after its section label from the model's user data; the captain
                // uses his own name.
                if (newGameCharacter.getNpcEnum().equals(NpcEnum.Flag)) {
                    name = (String) newGameCharacter.getModel().getUserData("Section");
                } else {
                    name = newGameCharacter.getName();
                }

                String text;

                // Thresholds apply in order: 20% HP gives "close to fall", 40% gives "in danger",
                // 70% gives "under attack", and 85% or more gives no message.
                if (newGameCharacter.getPercentHp() < 0.25f) {
                    text = name + " is close to fall !";
                } else if (newGameCharacter.getPercentHp() < 0.5f) {
                    text = name + " is in danger !";
                } else if (newGameCharacter.getPercentHp() < 0.85f) {
                    text = name + " is under attack !";
                } else {
                    text = "";
                }
                
                if (!text.equalsIgnoreCase("")) {
                    this.getRequestManager().sendToAll(new MessageRequest(LoggerManager.LOG_COLOR.HUD_COLOR.ordinal(), text));
                }
            }
        }
    }
    
    @Override
    public void manageRealTimeEvent(float tpf) {
    }

    @Override
    public void initialise() {

        // Server only: update() receives the events of the three guard types, the captain and the
        // flags.
        if (!GameManager.isClient) {
            NpcEnum.Guard_of_Fort_Merals.getObservable().addObserver(this);
            NpcEnum.Mage_of_Fort_Merals.getObservable().addObserver(this);
            NpcEnum.Priest_of_Fort_Merals.getObservable().addObserver(this);
            NpcEnum.Captain_Ironside.getObservable().addObserver(this);
            NpcEnum.Flag.getObservable().addObserver(this);
        }
    }

    @Override
    public void initialiseScreenCharacterScene(CharacterScreenController screenController) {
        // The scene is built only once, while screenController.scene is still null.
        if (screenController.scene == null) {
            screenController.torchControl = new FireControl(screenController.fakeTorch, 3, screenController.torchColor, 8f);
            screenController.torchControl.setFlick(true);
            screenController.torchNode.addControl(screenController.torchControl);
            screenController.torchNode.setLocalTranslation(0, 5, 7f);
            screenController.getGuiSceneNode().attachChild(screenController.torchNode);
            screenController.getGuiSceneNode().addLight(screenController.fakeTorch);
            screenController.scene = (Node) app.getAssetManager().loadModel("Scenes/Town.j3o");
            // Each call removes the first remaining child named PortalFX, so these three calls
            // detach three of them.
            screenController.scene.getChild("PortalFX").removeFromParent();
            screenController.scene.getChild("PortalFX").removeFromParent();
            screenController.scene.getChild("PortalFX").removeFromParent();

            String[] nodeNames = {"TownWrap", "TownDood", "TownWall", "TownPave", "TownDecal", "TownItems", "TownRoche"};
            // The material suffix follows the low-quality setting, for example
            // Materials/Town/TownWall_low.j3m.
            String matSuffix = getGameManager().isUseLowQuality() == true ? "_low.j3m" : ".j3m";

            for (String nodeName : nodeNames) {
                // Nodes missing from the scene are skipped instead of getting a material.
                if (screenController.scene.getChild(nodeName) != null) {
                    String matFilePath = "Materials/Town/" + nodeName + matSuffix;
                    getWorldManager().loadMaterial(screenController.scene.getChild(nodeName), matFilePath);
                }
            }

            screenController.scene.setLocalTranslation(22f, -4, 62);
            screenController.scene.rotate(0, 0.1f, 0);
            // A filter processor for the translucent bucket is added to the main viewport along
            // with the scene.
            TranslucentBucketFilter translucentFilter = new TranslucentBucketFilter();
            FilterPostProcessor postProcessor = new FilterPostProcessor(app.getAssetManager());
            postProcessor.addFilter(translucentFilter);
            app.getViewPort().addProcessor(postProcessor);
        }
    }

    /**
     * Resets waves, levels, resources and every spot to their starting state. The resetSequence
     * flag and synchronized keep two resets from running at once.
     */
    public synchronized void resetMod() {
        if (this.resetSequence) {
            return;
        }

        this.resetSequence = true;
        // The reset also unpauses a game paused by the boss's death.
        setPaused(false);
        this.mobAdditionnalLvl = 0;
        this.count = 0;
        this.totalRush = 0;
        this.meralsRessource = 0;
        this.guardLvlBonus = 1;
        
        setModOnGoing(false);

        // Every spot on every map is emptied and then refilled with fresh mobs.
        Iterator<GameMap> gameMapListIterator = this.getGameManager().gameMapList.values().iterator();
        while (gameMapListIterator.hasNext()) {
            GameMap gameMap = gameMapListIterator.next();
            Iterator<LocationNode> iterator2 = gameMap.getMng().getLocationNodeList().values().iterator();
            while (iterator2.hasNext()) {
                // Every location node is cast to SpotNode.
                SpotNode spot = (SpotNode) iterator2.next();
                spot.dettachAll();
                // Spots whose object name is not an NpcEnum constant are left empty.
                NpcEnum ne;
                try {
                    ne = NpcEnum.valueOf(spot.getObjectName());
                } catch (IllegalArgumentException e) {
                    tl("resetMod() : " + spot.getObjectName() + " ignored", Level.FINEST);
                    continue;
                }

                // Chaos spots stay empty, since Chaos mobs come only from the waves.
                if (ne.getFaction().equals(FactionEnum.Chaos)) {
                    tl("fillSpot() : Chaos spot ignored due to pvp game", Level.FINEST);
                    continue;
                }

                // A guard spot is filled up to its capacity with random guard types at the base
                // guard level.
                if (ne.isGuard()) {
                    for (int i = 0; i < spot.getMaxElem(); i++) {
                        spot.attach(MonsterMakerObject.createPassiveMob(
                                true, false, NpcEnum.getRandomGuard(), baseGuardLvl, spot.getRandomLoc(), spot.getComments()));
                    }
                } else if (ne.equals(NpcEnum.Captain_Ironside)) {
                    spot.attach(MonsterMakerObject.createPassiveMob(
                            true, false, ne, (int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY) + 3, spot.getLoc(), spot.getComments()));
                } else if (ne.equals(NpcEnum.Flag)) {
                    spot.attach(MonsterMakerObject.createPassiveMob(
                            true, false, ne, (int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY) + 3, spot.getLoc(), spot.getComments()));
                } else {
                    spot.attach(MonsterMakerObject.createPassiveMob(
                            true, false, ne, (int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY), spot.getLoc(), spot.getComments()));
                }

            }
        }
        // The timers are restored, and nextRushTime above the interval makes the first running
        // call spawn at once.
        this.totalRush = 0;
        this.cycleTime = baseCycleTime;
        this.nextRushTime = timeBetweenRush + 1;
        this.coolDownTime = baseCoolDownTime;
        // This run end sends a 0 XP reward and the cool-down message, and adds
        // cycleCompletedBonus, so the pool starts at 100 rather than 0.
        this.manageModRunTimeEnded(0);
        this.resetSequence = false;
        // Cleared last, so waves go back to the Merals Gate until the Merals Place falls again.
        setMeralsPlaceDown(false);
    }

    @Override
    public void buildConsoleModServerCommand(Console console) {

         /* ---------- */
        /* /resetMod  */
        /* ---------- */
        console.registerCommand(new ConsoleCommand("/resetMod") {

            @Override
            public void process() {
                resetMod();
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });
       
        /* ------------ */
        /* /release mX  */
        /* ------------ */
        console.registerCommand(new ConsoleCommand("/release", String.class) {

            @Override
            public void process() {

                // Acts on the character whose connection sent the command.
                GameCharacter gameCharacter = getGameManager().getGameCharacter(getUserId());

                if (gameCharacter != null) {
                    // Only a dead character is reset: its state goes to every other connection,
                    // and the sender gets the command echoed with its argument.
                    if (!gameCharacter.isAlive()) {

                        StateUpdateRequest request = new StateUpdateRequest(gameCharacter);
                        request.setEffectId((byte) (EffectDefinitionEnum.RESET.ordinal()));
                        request.applyData(gameCharacter);

                        getRequestManager().sendToOne(getUserId(), new MessageRequest("/release " + (String) getArg(0)));
                        getRequestManager().sendToAllButOne(getRequestManager().getMyServer().getConnection(getUserId()), request);
                    } else {
                        getRequestManager().sendToOne(getUserId(), new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "You are not dead !"));
                    }
                }
            }

            @Override
            public boolean parseLine(String line) {
                // Takes everything after the first space as the single argument; if there is no
                // space, indexOf gives -1 and the whole line is the argument.
                if (!"".equalsIgnoreCase(line.substring(line.indexOf(" ") + 1))) {
                    getArgs().add(line.substring(line.indexOf(" ") + 1));
                    return true;
                } else {
                    return false;
                }
            }
        });
        
         /* ---------- */
        /*  /mBuy mX  */
        /* ---------- */
        console.registerCommand(new ConsoleCommand("/mBuy", String.class, String.class) {

            @Override
            public synchronized void process() {

                // A non-numeric index makes parseInt throw; an index outside 0 to 2 makes the
                // command do nothing.
                int arg = Integer.parseInt((String) getArg(0));
                Player getUser = (Player) getGameManager().getGameCharacter(getUserId());
                if (arg < 0 || arg >= MeralsGuardEnum.values().length) {
                    return;
                }
                int price = MeralsGuardEnum.values()[arg].getPrice();

                // With 200 in the pool, buying a mage at 450 reports a shortfall of 250.
                if (meralsRessource < price) {
                    sendCommandNotify(getUser.getId(), LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "You need more Ressources to do this ! ("
                            + (price - meralsRessource) + ")");
                    return;
                }

                int targetId = Integer.parseInt((String) getArg(1));
                GameCharacter target = getGameManager().getGameCharacter(targetId);

                // The buyer's guard list includes guards that have died and are not yet removed by
                // update().
                if (getUser.getGuardList().size() < maxGuard) {

                    Npc gameCharacter;

                    NpcEnum npcEnum;
                    switch (arg) {
                        case 0:
                            npcEnum = NpcEnum.Guard_of_Fort_Merals;
                            break;
                        case 1:
                            npcEnum = NpcEnum.Mage_of_Fort_Merals;
                            break;
                        case 2:
                            npcEnum = NpcEnum.Priest_of_Fort_Merals;
                            break;
                        default:
                            return;
                    }

                    // The level is max level - guardLvlMalus + guardLvlBonus, the same as
                    // baseGuardLvl + guardLvlBonus: 29 for max level 30 and no upgrades.
                    gameCharacter = MonsterMakerObject.createPassiveMob(
                            true, false, npcEnum, (int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY) - guardLvlMalus + guardLvlBonus, guardSpawnLoc.clone(), null);
                    /* Order */
                    getUser.getGuardList().put(gameCharacter.getId(), gameCharacter);
                    // The price is taken only after the guard exists and is in the buyer's list.
                    meralsRessource -= price;

                    // The master leader is what update() uses to free the buyer's slot when this
                    // guard dies.
                    gameCharacter.getAiControl().setMasterLeader(getUser);
                    // A friendly target is guarded, a hostile target is attacked with maximum
                    // aggro, and no target (id -1 from the client) makes the guard follow the
                    // buyer passively.
                    if (target != null) {
                        if (!GameManager.mod.isEnnemy(getUser, target)) {
                            gameCharacter.getAiControl().setLeader(target);
                            gameCharacter.getAiControl().setPassiveMode(false);
                            gameCharacter.getAiControl().setChangeLeaderOrderUp(true);
                            sendCommandNotify(getUser.getId(), LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), gameCharacter.getName() + " is now protecting " + target.getName() + ".");
                        } else {
                            gameCharacter.getAiControl().setPassiveMode(false);
                            gameCharacter.getAiControl().setChangeLeaderOrderUp(true);
                            gameCharacter.getAggroManager().reset();
                            gameCharacter.getAggroManager().updateAggro(target.getId(), Float.MAX_VALUE);
                            gameCharacter.setTarget(target);
                            sendCommandNotify(getUser.getId(), LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), gameCharacter.getName() + " attacks " + target.getName() + " !");
                        }
                    } else {
                        gameCharacter.getAiControl().setLeader(getUser);
                        gameCharacter.getAiControl().setPassiveMode(true);
                        gameCharacter.getAiControl().setChangeLeaderOrderUp(true);
                        sendCommandNotify(getUser.getId(), LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), gameCharacter.getName() + " is under your command.");
                    }

                    // Remaining slots, for example 12 - 5 = 7.
                    sendCommandNotify(getUser.getId(), LoggerManager.LOG_COLOR.HUD_COLOR.ordinal(), (maxGuard - getUser.getGuardList().size()) + " Guards left !");

                    /* Tells the client to mark the new guard with the leader FX */
                    sendCommandNotify(getUser.getId(), LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), "/ud " + gameCharacter.getId());

                    // Every player's HUD gets the new pool and guard counts.
                    sendNowDefenseInfoRequest(null);
                } else {
                    sendCommandNotify(getUser.getId(), LoggerManager.LOG_COLOR.HUD_COLOR.ordinal(), "You reach the maximum of Guard (" + maxGuard + ") !");
                }
            }

            @Override
            public synchronized boolean parseLine(String line) {
                // Needs two space-separated tokens after the command: the guard index and the
                // target id.
                String substring = line.substring(line.indexOf(" ") + 1);
                String[] parts = substring.split(" ");
                if (!"".equalsIgnoreCase(substring) && parts.length > 1) {
                    getArgs().add(parts[0]);
                    getArgs().add(parts[1]);
                    return true;
                } else {
                    return false;
                }
            }
        });
        
        /* ---------------- */
        /*  /mUpdate mX  */
        /* ---------------- */
        console.registerCommand(new ConsoleCommand("/mUpdate", String.class) {

            @Override
            public synchronized void process() {

                Player getUser = (Player) getGameManager().getGameCharacter(getUserId());

                // Priced before the increment: the first upgrade costs 1 * 250 and the second 2 *
                // 250.
                int price = guardLvlBonus * guardUpdateCostPerLvl;

                if (meralsRessource < price) {
                    sendCommandNotify(getUser.getId(), LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "You need more Ressources to do this ! ("
                            + (price - meralsRessource) + ")");
                    return;
                }

                guardLvlBonus++;
                
                /* Must recalculate the lvl here due to new guard lvl bonus. */
                int level = baseGuardLvl + guardLvlBonus;

                // Every guard in GUARD_LIST is raised, whoever bought it.
                Map<Integer, GameCharacter> mobListByEnum = getGameManager().getMobListByEnum(NpcEnum.GUARD_LIST, true);
                for (GameCharacter gameCharacter : mobListByEnum.values()) {
                    gameCharacter.setLvlAndUpdate(level);
                    npcUpdateRequest.set(gameCharacter);
                    getRequestManager().sendToAll(npcUpdateRequest);
                }

                Map<Integer, GameCharacter> mobList = getGameManager().getMobList(NpcEnum.Flag, true);
                for (GameCharacter gameCharacter : mobList.values()) {
                    // Flags sit at max level + 2 + guardLvlBonus, for example 33 for max level 30
                    // after the first upgrade.
                    gameCharacter.setLvlAndUpdate((int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY) + 2 + guardLvlBonus);
                    npcUpdateRequest.set(gameCharacter);
                    getRequestManager().sendToAll(npcUpdateRequest);
                }

                // The price is taken after all guards and flags have been raised and broadcast.
                meralsRessource -= price;
                sendNowDefenseInfoRequest(null);
            }

            @Override
            public synchronized boolean parseLine(String line) {
                if (!"".equalsIgnoreCase(line.substring(line.indexOf(" ") + 1))) {
                    getArgs().add(line.substring(line.indexOf(" ") + 1));
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    @Override
    public void buildConsoleModClientCommand(Console console) {

        /* -------- */
        /* /ud &Id */
        /* -------- */
        console.registerCommand(new ConsoleCommand("/ud", Integer.class) {

            @Override
            public void process() {

                // Attaches a newly loaded leader effect model to the given character, if it exists
                // on this client.
                GameCharacter gameCharacter = getGameManager().getGameCharacter(getArgAsInteger(0));

                if (gameCharacter != null) {
                    Spatial spatial = app.getAssetManager().loadModel("Models/FX/GuardLeader_FX.j3o");
                    gameCharacter.getModel().attachChild(spatial);
                }
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });
       
        /* ----------- */
        /*   /endMod   */
        /* ----------- */
        console.registerCommand(new ConsoleCommand("/endMod") {

            @Override
            public void process() {
                // Shows the score tab, grants the end reward and restores the local player to full
                // HP.
                getNiftyManager().hudScreenController.scoreTab();
                processModEndReward();
                getGameManager().getPlayer().setHp(getGameManager().getPlayer().getMaxHp());
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });
        
        /* ----------------- */
        /*     /mProtect     */
        /* ----------------- */
        console.registerCommand(new ConsoleCommand("/mProtect", String.class) {

            @Override
            public void process() {

                // The argument is not used: the id sent is that of the current target, and only
                // for a target that is not an enemy.
                GameCharacter gameCharacter = getGameManager().getPlayer().getTarget();

                if (gameCharacter != null && !isEnnemy(getGameManager().getPlayer(), gameCharacter)) {
                    int id = gameCharacter.getId();
                    getClientSideGameManager().sendRequest(new MessageRequest("/mProtect " + id));
                } else {
                    return;
                }
            }

            @Override
            public boolean parseLine(String line) {
                if (!"".equalsIgnoreCase(line.substring(line.indexOf(" ") + 1))) {
                    getArgs().add(line.substring(line.indexOf(" ") + 1));
                    return true;
                } else {
                    return false;
                }
            }
        });

        /* ----------------- */
        /*    /mAttack mX    */
        /* ----------------- */
        console.registerCommand(new ConsoleCommand("/mAttack", String.class) {

            @Override
            public void process() {

                // Forwarded only when the current target is an enemy.
                GameCharacter gameCharacter = getGameManager().getPlayer().getTarget();

                if (gameCharacter != null && isEnnemy(getGameManager().getPlayer(), gameCharacter)) {
                    int id = gameCharacter.getId();
                    getClientSideGameManager().sendRequest(new MessageRequest("/mAttack " + id));
                } else {
                    return;
                }
            }

            @Override
            public boolean parseLine(String line) {
                if (!"".equalsIgnoreCase(line.substring(line.indexOf(" ") + 1))) {
                    getArgs().add(line.substring(line.indexOf(" ") + 1));
                    return true;
                } else {
                    return false;
                }
            }
        });

        /* ----------------- */
        /*     /mStay        */
        /* ----------------- */
        console.registerCommand(new ConsoleCommand("/mStay") {

            @Override
            public void process() {

                GameCharacter gameCharacter = getGameManager().getPlayer().getTarget();
                // Builds "x f#y f#z f" from the collision sphere's position, with y raised by 2
                // and two decimals; commas become dots so that a locale with a decimal comma gives
                // the same text.
                String string = Tools_2.fCut(getClientSideGameManager().getCollisionHelper().getSphereLoc().x, 2).replace(",", ".") + "f#"
                        + Tools_2.fCut(getClientSideGameManager().getCollisionHelper().getSphereLoc().y + 2, 2).replace(",", ".") + "f#"
                        + Tools_2.fCut(getClientSideGameManager().getCollisionHelper().getSphereLoc().z, 2).replace(",", ".") + "f";
                // The target id comes first, or -1 when nothing is targeted.
                if (gameCharacter != null) {
                    int id = gameCharacter.getId();
                    getClientSideGameManager().sendRequest(new MessageRequest("/mStay " + id + " " + string));
                } else {
                    getClientSideGameManager().sendRequest(new MessageRequest("/mStay -1 " + string));
                }
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        /* ----------------- */
        /*     /mFollow      */
        /* ----------------- */
        console.registerCommand(new ConsoleCommand("/mFollow", String.class) {

            @Override
            public void process() {

                // Sends the target id, or -1 when nothing is targeted.
                GameCharacter gameCharacter = getGameManager().getPlayer().getTarget();
                if (gameCharacter != null) {
                    int id = gameCharacter.getId();
                    getClientSideGameManager().sendRequest(new MessageRequest("/mFollow " + id));
                } else {
                    getClientSideGameManager().sendRequest(new MessageRequest("/mFollow -1"));
                }
            }

            @Override
            public boolean parseLine(String line) {
                if (!"".equalsIgnoreCase(line.substring(line.indexOf(" ") + 1))) {
                    getArgs().add(line.substring(line.indexOf(" ") + 1));
                    return true;
                } else {
                    return false;
                }
            }
        });

        /* ---------------- */
        /*      /mBuy mX    */
        /* ---------------- */
        console.registerCommand(new ConsoleCommand("/mBuy", String.class) {

            @Override
            public void process() {

                // The server /mBuy expects the guard index followed by a target id, with -1
                // meaning no target.
                int ArrayPos = Integer.parseInt((String) getArg(0));
                int targetId = Storage.getPlayer().getTarget() == null ? -1 : Storage.getPlayer().getTarget().getId();
                
                /* Buy */
                getClientSideGameManager().sendRequest(new MessageRequest("/mBuy " + ArrayPos + " " + targetId));
            }

            @Override
            public boolean parseLine(String line) {
                if (!"".equalsIgnoreCase(line.substring(line.indexOf(" ") + 1))) {
                    getArgs().add(line.substring(line.indexOf(" ") + 1));
                    return true;
                } else {
                    return false;
                }
            }
        });

        /* ---------------- */
        /*    /mUpdate mX   */
        /* ---------------- */
        console.registerCommand(new ConsoleCommand("/mUpdate", String.class) {

            @Override
            public void process() {
                // The server /mUpdate requires a non-empty argument but does not read it, so a
                // fixed 0 is sent.
                getClientSideGameManager().sendRequest(new MessageRequest("/mUpdate 0"));
            }

            @Override
            public boolean parseLine(String line) {
                if (!"".equalsIgnoreCase(line.substring(line.indexOf(" ") + 1))) {
                    getArgs().add(line.substring(line.indexOf(" ") + 1));
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void manageModCustomBinding(String bindingKey, boolean isPressed) {
        // Commands react only on key press, and only while the player is alive.
        if (getGameManager().getPlayer().isAlive()) {
            if (bindingKey.equals("CMD_ATTACK") && isPressed) {
                getNiftyManager().hudScreenController.mercoAttackCommand(); 
            
            } else if (bindingKey.equals("CMD_PROTECT") && isPressed) {
                getNiftyManager().hudScreenController.mercoProtectCommand();
            
            } else if (bindingKey.equals("CMD_FOLLOW") && isPressed) {
                getNiftyManager().hudScreenController.mercoFollowCommand();
            
            } else if (bindingKey.equals("CMD_STAY") && isPressed) {
                getNiftyManager().hudScreenController.mercoStayCommand();
            }
        }
    }

    @Override
    public void prepareTeamManager() {
        GameManager.teamManager.loadTeam();
    }

    @Override
    public void initialisePlayerLvl(GameCharacter gameCharacter) {
        // Players start at the max level of the tier in use.
        gameCharacter.setLvlAndUpdate((int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY));
    }    

    @Override
    public void customizeTown(Node town) {

        // The first child of the town is taken as the node holding the spawn markers.
        Node gateNode = (Node) town.getChild(0);
        
        List<Spatial> childrenList = gateNode.getChildren();

        Iterator<Spatial> spatialIt = childrenList.iterator();

        ArrayList<Vector3f> arrayList;
        
        while (spatialIt.hasNext()) {
            Spatial spatial = spatialIt.next();
            // Markers whose name contains "spawnLoc" are grouped by their SpawnName user data;
            // markers with the same name share one list.
            if (spatial.getName().contains("spawnLoc")) {
                String userData = (String) spatial.getUserData("SpawnName");
                if (mobSpawnLocList.get(userData) != null) {
                    arrayList = mobSpawnLocList.get(userData);
                } else {
                    arrayList = new ArrayList();
                }
                // The world translation vector is stored as is; the wave code clones entries
                // before passing them on.
                Vector3f vector3f = spatial.getWorldTranslation();
                arrayList.add(vector3f);
                mobSpawnLocList.put(userData, arrayList);
            }
        }
        
        Spatial releaseLoc = town.getChild("releaseLoc");
        // The town must have a child named releaseLoc; its position is copied into guardSpawnLoc.
        guardSpawnLoc.set(releaseLoc.getWorldTranslation());
    }

    @Override
    public void entitySpotSeenUpdate() {
        // Sets the spawn value of every spot on every map to true.
        Iterator<GameMap> gameMapListIterator = this.getGameManager().gameMapList.values().iterator();
        while (gameMapListIterator.hasNext()) {
            GameMap gameMap = gameMapListIterator.next();
            Iterator<LocationNode> iterator2 = gameMap.getMng().getLocationNodeList().values().iterator();
            while (iterator2.hasNext()) {
                SpotNode spot = (SpotNode) iterator2.next();
                spot.setSpawnValueToAll(true);
            }
        }
    }

    @Override
    public void gameCharacterActionOnNullTarget(AbstractAiControl control) {
        if (GameManager.mod instanceof DefenseMod) {

            GameCharacter gameCharacter = control.getObject();

            try {
                if (FactionEnum.isAnEnnemy(gameCharacter)) {

                    Map<Integer, GameCharacter> mobListByEnum = Storage.getGameManager().getLivingMobList(NpcEnum.Flag);

                    GameCharacter captain;

                    // As in the wave code: the first living flag in map order, else the captain.
                    if (!mobListByEnum.isEmpty()) {
                        captain = mobListByEnum.values().iterator().next();
                    } else {
                        captain = GameManager.mod.getGameManager().getGameCharacter("Captain IronSide");
                    }

                    if (captain != null) {
                        // A dead captain is not set as a target, so the mob stays without one.
                        if (captain.isAlive()) {
                            gameCharacter.setTarget(captain);
                        }
                    } else {
                        return;
                    }
                } else {
                    control.getObject().setAggressive(false);
                    control.setDir(0f, 0f, 0f);
                    control.getObject().up = false;
                }
            } catch (Exception e) {
                LoggerManager.tle(e);
            }
        }
    }

    @Override
    public void loadEntity() {
        
        Iterator<GameMap> gameMapListIterator = this.getGameManager().gameMapList.values().iterator();        
        while (gameMapListIterator.hasNext()) {
            GameMap gameMap = gameMapListIterator.next();
            // Each map is initialised, and maps with a manager get their spots filled.
            gameMap.initialise(true);
            if (gameMap.getMng() != null) {
                fillSpot(gameMap);
                tl("loadEntity() : map " + gameMap + ", map.getWorldLocation() = " + gameMap.getWorldLocation(), Level.FINEST);
            }
        }

        if (GameManager.withOutMob) {
            tl("loadEntity() : GameManager is running without any mobs but Swarm !", Level.WARNING);
        }

        tl("loadEntity() : Done.", Level.FINE);
        tl("nbSpot = " + GameManager.nbSpot, Level.FINE);
        tl("nbMob = " + GameManager.nbMob, Level.FINE);
        tl("Created Npc : " + GameManager.nbMob, Level.FINE);
        
        // The node graph is built with true only when the server runs in a Display context.
        this.prepareMapNodeGraph(ServerMain.serverContext.equals(JmeContext.Type.Display) ? true : false);        
    }
    
    /**
     * Client side: grants the battle report's medal and victory points once per battle, then
     * clears the local rush and resource values.
     */
    public void processModEndReward() {
        Medal medal = NiftyModule.battleReport.getRewardMedal();
        // The isMedalRewarded flag keeps a second call from granting the medal again.
        if (medal != null && (!NiftyModule.battleReport.isMedalRewarded())) {
            // With a full inventory the medal is dropped in a loot bag at the player's position.
            if (!this.getGameManager().getPlayer().getItemManager().isFull()) {
                addLootProcess(medal);
            } else {
                tl("A Medal of Courage has been droped on the ground !", Level.INFO, LoggerManager.LOG_COLOR.HUD_COLOR.getColor());
                lootBagProcess(Storage.getPlayer().getLoc(), medal);
            }
            tl("You have been rewarded with a Medal of Courage !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());         
            int rewardedVictoryPoints = NiftyModule.battleReport.getRewardedVictoryPoints();
            if (rewardedVictoryPoints > 0) {
                this.getGameManager().getPlayer().getRessource().addRessource(GeneralRessourceEnum.VP, rewardedVictoryPoints);
                tl("You earned " + rewardedVictoryPoints + " Victory Point(s).", Level.INFO, LoggerManager.LOG_COLOR.PRIVATE_COLOR.getColor());
            }
            NiftyModule.battleReport.setMedalRewarded(true);
        }
        
        this.startRushNumber = -1;
        this.meralsRessource = 0;
    }

    @Override
    public void customizeGameMap(Node res, GameMap gameMap) {
    }    

    /**
     * Creates the mobs of the spot according to its object name.
     *
     * @param spot The spot to fill.
     * @param gameMap The GameMap the spot belongs to.
     */
    @Override
    public synchronized void fillSpot(SpotNode spot, GameMap gameMap) {

        // Any exception, including an object name that is not an NpcEnum constant, is logged and
        // the spot is left as it is.
        try {

            // A random spot gets 1 to 3 mobs, with both bounds included.
            if (spot.isRandom()) {
                spot.setMaxElem(FastMath.nextRandomInt(1, 3));
            }

            if (spot.getMaxElem() == 0) {
                tl("fillSpot() : " + spot.getId() + " from map " + spot.getGameMap() + " ignored", Level.FINEST);
                return;
            }

            // The map is set only for spots that will be filled.
            spot.setMap(gameMap);

            // Spots with these object names stay empty in this mod.
            if (spot.getObjectName().equalsIgnoreCase("Spider")) {
                return;
            }
            if (spot.getObjectName().equalsIgnoreCase("Giant_Spider")) {
                return;
            }
            if (spot.getObjectName().equalsIgnoreCase("BlackWidow")) {
                return;
            }
            if (spot.getObjectName().equalsIgnoreCase("Haniel")) {
                return;
            }
            if (spot.getObjectName().equalsIgnoreCase("Rafa")) {
                return;
            }
            if (spot.getObjectName().equalsIgnoreCase("Theric")) {
                return;
            }

            NpcEnum ne = NpcEnum.valueOf(spot.getObjectName());

            // Chaos spots stay empty, since Chaos mobs come only from the waves.
            if (ne.getFaction().equals(FactionEnum.Chaos)) {
                tl("fillSpot() : Chaos spot ignored due to pvp game", Level.FINEST);
                return;
            }

            // The guard, priest and mage spots are all filled with random guard types, up to
            // capacity, at the base guard level.
            if (ne.equals(NpcEnum.Guard_of_Fort_Merals)) {
                for (int i = 0; i < spot.getMaxElem(); i++) {
                    createMob(spot, new Npc(NpcEnum.getRandomGuard()), baseGuardLvl);
                }
            } else if (ne.equals(NpcEnum.Priest_of_Fort_Merals)) {
                for (int i = 0; i < spot.getMaxElem(); i++) {
                    createMob(spot, new Npc(NpcEnum.getRandomGuard()), baseGuardLvl);
                }
            } else if (ne.equals(NpcEnum.Mage_of_Fort_Merals)) {
                for (int i = 0; i < spot.getMaxElem(); i++) {
                    createMob(spot, new Npc(NpcEnum.getRandomGuard()), baseGuardLvl);
                }
            } else if (ne.equals(NpcEnum.Captain_Ironside)) {
                // The captain and the flags are three levels above the tier's max level; other
                // npcs are at the max level.
                createMob(spot, new Npc(ne), (int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY) + 3);
            } else if (ne.equals(NpcEnum.Flag)) {
                createMob(spot, new Npc(ne), (int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY) + 3);
            } else {
                createMob(spot, new Npc(ne), (int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY));
            }

            // A warning is logged when creation left the spot empty.
            if (spot.getNbElem() == 0) {
                tl("fillSpot() : " + spot.getLogName() + " is empty for " + ne.getTypeEnum(), Level.WARNING);
            }

            tl("fillSpot() : " + spot.getLogName() + " successfully filled. (" + spot.getNbElem() + ")", Level.FINER);
            tl("fillSpot() : " + spot, Level.FINEST);
        } catch (Exception e) {
            tl("fillSpot() : " + spot.getObjectName(), Level.WARNING);
            Tools_2.exceptionToLogger(e);
        }
    }    

    /**
     * Fills the shared request with the global timing, resource and level values, then with each
     * flag's section state, and sends it to one player or, when player is null, to every player.
     * The per-player fields are rewritten before each send.
     */
    public synchronized void sendNowDefenseInfoRequest(Player player) {
        this.defenseRequest.set((int) this.coolDownTime,
                (int) this.cycleTime,
                (int) this.nextRushTime,
                this.meralsRessource,
                this.meralsRessourcePerSeconds,
                this.baseMobLvl + this.mobAdditionnalLvl,
                this.totalRush,
                this.count,
                (int) this.resetCoolDown,
                this.baseGuardLvl + this.guardLvlBonus,
                this.maxGuard,
                this.guardLvlBonus - 1);


        // Flags are found through their section label; a label that is not an AimOrderEnum
        // constant throws.
        Map<Integer, GameCharacter> mobListByEnum = getGameManager().getSpwanMobListByEnum(NpcEnum.Flag, true);

        for (GameCharacter gameCharacter : mobListByEnum.values()) {
            int sectionId = AimOrderEnum.getSectionId((String) gameCharacter.getModel().getUserData("Section"));
            if (gameCharacter.isAlive()) {
                // HP is sent as a whole percent, so 0.42 becomes 42.
                this.defenseRequest.setAimHp(sectionId, (byte) (gameCharacter.getPercentHp() * 100f));
                this.defenseRequest.setAimAggro(sectionId, gameCharacter.isAggro());
            } else {
                // A dead flag shows 0 HP and is marked as under attack.
                this.defenseRequest.setAimHp(sectionId, (byte) 0);
                this.defenseRequest.setAimAggro(sectionId, true);
            }
        }

        if (player == null) {
            for (GameCharacter gameCharacter : getGameManager().getPlayerList().values()) {
                buildDefenseInfoRequest((Player) gameCharacter);
                getRequestManager().sendToOne(gameCharacter.getId(), defenseRequest);
            }
        } else {
            buildDefenseInfoRequest(player);
            getRequestManager().sendToOne(player.getId(), defenseRequest);
        }
    }
    
    /**
     * Fills the per-player guard fields of the shared request from that player's guard list.
     */
    public void buildDefenseInfoRequest(Player player) {

        this.tempMercoCountPerPlayer[0] = 0;
        this.tempMercoCountPerPlayer[1] = 0;
        this.tempMercoCountPerPlayer[2] = 0;

        for (GameCharacter gameCharacter : player.getGuardList().values()) {
            // Only living guards are counted by type, but guardLeft below is based on the full
            // list size; update() removes dead guards from the list when their death event
            // arrives.
            if (gameCharacter.isAlive()) {
                if (gameCharacter.getNpcEnum().equals(NpcEnum.Guard_of_Fort_Merals)) {
                    tempMercoCountPerPlayer[0]++;
                } else if (gameCharacter.getNpcEnum().equals(NpcEnum.Mage_of_Fort_Merals)) {
                    tempMercoCountPerPlayer[1]++;
                } else if (gameCharacter.getNpcEnum().equals(NpcEnum.Priest_of_Fort_Merals)) {
                    tempMercoCountPerPlayer[2]++;
                }
            }
        }

        /* Guard */
        this.defenseRequest.setGuardCount(this.tempMercoCountPerPlayer[0]);
        this.defenseRequest.setMageCount(this.tempMercoCountPerPlayer[1]);
        this.defenseRequest.setPriestCount(this.tempMercoCountPerPlayer[2]);
        this.defenseRequest.setGuardLeft(this.maxGuard - player.getGuardList().size());
        this.defenseRequest.setGuardUpgradeCount(this.guardLvlBonus - 1);
    }    

    @Override
    public boolean processCustomModRequest(Request request) {
        if (request instanceof DefenseInfoRequest) {

            DefenseInfoRequest dr = (DefenseInfoRequest) request;
            HudScreenController controller = getNiftyManager().hudScreenController;

            // The first rush number received marks the start of this player's battle.
            if (this.startRushNumber == -1) {
                this.startRushNumber = dr.getRushNumber();
            }
            
            // Assigned directly instead of through setMaxGuard, so the client culls no guards.
            this.maxGuard = dr.getMaxGuard();

            if (info != null) {
                info.setText("Rush " + dr.getRushNumber() + ", Charge " + dr.getChargeCount() + ", mobLvl " + dr.getMobLvl() + ", Cycle " + dr.getCycleTiming()
                        + ", CoolDown " + dr.getCoolDownTiming() + ", NextRush " + dr.getNextRushTiming() + ", Reset " + dr.getResetTiming() + ", GuardLvl "
                        + dr.getGuardLvl());
            }

            if (getNiftyManager().hudScreenController.getScreen().isRunning()) {

                controller.updateDefenseModHud(dr);
                
                // A player who joined at rush 4 and now sees rush 7 reports 3 rushes.
                NiftyModule.battleReport.updateWith(dr.getRushNumber() - startRushNumber);

                boolean temp = timingColorSwitch;
                
                // A cool-down value below its base means the cool-down phase: the cool-down is
                // shown in gray; otherwise the cycle timer is shown in gold.
                if (dr.getCoolDownTiming() < baseCoolDownTime) {
                    timingColorSwitch = true;
                    /* CoolDown */
                    NiftyModule.battleReport.updateScoreTabTimer(dr.getCoolDownTiming());
                    
                    getNiftyManager().setTextToRenderer(controller.getTiming(), "" + dr.getCoolDownTiming());
                    ((TextRenderer) controller.getAssault().getRenderer(TextRenderer.class)).setColor(NiftyModule.grayColor);
                } else {
                    timingColorSwitch = false;
                    
                    /* Rush */
                    NiftyModule.battleReport.updateScoreTabTimer(dr.getCycleTiming());                    
                    
                    getNiftyManager().setTextToRenderer(controller.getTiming(), "" + dr.getCycleTiming());
                    ((TextRenderer) controller.getAssault().getRenderer(TextRenderer.class)).setColor(NiftyModule.goldColor);
                }

                // The timer image effect starts or stops only when the phase changes, not on every
                // packet.
                if (temp != timingColorSwitch) {
                    if (timingColorSwitch) {
                        controller.getTimingImage().startEffect(EffectEventId.onCustom);
                    } else {
                        controller.getTimingImage().stopEffect(EffectEventId.onCustom);
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void customHUDStartScreen() {
        getNiftyManager().hudScreenController.showHelp();
        if (info != null) {
            app.getGuiNode().attachChild(info);
        }
    }

    @Override
    public void customHUDEndScreen() {
        if (info != null) {
            app.getGuiNode().detachChild(info);
        }
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
        // Hands the controller the HUD elements it updates, found by their ids on this screen.
        HudScreenController controller = (HudScreenController) screen.getScreenController();

        controller.setGuardLeft(screen.findElementByName("DataPanel_GuardLeft"));
        controller.setGuardCount(screen.findElementByName("DataPanel_GuardCount"));
        controller.setPriestCount(screen.findElementByName("DataPanel_PriestCount"));
        controller.setMageCount(screen.findElementByName("DataPanel_MageCount"));

        controller.setGuardPrice(screen.findElementByName("DataPanel_GuardPrice"));
        controller.setPriestPrice(screen.findElementByName("DataPanel_PriestPrice"));
        controller.setMagePrice(screen.findElementByName("DataPanel_MagePrice"));
        controller.setUpgradePrice(screen.findElementByName("DataPanel_UpgradePrice"));

        controller.setMeralsRessource(screen.findElementByName("RessourcePanel_MeralsRessource"));
        controller.setMeralsRessourcePerSecond(screen.findElementByName("FlagSelectionPanel_pointPerSecond"));
        controller.setUpgrade(screen.findElementByName("DataPanel_UpGradeCount"));
        controller.setTiming(screen.findElementByName("TimePanel_Timing"));
        controller.setAssault(screen.findElementByName("TimePanel_Assault"));
        controller.setTimingImage(screen.findElementByName("TimePanel_Image"));
        
        NiftyModule.battleReport.customBind(nifty, screen);
    }

    @Override
    public void updateTextNodeColor(GameCharacter gameCharacter, GameCharacter target) {
        GameManager.updateTextNodeColor(target.getTxt_Name(), gameCharacter.getLvl(), target.getLvl());
    }

    @Override
    public void updateScoreTab(short[][] temp, int[] xp) {
        NiftyModule.battleReport.updateScoreTab(temp, xp);    
    }

    @Override
    public void releasePlayer(boolean useSpiritBook) {
        // A dead player is healed, the new state goes to the server, and the player is taken to
        // town; useSpiritBook is not read.
        if (!getGameManager().getPlayer().isAlive()) {
            getGameManager().getPlayer().setHp(getGameManager().getPlayer().getMaxHp());
            getNetWorkManager().sendRequest(new StateUpdateRequest(getGameManager().getPlayer()));
            getClientSideGameManager().teleportToTown();
        }   
    }

    @Override
    public void teleportToDungeon(Integer mapnumber) {
    }

    @Override
    public void manageTeleporter(Screen screen) {
    }

    @Override
    public void loadTeleporter(TreeMap<Integer, String> teleporterMap) {
    }

    @Override
    public boolean isClientLoginAccepted() {
        // A login is accepted only while fewer than 4 players are connected, so a fourth can join
        // but a fifth cannot.
        return getGameManager().getPlayerList().size() < 4; 
    }

    @Override
    public void manageModLoginEvent(HostedConnection connection, boolean connection_added) {
         // When a player disconnects, each of their guards is given an expiry time of 1.
         if (!connection_added) {
            Player player = (Player) getGameManager().getGameCharacter(connection.getId());
            for (GameCharacter gameCharacter : player.getGuardList().values()) {
                gameCharacter.setExpiredTime(1f);
            }
        }
    }

    @Override
    public void preLogOut() {
        // The end reward is granted before logout, as in /endMod.
        processModEndReward();
    }

    @Override
    public void stop() {
    }

    /**
     * Listens for Merals npc events: ends the game when the boss is
     * assassinated, announces captured sections and frees the guard slot of
     * dead guards.
     */
    @Override
    public void update(Observable obs, Object obj) {

        CustomStateEvent event = (CustomStateEvent) obj;
        
        Npc owner = (Npc) event.getOwner();
        
        if (owner.getNpcEnum().getFaction().equals(FactionEnum.Merals)) {
            if (owner.getNpcEnum().isBoss()) {
                // Killing a Merals boss ends the game: every non-human character is removed on all
                // clients, guard lists are cleared, the game pauses and every client is told to
                // run /endMod.
                if (event.getName().equalsIgnoreCase("assasinate")) {

                    for (GameCharacter gameCharacter : getGameManager().getGameCharactertList().values()) {
                        if (!gameCharacter.isHuman()) {
                            gameCharacter.setOutOfGame(true);
                            gameCharacter.activated(false, true);

                            removeRequest.setLeaverId(gameCharacter.getId());

                            getRequestManager().sendToAll(removeRequest);
                        }
                    }

                    for (GameCharacter gameCharacter : getGameManager().getPlayerList().values()) {
                        ((Player) gameCharacter).getGuardList().clear();
                    }
                    System.gc();

                    setPaused(true);
                    
                    /* Tells every client to end the mod */
                    getRequestManager().sendToAll(new MessageRequest("/endMod"));
                }
            } else if (event.getName().equalsIgnoreCase("dead")) {                
                // The death of a Merals-race npc is reported as the loss of its section.
                if (owner.getNpcEnum().getRace().equals(RaceEnum.Merals)) {
                    String name = (String) owner.getModel().getUserData("Section");
                    // The fall of the Merals Place sends the later rushes to random spawns.
                    if (name.contains("Merals Place")) {
                        this.setMeralsPlaceDown(true);
                        getRequestManager().sendToAll(new MessageRequest(LoggerManager.LOG_COLOR.HUD_COLOR.ordinal(), name + " has been captured ! "));
                    } else {
                        getRequestManager().sendToAll(new MessageRequest(LoggerManager.LOG_COLOR.HUD_COLOR.ordinal(), name + " has been captured !"));
                    }
                } else {
                    // Any other Merals death frees a slot in the guard list of the player who
                    // bought it.
                    AbstractAiControl aiControl = owner.getAiControl();
                    Player gameCharacter = (Player) aiControl.getMasterLeader();
                    if (gameCharacter != null) {
                        gameCharacter.getGuardList().remove(owner.getId());
                    }
                }
            }
        }
    }

    @Override
    public void addGuiModule() {
        // Creates the battle report window and registers it by id with the in-game windows.
        NiftyModule.battleReport = new NiftyBattleReport();
        NiftyModule.igWindowList.put(NiftyModule.battleReport.getId(), NiftyModule.battleReport); 
    }

    @Override
    public void hideMe() {
        getNiftyManager().getElement("FlagSelectionPanel").hideWithoutEffect();
        getNiftyManager().getElement("DataPanel").hideWithoutEffect();
        getNiftyManager().getElement("RessourcePanel").hideWithoutEffect();
        getNiftyManager().getElement("MercenaryCommandPanel").hideWithoutEffect();
    }

    @Override
    public void showMe() {
        getNiftyManager().getElement("FlagSelectionPanel").showWithoutEffects();
        getNiftyManager().getElement("DataPanel").showWithoutEffects();
        getNiftyManager().getElement("RessourcePanel").showWithoutEffects();
        getNiftyManager().getElement("MercenaryCommandPanel").showWithoutEffects();
    }

    /**
     * Client side: turns a reward request into victory points, gold, spirit book XP and loot for
     * the local player.
     */
    @Override
    public void processXpReward(GameCharacter gameCharacter, GameCharacter target, RewardRequest request) {

        if (request.getXpGain() > 0) {
            this.getGameManager().getPlayer().getRessource().addRessource(GeneralRessourceEnum.VP, request.getXpGain());
            tl("You earned " + request.getXpGain() + " Victory Point(s).", Level.INFO, LoggerManager.LOG_COLOR.PRIVATE_COLOR.getColor());
        }

        if (request.getGain() != 0 && request.isGoldReward()) {
            NiftyModule.chestManager.addGold(request.getGain());
            tl("You earned " + request.getGain() + " gold(s).", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
        }

        if (target != null) {
            
            // The book level is read before XP is added, so a level-up can be detected and
            // reported to the server.
            float bookLvl = this.getGameManager().getPlayer().getSkillManager().getBookLvl();        
            
            /* No spirit book xp on swarm */
            if (!target.getNpcEnum().actAsSwarm()) {
                int diffRank = GameManager.getDiffRank(gameCharacter.getLvl(), target.getLvl());
                // The mob type's ordinal plus one is passed as a second parameter alongside the
                // level-difference rank.
                int xpFromParam = this.getGameManager().getPlayer().getSkillManager().getXpFromParam(diffRank, target.getNpcEnum().getTypeEnum().ordinal() + 1);

                this.getGameManager().getPlayer().getSkillManager().addXp(xpFromParam);

                if (this.getGameManager().getPlayer().getSkillManager().getBookLvl() > bookLvl) {
                    this.getNetWorkManager().sendRequest(new MessageRequest("/sbLvlUp " + (int) (this.getGameManager().getPlayer().getSkillManager().getBookLvl())));
                }
            }

            NpcEnum npcEnum = target.getNpcEnum();

            /* Only bosses and named drop loot */
            if (request.isLootReward() && (npcEnum.isBoss() || npcEnum.isNamed())) {
                
                /* Loot rate */
                float lootRate = (request.getFortune() + gameCharacter.getValueAndBuff(ObjectStateEnum.FORTUNE)) / 100f;
                // Fortune raises the drop chance: fortune 20 plus buff 10 gives 0.3, so a roll of
                // 0.7 passes a loot rate of 0.4.
                if (FastMath.nextRandomFloat() - lootRate <= npcEnum.getLootRate()) {
                    
                    AbstractItem item = null;
                    /* Loot coef */
                    float lootCoef = npcEnum.getLootCoef() + lootRate;
                    if (npcEnum.getTypeEnum().equals(NpcEnum.NpcTypeEnum.Named) || npcEnum.getTypeEnum().equals(NpcEnum.NpcTypeEnum.Boss)) {
                        
                        // Items made here are set to the max level of the tier in use, except for
                        // the unique from the npc's list, whose level is also set to this value.
                        int lvl = (int) GameManager.getMaxLvl(usedTier, GameManager.GAME_DIFFICULTY);
                        /* Unique */
                        /* 10% unique chance (raised by fortune): 66% from the npc loot list, otherwise any unique item */
                        if ((FastMath.nextRandomFloat() - lootRate <= 0.1f)) {
                            float nextRandomFloat2 = FastMath.nextRandomFloat();
                            if (nextRandomFloat2 < 0.66f) {
                                item = AbstractItemManager.genUniqueItem(npcEnum.getLootList()[FastMath.nextRandomInt(0, npcEnum.getLootList().length - 1)], (int) GameManager.getMaxLvl(3, GameManager.GAME_DIFFICULTY));
                                item.setLvl(lvl);
                            } else {
                                UniqueItemEnum items = UniqueItemEnum.values()[FastMath.nextRandomInt(0, UniqueItemEnum.values().length - 1)];
                                item = AbstractItemManager.genUniqueItem(items, (int) GameManager.getMaxLvl(3, GameManager.GAME_DIFFICULTY));
                            }
                        }

                        // When no unique item was rolled, a normal item is generated from the loot
                        // coefficient and the reward level.
                        if (item == null) {
                            /* Normal */
                            item = AbstractItemManager.genLoot(null, lootCoef, request.getLvl());
                        }

                        // With a full inventory the item drops in a loot bag at the target's
                        // position.
                        if (!this.getGameManager().getPlayer().getItemManager().isFull()) {
                            addLootProcess(item);
                        } else {
                            lootBagProcess(target.getLoc(), item);
                        }

                        // A boss also has a 16% chance to give a red modifier for a random skill,
                        // index 0 to 5, of a random player template.
                        if (npcEnum.isBoss() && FastMath.nextRandomFloat() < 0.16f) {

                            TemplateEnum playerTemplateEnum = TemplateEnum.getRandomPlayerTemplateEnum();
                            ModifierItem item1 = new ModifierItem(playerTemplateEnum.getSkills()[FastMath.nextRandomInt(0, 5)], RankEnum.RED);
                            if (!this.getGameManager().getPlayer().getItemManager().isFull()) {
                                addLootProcess(item1);
                            } else {
                                lootBagProcess(target.getLoc(), item1);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void manageXpReward(float fortune, GameCharacter gameCharacter, GameCharacter target) {

        float playerFortune = gameCharacter.getValueAndBuff(ObjectStateEnum.FORTUNE);

        int level = GameManager.getInstanceTierFromY(gameCharacter.getLoc().y);

        target.addTraceValue("DT", 1f);

        gameCharacter.addTraceValue("KL", 1f);

        // Human and Merals deaths give no reward.
        if (!target.isHuman() && !target.getNpcEnum().getFaction().equals(FactionEnum.Merals)) {

            // The hasRewarded flag keeps a mob from paying out twice.
            if (target.isHasRewarded()) {
                return;
            }

            target.setHasRewarded(true);

            for (GameCharacter players : getGameManager().getPlayerList().values()) {

                int diffRank = GameManager.getDiffRank(players.getLvl(), target.getLvl());
                
                if (players.getRange(target) <= 100f) {

                    RewardRequest request = new RewardRequest();
                    request.setId(players.getId());

                    int xpInc = 0;

                    // A named mob with diffRank 2 gives 5 + 2 * 2 = 9 VP and a champion gives 1 +
                    // 2 = 3 VP; minions give 0, and the pool grows once for each player in range.
                    if (target.getNpcEnum().isChampion()) {
                        meralsRessource += ptsPerChamp;
                        xpInc = 1 + diffRank;
                    } else if (target.getNpcEnum().isNamed()) {
                        meralsRessource += ptsPerNamed;
                        xpInc = 5 + diffRank * 2;
                    }

                    /* The xp reward is only flagged when there is some gain */
                    request.setXpReward(xpInc > 0 ? true : false);
                    request.setXpGain(xpInc);
                    players.addTraceValue("VP", xpInc);
                    // Gold and gain are off, so the client handles only the VP part and, if
                    // enabled on the request, loot.
                    request.setGain(0);
                    request.setGoldReward(false);

                    request.setNpcId(target.getId());
                    request.setLvl((byte) target.getLvl());
                    request.setFortune(fortune);

                    /* Sends the reward to the player */
                    getRequestManager().sendToOne(players.getId(), request);
                }
            }
        }
    }

    public void sendRewardRequest(int val) {

        endGameRewardRequest.setLvl((byte) 100);
        endGameRewardRequest.setGoldReward(false);
        endGameRewardRequest.setLootReward(false);
        endGameRewardRequest.setXpReward(true);
        endGameRewardRequest.setXpGain(val);

        getRequestManager().sendToAll(endGameRewardRequest);
    }    

    @Override
    public void createPowerUp() {
        
        /* Master node power ups */
        createPowerUpFromMNG(GameManager.masterMng_T1, 10);
        
        /* All maps in game */
        Iterator<GameMap> gameMapListIterator = this.getGameManager().gameMapList.values().iterator();
        while (gameMapListIterator.hasNext()) {
            GameMap gameMap = gameMapListIterator.next();
            createPowerUpFromJ3O(gameMap.getModel());
        }
    }

    @Override
    public void applyPowerUp(int characterId, PowerUp powerUp) {
        GameCharacter gameCharacter = getGameManager().getGameCharacter(characterId);
        // The power-up's enum applies its effect to the character with the given id.
        powerUp.getPowerUpEnum().apply(gameCharacter, powerUp);
    }

    @Override
    public void managePowerUpRessourceBonus(GameCharacter gameCharacter, int bonusRessource) {
        // The bonus goes into the shared pool and the whole team is told who brought it.
        meralsRessource += bonusRessource;
        MessageRequest request = new MessageRequest();
        request.setMsg(gameCharacter.getName() + " brings " + bonusRessource + " Merals points to the team !");
        request.setColorId(LoggerManager.LOG_COLOR.HUD_COLOR.ordinal());
        getRequestManager().sendToAll(request);
    }

    /**
     * Picks a spawn key uniformly, so "Merals Gate" can still come up once waves are randomized.
     */
    public String getModRandomSpwanKey() {
        Object[] spawnKeys = mobSpawnLocList.keySet().toArray();
        return (String) spawnKeys[FastMath.nextRandomInt(0, (spawnKeys.length - 1))];
    }

    @Override
    public ConcurrentHashMap<Integer, GameCharacter> buildTargetList(boolean aoe) {
        ConcurrentHashMap targetList;
        // Area attacks list the players and the living Merals mobs; single-target attacks list the
        // living Chaos mobs.
        if (aoe) {
            targetList = getGameManager().getPlayerList();
            targetList.putAll(getGameManager().getLivingMobList(FactionEnum.Merals));
        } else {
            targetList = getGameManager().getLivingMobList(FactionEnum.Chaos);
        }
        return targetList;
    }

    @Override
    public void useRune(final AbstractItem abstractItem, final HudScreenController controller) {

        // The rune is used only after the player confirms the popup; only the ordinal 6 case does
        // anything, and a rune left with no charges is removed from the inventory.
        controller.setDelayedAction(new Callable() {
            @Override
            public Object call() {

                Rune item = (Rune) abstractItem;
                Player player = Storage.getGameManager().getPlayer();
                switch (item.getConsommableEnumOrdinal()) {
                    case 6:
                        controller.respeLanneTia();
                        item.removeCharge();
                        break;
                    default:
                        tl("You cannot use " + item.getName() + " here !", Level.INFO);
                }

                if (item.getCharge() == 0) {
                    player.getItemManager().remove(item);
                }

                return null;
            }
        });
        controller.showPopup("Confirm use of the " + abstractItem.getName() + " ?");
    }

    @Override
    public boolean checkApplyCondition(String conditionKey, GameCharacter gameCharacter, GameCharacter target, boolean isBoolean) {
        // Every condition passes in this mod.
        return true;
    }

    public boolean isMeralsPlaceDown() {
        return MeralsPlaceDown;
    }

    public void setMeralsPlaceDown(boolean MeralsPlaceDown) {
        this.MeralsPlaceDown = MeralsPlaceDown;
    }

    @Override
    public AmbientEnum getModTownAmbient() {
        return AmbientEnum.TOWN_MOD;
    }

    @Override
    public boolean isEnnemy(GameCharacter initiator, GameCharacter target) {
        // A character is never its own enemy, and Item-race characters are never enemies.
        // Otherwise characters are enemies when their faction grades differ.
        if (target.getId() == initiator.getId()) {
            return false;
        }

        if (target.getNpcEnum().getRace() != RaceEnum.Item && initiator.getNpcEnum().getRace() != RaceEnum.Item) {
            if (initiator.getFaction().getGrade() != target.getFaction().getGrade()) {
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean isFriendlyFire() {
        return false;
    }

    public int getMaxGuard() {
        return maxGuard;
    }

    public float getTimeBetweenRush() {
        return timeBetweenRush;
    }

    public void setTimeBetweenRush(float timeBetweenRush) {
        this.timeBetweenRush = timeBetweenRush;
    }

    public void setMaxGuard(int maxGuard) {
        
        /* Removing some if too many guards are left */
        if (maxGuard != this.maxGuard) {
            for (GameCharacter gameCharacter : getGameManager().getPlayerList().values()) {

                Player player = (Player) gameCharacter;

                int guardNmb = player.getGuardList().size() - maxGuard;
                
                if (guardNmb > 0) {
                    for (GameCharacter guard : player.getGuardList().values()) {
                        if (guardNmb == 0) { 
                            break;
                        }
                        
                        player.getGuardList().remove(guard.getId());
                        guard.setOutOfGame(true);
                        guard.activated(false, true);

                        removeRequest.setLeaverId(guard.getId());

                        getRequestManager().sendToAll(removeRequest);
                        
                        guardNmb--;
                    }
                }
            }
        }
        // The new limit is stored even when it is unchanged, and after any culling.
        this.maxGuard = maxGuard;
    }

    /**
     * @return the rushNumber
     */
    public int getRushNumber() {
        // Returns the rush count since the last reset.
        return totalRush;
    }

    /**
     * @param modOnGoing the modOnGoing to set
     */
    @Override
    public void setModOnGoing(boolean modOnGoing) {
        this.modOnGoing = modOnGoing;
    }
}
