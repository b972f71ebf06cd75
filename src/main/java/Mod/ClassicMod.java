/*
 * Runs the classic co-op dungeon mode. On the server it builds a three-level dungeon plan, fills
 * spawn spots with monsters, runs the timed Shadow swarm and Dark Golem invasions, hands out XP,
 * gold and VP, and answers console commands that start bosses, fire quest events or release dead
 * players. On the client it handles death release, rune use, entering dungeons, loot rolls and the
 * mode's GUI windows, and GameManager.isClient picks the branch in initialise and update. Server
 * and client meet through requests: manageXpReward builds the RewardRequests that processXpReward
 * reads, and /release and /sqe send MessageRequests back to clients. Swarm timing is state shared
 * by update, manageRealTimeEvent, the boss-kill reward and the setters, partly kept in the static
 * ServerSideGameManager.swarmNextTime, while bossDeathArray, filled by the Observer callback,
 * stops swarms on tiers whose boss has died.
 */
package Mod;

import AI.AbstractAiControl;

import Controls.FireControl;

import CustomListener.CustomStateEvent;

import Entity.GameCharacter;
import Entity.GameKey;
import Entity.Npc;
import Entity.Player;
import Entity.QuestObjective;

import Enum.AmbientEnum;
import Enum.EffectDefinitionEnum;
import Enum.FactionEnum;
import Enum.GeneralRessourceEnum;
import Enum.NpcEnum;
import Enum.NpcEnum.NpcTypeEnum;
import Enum.ObjectStateEnum;
import Enum.QuestEnum;
import Enum.QuestEventEnum;
import Enum.QuestItemEnum;
import Enum.RaceEnum;
import Enum.RankEnum;
import Enum.ScriptedEventEnum;
import Enum.SkillEnum;
import Enum.TemplateEnum;
import Enum.UniqueItemEnum;

import GUI.NiftyArcanist;
import GUI.NiftyBlackMarket;
import GUI.NiftyMap;
import GUI.NiftyModule;
import GUI.NiftyQuest;
import GUI.NiftyQuestLog;
import GUI.NiftyScoreTab;
import GUI.NiftySuccess;

import Item.AbstractItem;
import Item.ConsommableItem.ConsommableEnum;
import Item.ModifierItem;
import Item.Potion;
import Item.QuestItem;
import Item.Rune;

import Logger.LoggerManager.LOG_COLOR;

import Main.Storage;

import Manager.AbstractItemManager;
import Manager.ClientSideGameManager;
import Manager.Console;
import Manager.ConsoleCommand;
import Manager.GameManager;
import Manager.InventoryManager;
import Manager.QuestManager;
import Manager.ServerSideGameManager;

import Map.DungeonBuilder;
import Map.GameMap;
import Map.LocationNode;
import Map.MapMatrix;
import Map.MapNodeGraph;
import Map.SpotNode;

import Requests.ActionRequest;
import Requests.CreateCharacterRequest;
import Requests.MessageRequest;
import Requests.Request;
import Requests.RewardRequest;
import Requests.ScriptedEventRequest;
import Requests.SoundEventRequest;
import Requests.StateUpdateRequest;

import ScreenController.CharacterScreenController;
import ScreenController.HudScreenController;

import Server.ServerMain;

import Tools.Tools_2;

import Trigger.PowerUp;
import Trigger.ZonePortal;

import com.jme3.app.SimpleApplication;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.network.HostedConnection;
import com.jme3.post.FilterPostProcessor;
import com.jme3.post.filters.TranslucentBucketFilter;
import com.jme3.scene.Node;
import com.jme3.system.JmeContext;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.screen.Screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINER;
import static java.util.logging.Level.FINEST;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.SEVERE;
import static java.util.logging.Level.WARNING;

/**
 * Also observes the three unique bosses registered in initialise; update(Observable, Object) near
 * the end is the callback.
 */
public class ClassicMod extends AbstractMod implements Observer {

    /**
     * Length in seconds of one swarm event; swarmSpawnTimeLeft is reset to this when an event
     * ends, so a longer value set after a boss kill lasts for one event only.
     */
    private float swarmSpawnDuration = 58f;
    /**
     * Counts down only while an event runs; once it drops below zero, the next manageRealTimeEvent
     * call ends the event.
     */
    private float swarmSpawnTimeLeft = swarmSpawnDuration;
    /**
     * Seconds until the next Shadow wave inside a running swarm event; armed at 5 when a Shadow
     * event starts and re-rolled to 2..6 after each wave.
     */
    private float timeBetweenInvoke = 0f;
    /**
     * True from the trigger until the event's time runs out; update uses it to send the repeated
     * warp cue.
     */
    private boolean swarmEventRunning = false;
    /**
     * One request object reused for every scripted event this mod broadcasts (swarm warp, Soul
     * Eater spawn, Avatar spawn); each sender sets all three fields before sending.
     */
    private ScriptedEventRequest scriptedEventRequest = new ScriptedEventRequest();
    /**
     * Countdown for the SWARM_WARP cue, repeated every 2 seconds; it is not reset when an event
     * ends, so any leftover carries into the next event.
     */
    private float swarmEventSoundNotify = 2f;
    private boolean swarmEnabled = true;
    /**
     * One flag per dungeon tier at index tier - 1, set when that tier's observed boss dies; tiers
     * used with it must therefore be 1 to 3.
     */
    private boolean[] bossDeathArray = new boolean[3];

    public ClassicMod(SimpleApplication app) {
        super(app);
        // Three dungeon levels; initialise uses this both for the plan size and for the builder's
        // third argument, 3 * 10 = 30.
        nbLevel = 3;
        autoTeam = true;
        townOnly = false;
        modOnGoing = true;
        aggroDropRange = 100;
        tdLength = 208;
        tdWidth = 208;
        tdHeight = 400;
    }

    @Override
    public void initialise() {
        // Server side: generate, build, print and load the dungeon plan, then schedule the first
        // swarm.
        if (!GameManager.isClient) {
            getGameManager().builder = new DungeonBuilder(4, 1, nbLevel * 10);
            getGameManager().builder.createPlan(nbLevel);
            MapMatrix plan = getGameManager().builder.getPlan();
            plan.build();
            plan.printMe();
            plan.printModuleList();
            getGameManager().loadPlan();
            // While no event runs, manageRealTimeEvent subtracts tpf twice per frame, so these 600
            // seconds pass after about 300 seconds of play with players connected.
            setSwarmNextTime(10 * 60);
        } else {
            // Client side: watch the three unique bosses so update(Observable, Object) can mark
            // their tier cleared and show the success frame.
            NpcEnum.Andleig_Master_of_Council.getObservable().addObserver(this);
            NpcEnum.Soul_Eater.getObservable().addObserver(this);
            NpcEnum.Avatar_of_Chaos.getObservable().addObserver(this);
            // The quest manager is replaced when the login's game serial differs from GAME_SERIAL
            // or none exists yet, dropping any quest progress held on this client.
            if (!getNiftyManager().loadScreenController.getLoginRequest().getGameSerial().equals(GameManager.GAME_SERIAL) || getClientSideGameManager().getQuestManager() == null) {
                getClientSideGameManager().setQuestManager(new QuestManager()); //hard reset
            }
        }
    }

    @Override
    public void initialiseScreenCharacterScene(CharacterScreenController controller) {
        // Built once per controller: later calls find the scene already set and skip everything,
        // which also keeps the post-processor below from being added to the viewport twice.
        if (controller.scene == null) {
            // A flickering fire control lights the character scene through the fake torch light
            // attached to the GUI scene node.
            controller.torchControl = new FireControl(controller.fakeTorch, 3, controller.torchColor, 8);
            controller.torchControl.setFlick(true);
            controller.torchNode.addControl(controller.torchControl);
            controller.torchNode.setLocalTranslation(0, 5, 7);
            controller.getGuiSceneNode().attachChild(controller.torchNode);
            controller.getGuiSceneNode().addLight(controller.fakeTorch);
            controller.scene = (Node) app.getAssetManager().loadModel("Scenes/T10D006.j3o");
            // Low-quality mode switches every material to its _low.j3m file, e.g.
            // Materials/Tier/Wrap_T1_low.j3m instead of Wrap_T1.j3m.
            String val = getGameManager().isUseLowQuality() ? "_low.j3m" : ".j3m";
            String matPath;
            // Tier index for the wrap and item materials; it stays 1, so the character scene
            // always shows tier-one materials.
            int i = 1;
            // Each named child is optional; a missing node is skipped instead of breaking the
            // scene load.
            if (controller.scene.getChild("PriestWrap") != null) {
                matPath = "Materials/Tier/Wrap_T" + i + val;
                getWorldManager().loadMaterial(controller.scene.getChild("PriestWrap"), matPath);
            }
            if (controller.scene.getChild("PriestItems") != null) {
                matPath = "Materials/Tier/Items_T" + i + val;
                getWorldManager().loadMaterial(controller.scene.getChild("PriestItems"), matPath);
            }
            if (controller.scene.getChild("PriestTag") != null) {
                matPath = "Materials/Tier/Tag_Material" + val;
                getWorldManager().loadMaterial(controller.scene.getChild("PriestTag"), matPath);
            }
            if (controller.scene.getChild("PriestRoof") != null) {
                matPath = "Materials/Tier/Roof_Material" + val;
                getWorldManager().loadMaterial(controller.scene.getChild("PriestRoof"), matPath);
            }
            if (controller.scene.getChild("PriestDecal") != null) {
                matPath = "Materials/Tier/Decals_Material" + val;
                getWorldManager().loadMaterial(controller.scene.getChild("PriestDecal"), matPath);
            }

            controller.scene.setLocalTranslation(0, -.75f, 0);
            controller.scene.rotate(0, 75, 0);
            // The translucent bucket filter runs through a FilterPostProcessor on the main
            // viewport so translucent geometry is drawn within the post-processing pass.
            TranslucentBucketFilter tbf = new TranslucentBucketFilter();
            FilterPostProcessor fpp = new FilterPostProcessor(app.getAssetManager());
            fpp.addFilter(tbf);
            app.getViewPort().addProcessor(fpp);
        }
    }

    @Override
    public void preLogOut() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void prepareTeamManager() {
        GameManager.teamManager.loadTeam();
    }

    @Override
    public void manageModCoolDownTimeEnded(float tpf
    ) {
    }

    @Override
    public void manageModRunTimeEnded(float tpf
    ) {
    }

    @Override
    public void manageClientModEvent() {
    }

    @Override
    public void manageModEvent() {
    }

    @Override
    public void update(float tpf
    ) {
        // Swarm logic and score updates run only on the server; clients learn of them through the
        // requests sent below.
        if (!GameManager.isClient) {
            // With nobody connected the method returns before any timer moves, so swarm countdowns
            // pause on an empty server.
            if (getGameManager().getPlayerList().isEmpty()) {
                return;
            }

            manageRealTimeEvent(tpf);
//manage ranking event every 5s
            if (System.currentTimeMillis() > scoreNextTime) {
                manageScoreUpdate(tpf);
                // Scheduled from wall-clock milliseconds rather than tpf, so the 5 s interval
                // holds at any frame rate.
                scoreNextTime = System.currentTimeMillis() + 5000;
            }

            if (isSwarmEventRunning()) {
                // While an event runs, every client gets a SWARM_WARP cue about every 2 seconds,
                // with the character id set to -1 rather than a real character.
                swarmEventSoundNotify -= tpf;
                if (swarmEventSoundNotify < 0) {
                    scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.SWARM_WARP.ordinal());
                    scriptedEventRequest.setGameCharacterId(-1);
                    scriptedEventRequest.setValue(true);
                    getRequestManager().sendToAll(scriptedEventRequest);
                    swarmEventSoundNotify = 2f;
                }
            }
        }
    }

    @Override
    public boolean processCustomModRequest(Request request) {
        // No request is claimed by this mode.
        return false;
    }
    /**
     * Toggled on every trigger right after the event starts, so inside a running event true means
     * the current event is a Shadow swarm and false means a Dark Golem.
     */
    boolean nextIsGolem = false;

    @Override
    public void manageRealTimeEvent(float tpf) {

        // Switched off by the /startSoulEater and /startAvatar commands and switched back on when
        // any boss is killed.
        if (!swarmEnabled) {
            return;
        }

        // End of an event: once its time has run out, clear the running flag and restore the
        // default 58 s. This test comes first, so the ending frame does nothing else.
        if (swarmSpawnTimeLeft < 0) {
            swarmEventRunning = false;
            swarmSpawnTimeLeft = swarmSpawnDuration;
            return;
        }

        // swarmNextTime is a static of ServerSideGameManager, shared with both setSwarmNextTime
        // overloads and initialise.
        ServerSideGameManager.swarmNextTime -= tpf;
        if (!swarmEventRunning) {
            // Subtracted a second time while idle, so between events the countdown advances at
            // twice tpf, e.g. 0.032 per frame at tpf 0.016.
            ServerSideGameManager.swarmNextTime -= tpf;
            if (ServerSideGameManager.swarmNextTime < 0) {
                // Only one random eligible player is tested; whether the event starts depends on
                // that player's tier boss.
                GameCharacter randomPlayer = getRandomPlayerInDungeon();
                if (randomPlayer != null) {
                    // The event starts only if that tier's boss is idle at nearly full HP;
                    // otherwise swarmNextTime stays negative and the test repeats next frame with
                    // a new random player.
                    if (checkEligibility(getGameManager().getBossList().values(), GameManager.getTierFromY(randomPlayer))) {
                        // A golem event spawns its single Dark Golem at once; a Shadow event
                        // spawns nothing now and arms timeBetweenInvoke so its first wave comes 5
                        // seconds later.
                        if (nextIsGolem) {
                            SoundEventRequest ev = new SoundEventRequest();
                            ev.setSoundName("DarkGolem_pop");
                            getRequestManager().sendToAll(ev);
                            //invoke golem
                            invokeGolem((ServerSideGameManager) Storage.getGameManager(), randomPlayer.getLoc(), randomPlayer.getLvl(), randomPlayer.getId());
                        } else {
                            SoundEventRequest ev = new SoundEventRequest();
                            ev.setSoundName(NpcEnum.Shadow.name() + "_pop");
                            getRequestManager().sendToAll(ev);
                            //invoke swarm
                            timeBetweenInvoke = 5; //init
                        }
                        // Whichever kind started, a fresh gap to the next event is drawn and the
                        // kind is toggled for the next trigger.
                        swarmEventRunning = true;
                        setSwarmNextTime();
                        nextIsGolem = !nextIsGolem;
                    }
                } else { //nobody around, just reschedule the event
                    // With no eligible player the next attempt is pushed 60 to 300 seconds away,
                    // both ends included, instead of retrying every frame.
                    ServerSideGameManager.swarmNextTime = FastMath.nextRandomInt(60, 300);
                }
            }

        } else {
            swarmSpawnTimeLeft -= tpf;
            // True here means a Shadow event is running (see nextIsGolem); a golem event only
            // waits for its time to run out.
            if (nextIsGolem) {
                timeBetweenInvoke -= tpf;
                // Waves stop once 10 s or less remain; with the default 58 s, waves come from
                // about 53 s left down to 10 s left, every 2 to 6 seconds.
                if (timeBetweenInvoke < 0 && swarmSpawnTimeLeft > 10) {
                    GameCharacter randomPlayer2 = getRandomPlayerInDungeon();
                    if (randomPlayer2 != null) {
                        invokeSwarm((ServerSideGameManager) Storage.getGameManager(), randomPlayer2.getLoc(), randomPlayer2.getLvl(), randomPlayer2.getId());
                        tl("invoke swarm at " + swarmSpawnTimeLeft + " s left", Level.WARNING);
                    }
                    // Re-rolled even when no player was found, so a missed wave simply waits for
                    // the next interval.
                    timeBetweenInvoke = 2 + FastMath.nextRandomFloat() * 4f;
                }
            }
        }

    }

    /**
     * Collects alive players above level 1 who stand in a dungeon tier (tier not 0) whose boss is
     * not marked dead, and returns one at random, or null when none qualifies.
     */
    private GameCharacter getRandomPlayerInDungeon() {
        //swarm manager here
        ArrayList<GameCharacter> temp = new ArrayList();
        for (GameCharacter gc : getGameManager().getPlayerList().values()) {
            int tierFromY = GameManager.getTierFromY(gc);
            if ((tierFromY != 0) && (gc.getLvl() > 1) && (gc.isAlive()) && (!bossDeathArray[tierFromY - 1])) {
                temp.add(gc);
            }
        }

        GameCharacter randomPlayer = null;
        if (temp.size() > 0) {
            // nextRandomInt includes both bounds, so 0 to size - 1 covers every index exactly.
            randomPlayer = temp.get(FastMath.nextRandomInt(0, temp.size() - 1));
            tl("manageSwarm() : randomPlayer is :" + randomPlayer, FINEST);
        }
        return randomPlayer;
    }

    /**
     * Returns true when the tested tier is not marked cleared and some boss on that tier is out of
     * combat with at least 98% HP; false when the tier is cleared or no boss fits. testedTier must
     * be 1 to 3.
     */
    private boolean checkEligibility(Collection<GameCharacter> bosses, int testedTier) {
        if (bossDeathArray[testedTier - 1]) {
            return false;
        }
        for (GameCharacter gc : bosses) {
            if (GameManager.getTierFromY(gc) == testedTier) {
                if (!gc.isAggro()) {
                    if (gc.getPercentHp() >= .98) {
                        tl("manageSwarm() : swarm not elligible for spwan", FINEST);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Spawns one wave of Shadows near the given position, sets them on the given player and
     * announces each to all clients.
     */
    public void invokeSwarm(ServerSideGameManager sgm, Vector3f vect, int refLvl, int targetId) {
        Vector3f origin = vect.clone();
        // Spawn points come from the node graph of the tier that contains the given height.
        MapNodeGraph graph = GameManager.getGraphFromTier(GameManager.getInstanceTierFromY(vect.y));
        // Wave size is 1 to players + 1, both ends included; with 2 players connected, 1 to 3
        // Shadows.
        int nbSwarmTobeSpawn = FastMath.nextRandomInt(1, sgm.getPlayerList().size() + 1);
        tl("manageSwarm() : nbSwarmTobeSpawn is :" + nbSwarmTobeSpawn, FINEST);
        for (int i = 0; i < nbSwarmTobeSpawn; i++) {
            Npc swarm = null;
            // About one spawn in five is an Ethereal_Shadow instead of a Shadow.
            if (FastMath.nextRandomFloat() < .2f) {
                swarm = new Npc(NpcEnum.Ethereal_Shadow);
            } else {
                swarm = new Npc(NpcEnum.Shadow);
            }
            swarm.setLvlAndUpdate(refLvl);
            swarm.initSkill();
            // Normal difficulty scales HP by 0.38 + 0.02 * level: level 10 gives 0.58 of the max
            // HP, level 31 gives the full value, higher levels exceed it.
            if (GameManager.GAME_DIFFICULTY == GameManager.GAME_NORMAL) {
                float hp = swarm.getMaxHp() * (0.38f + (0.02f * refLvl));
                swarm.setMaxHp(hp);
                swarm.setHp(hp);
            }
            // Each Shadow gets its own node, picked by getRandomDistantNode with bounds 10 and 50
            // around the target's position.
            Vector3f randomDistantNode = graph.getRandomDistantNode(origin, 10, 50);
            sgm.bindToGame(swarm, true, false, true, false, randomDistantNode.clone());
            // The target is resolved by id at spawn time, so every Shadow in the wave chases the
            // same player.
            GameCharacter gameCharacter = sgm.getGameCharacter(targetId);
            swarm.setTarget(gameCharacter);
            swarm.activated(true, true);
            swarm.setSpawn(true);
            swarm.setOutOfGame(false);
            swarm.setNeedSync(true);
            // Shadows get 45 as their expiry value, the golem 120, in the units setExpiredTime
            // uses.
            swarm.setExpiredTime(45);
            // Clients first get a create request and then the full state through the inherited
            // stateUpdateRequest field, which is overwritten for each spawn.
            getRequestManager().sendToAll(new CreateCharacterRequest(swarm.getName(), swarm.getId(), swarm.getLoc(), swarm.getWalkDirection(), swarm.getLvl(), -1));
            stateUpdateRequest.set(swarm);
            getRequestManager().sendToAll(stateUpdateRequest);
        }
    }

    /**
     * Spawns a single Dark Golem near the given position with HP scaled by player count and
     * difficulty, then announces it like a Shadow.
     */
    public void invokeGolem(ServerSideGameManager sgm, Vector3f vect, int refLvl, int targetId) {
        Vector3f origin = vect.clone();
        MapNodeGraph graph = GameManager.getGraphFromTier(GameManager.getInstanceTierFromY(vect.y));
        Npc swarm = new Npc(NpcEnum.Dark_Golem);
        swarm.setLvlAndUpdate(refLvl);
        swarm.initSkill();
        // lvlRatio stays 1 outside normal difficulty; at normal difficulty and level 20 it is 0.38
        // + 0.40 = 0.78.
        float lvlRatio = 1f;
        if (GameManager.GAME_DIFFICULTY == GameManager.GAME_NORMAL) {
            lvlRatio = 0.38f + (0.02f * refLvl);
        }
        // Each player beyond the first adds HP_BONUS_PER_PLAYER to the coefficient, so a single
        // player faces HP_BASE_COEF alone.
        float hpBonus = (sgm.getPlayerList().size() - 1) * ServerSideGameManager.HP_BONUS_PER_PLAYER;
        float bossHpCoef = ServerSideGameManager.HP_BASE_COEF + hpBonus;
        // HP is rebuilt from the enum's race, template and type bonuses instead of the value
        // setLvlAndUpdate produced, and then replaces both max and current HP.
        float maxHp = 100f * NpcEnum.Dark_Golem.getRace().getVitalCoef() * NpcEnum.Dark_Golem.getTemplate().getHpBonus() * NpcEnum.Dark_Golem.getTypeEnum().getHpBonus() * bossHpCoef * lvlRatio;
        swarm.setMaxHp(maxHp);
        swarm.setHp(maxHp);
        tl("manageSwarm() : updating Dark_Golem HPCoef to " + maxHp, FINE);

        // Spawned with wider bounds than Shadows, 25 and 60.
        Vector3f randomDistantNode = graph.getRandomDistantNode(origin, 25, 60);
        sgm.bindToGame(swarm, true, false, true, false, randomDistantNode.clone());
        GameCharacter gameCharacter = sgm.getGameCharacter(targetId);
        swarm.setTarget(gameCharacter);
        swarm.activated(true, true);
        swarm.setSpawn(true);
        swarm.setOutOfGame(false);
        swarm.setNeedSync(true);
        swarm.setExpiredTime(120);
        getRequestManager().sendToAll(new CreateCharacterRequest(swarm.getName(), swarm.getId(), swarm.getLoc(), swarm.getWalkDirection(), swarm.getLvl(), -1));
        stateUpdateRequest.set(swarm);
        getRequestManager().sendToAll(stateUpdateRequest);

    }

    public ConcurrentHashMap<Integer, GameCharacter> getUnSpawnSwarmList(NpcEnum npcEnum) {
        return getGameManager().getSpwanMobListByEnum(npcEnum, false);
    }

    public ConcurrentHashMap<Integer, GameCharacter> getLivingSwarmList(NpcEnum... npcEnum) {
        return getGameManager().getMobListByEnum(npcEnum, true);
    }

    @Override
    public void createPowerUp() {

        // Twenty power-ups per dungeon tier from each tier's master node graph, then whatever
        // power-ups the map models define.
        createPowerUpFromMNG(GameManager.masterMng_T1, 20);
        createPowerUpFromMNG(GameManager.masterMng_T2, 20);
        createPowerUpFromMNG(GameManager.masterMng_T3, 20);

        for (GameMap gm : getGameManager().gameMapList.values()) {
            if (gm.getInstanceId().intValue() != 1000) { //skip town
                createPowerUpFromJ3O(gm.getModel().getParent());
            }
        }
    }

    @Override
    public void applyPowerUp(int gcId, PowerUp translateToPowerUp) {
        // The power-up's own enum decides the effect; this method only resolves the character by
        // id.
        GameCharacter target = getGameManager().getGameCharacter(gcId);
        translateToPowerUp.getPowerUpEnum().apply(target, translateToPowerUp);
    }

    @Override
    public void managePowerUpRessourceBonus(GameCharacter target, int charge) {
        // Resource pickups reuse the reward channel: a gold-only RewardRequest whose gain is the
        // charge, sent to that player alone; processXpReward adds a non-zero gold gain to the
        // chest.
        RewardRequest rr = new RewardRequest();
        rr.setLvl((byte) 100);
        rr.setGoldReward(true);
        rr.setLootReward(false);
        rr.setXpReward(false);
        rr.setXpGain(0);
        rr.setGain(charge);
        rr.setId(target.getId());
        getRequestManager().sendToOne(target.getId(), rr);
    }

    @Override
    public ConcurrentHashMap<Integer, GameCharacter> buildTargetList(boolean isActionSkillOffensive) {
        // Offensive skills reach players plus living Merals mobs; any other skill reaches only
        // living Chaos mobs.
        ConcurrentHashMap targetList = null;
        if (isActionSkillOffensive) {
            targetList = getGameManager().getPlayerList();
            targetList.putAll(getGameManager().getLivingMobList(FactionEnum.Merals));
        } else {
            targetList = getGameManager().getLivingMobList(FactionEnum.Chaos);
        }
        return targetList;

    }

    @Override
    public void releasePlayer(boolean forceTown) {
        // Client-side release: a dead player returns at 10% HP after the death visuals are undone,
        // and in hardcore mode nothing happens at all.
        if (!getGameManager().getPlayer().isAlive()) {
            if (GameManager.GAME_HARDCORE) {
                return;
            }
            //release player from respawn menu
            //reset area effect and return HUD color to normal.
            Storage.getClientSideGameManager().getAl().setColor(Storage.getClientSideGameManager().getCurrentAmbientEnum().getAmbientColor());
            Storage.getClientSideGameManager().setUpBlurr(Storage.getClientSideGameManager().blurRange, Storage.getClientSideGameManager().blurDistance, 1.2f);
            Storage.getClientSideGameManager().setUpFog(Storage.getClientSideGameManager().getCurrentAmbientEnum().getFogColor(), Storage.getClientSideGameManager().getCurrentAmbientEnum().getFogDist(), Storage.getClientSideGameManager().getCurrentAmbientEnum().getFogInt());
            // e.g. 500 max HP brings the player back with 50 HP.
            getGameManager().getPlayer().setHp(getGameManager().getPlayer().getMaxHp() * 0.1f);
            if (forceTown) {
                getClientSideGameManager().teleportToTown();
            } else {
                getClientSideGameManager().teleportToBind();
            }
            // The penalty is the chest's gold times GOLD_DEATH_PENALITY, truncated to an int
            // before it is taken off.
            int gold = (int) (NiftyModule.chestManager.getGold() * ClientSideGameManager.GOLD_DEATH_PENALITY);
            NiftyModule.chestManager.substractGold(gold);
            tl("You lost " + gold + " gold(s).", INFO, LOG_COLOR.SYSTEM_COLOR.getColor());
            // The server gets the new state after the HP change and the teleport.
            getNetWorkManager().sendRequest(new StateUpdateRequest(getGameManager().getPlayer()));
        } else {
            // A living player only moves for a bind release; a forced town release while alive
            // does nothing here.
            if (!forceTown) {
                getClientSideGameManager().teleportToBind();
            }
        }
    }

    @Override
    public void teleportToDungeon(Integer keyId) {
        // The tier comes from the height of the portal's return position, not from where the
        // player stands now.
        int tier = GameManager.getInstanceTierFromY(getGameManager().teleporterManager.getTp(keyId).getReturnLoc().y);
        // An ineligible player stays put; eligibility and level adjustment live in the client game
        // manager.
        boolean elligible = getClientSideGameManager().isPlayerElligibleForEntrance(tier);
        if (elligible) {
            getClientSideGameManager().adjustPlayerLvlToInstance(tier);
            getGameManager().getPlayer().setLoc(getGameManager().teleporterManager.getTp(keyId).getReturnLoc());
            getGameManager().loadAmbiance(AmbientEnum.getAmbient(getGameManager().teleporterManager.getTp(keyId).getTier()), true);
            // Tiers 2 and 3 hand out the Ancient parchment only while the player holds neither it
            // nor the Shard of Power and the third tier's boss is not marked dead.
            if (tier == 2 || tier == 3) {
                //check if we should distribute quest items            
                if (getClientSideGameManager().getPlayer().getItemManager().getItemByName(QuestItemEnum.Shard_of_Power.getName()) == null && getClientSideGameManager().getPlayer().getItemManager().getItemByName(QuestItemEnum.Ancient_parchment.getName()) == null) {
                    if (!bossDeathArray[2]) {
                        QuestItem parchment = new QuestItem(QuestItemEnum.Ancient_parchment);
                        // A full inventory puts the parchment in a loot bag at the player's
                        // position instead.
                        if (!getClientSideGameManager().getPlayer().getItemManager().isFull()) {
                            GameManager.mod.addLootProcess(parchment);
                        } else {
                            GameManager.mod.lootBagProcess(getClientSideGameManager().getPlayer().getLoc(), parchment);
                            tl("The Ancient parchment has been droped on the ground !", INFO, LOG_COLOR.HUD_DIALOGUE_COLOR.getColor());
                        }
                    }
                }
            }
            // Map matrix indices start at 0, hence tier - 1.
            NiftyModule.map.updateMatrix(tier - 1);
        }
    }

    @Override
    public void entitySpotSeenUpdate() {
        // For each map, spots are flagged for all clients when any player is within MAP_RANGE of
        // the map's world location; a server running with a display flags them regardless.
        Vector3f position = null;
        boolean spawnValueToAll = false;
        for (GameMap map : getGameManager().gameMapList.values()) {
            // Reset per map so a nearby player found for one map does not carry over to the next.
            spawnValueToAll = false;
            for (GameCharacter pl : getGameManager().getPlayerList().values()) {
                position = map.getWorldLocation();
                if (position.distance(pl.getLoc()) <= ServerSideGameManager.MAP_RANGE) {
                    spawnValueToAll = true;
                    break;
                }
            }
            if (ServerMain.serverContext.equals(JmeContext.Type.Display)) {
                spawnValueToAll = true;
            }

            // Every location node of the map is cast to SpotNode before the flag is set.
            for (LocationNode spot : map.getMng().getLocationNodeList().values()) {
                ((SpotNode) spot).setSpawnValueToAll(spawnValueToAll);
            }
        }
    }

    @Override
    public void loadEntity() {
        // Nothing can be placed without a dungeon plan, so initialise has to have built one first.
        if (getGameManager().builder.getPlan() == null) {
            tl("loadEntity() : no plan found.", WARNING);
            return;
        }
        for (GameMap gm : getGameManager().gameMapList.values()) {
            gm.initialise(false);
            // Maps left without a node graph after initialising hold no spots and are skipped.
            if (gm.getMng() == null) {
                continue;
            }
            fillSpot(gm);
            tl("loadEntity() : map " + gm + ", map.getWorldLocation() = " + gm.getWorldLocation(), FINEST);
        }

        // withOutMob only logs here; fillSpot is where hostile mobs are actually skipped.
        if (GameManager.withOutMob) {
            tl("loadEntity() : GameManager is running without any mobs but Swarm !", WARNING);
        } else {
            if (!getGameManager().builder.isBossAdded()) {
                // A missing boss is reported as SEVERE only on a headless server.
                if (ServerMain.serverContext.equals(JmeContext.Type.Headless)) {
                    tl("Chaos Server v2.1 - Loading WARNING - BOSS count is wrong ! [" + getGameManager().builder.getBossCount() + "]", SEVERE);
                }
            }
        }
        tl("loadEntity() : Done.", FINE);
        tl("nbSpot = " + GameManager.nbSpot, FINE);
        tl("nbMob = " + GameManager.nbMob, FINE);
        tl("Created Npc : " + GameManager.nbMob, FINE);
        // The graph preparation flag is true only when the server runs with a display.
        prepareMapNodeGraph(ServerMain.serverContext.equals(JmeContext.Type.Display));
    }

    /**
     * Chooses and creates the mobs for one spawn spot: the spot's object name gives a category,
     * filters may veto it, then the category decides the actual NpcEnum and level. Synchronized on
     * this mod, so calls fill spots one at a time against the shared named-mob bookkeeping.
     */
    @Override
    public synchronized void fillSpot(SpotNode s, GameMap map) {
        try {
            // Random spots get 1 to 3 slots, both included; only the Minion branch loops over this
            // count.
            if (s.isRandom()) {
                s.setMaxElem(FastMath.nextRandomInt(1, 3));
            }
            // A spot with zero slots is logged and left empty.
            if (s.getMaxElem() == 0) {
                tl("fillSpot() : " + s.getId() + " from map " + s.getGameMap() + " ignored", FINEST);
                return;
            }
            s.setMap(map);
            // Tier of the instance at the spot's height; every random pick below draws from this
            // tier's pools.
            int _tier = GameManager.getInstanceTierFromY(s.getLoc().y);

            NpcEnum npcEnum = null;

            // Placeholder names from the map models map to random picks from the tier's minion,
            // champion or named pools; any other name must be an exact NpcEnum constant, or
            // valueOf throws and the catch below logs the spot.
            if (s.getObjectName().equalsIgnoreCase("Spider")) {
                npcEnum = NpcEnum.getRandomMinion(_tier);
            } else if (s.getObjectName().equalsIgnoreCase("Giant_Spider")) {
                npcEnum = NpcEnum.getRandomChampion(_tier);
            } else if (s.getObjectName().equalsIgnoreCase("Skeleton")) {
                npcEnum = NpcEnum.getRandomMinion(_tier);
            } else if (s.getObjectName().equalsIgnoreCase("BlackWidow")) {
                npcEnum = NpcEnum.getRandomNamed(_tier);
            } else if (s.getObjectName().equalsIgnoreCase("Haniel")) {
                npcEnum = NpcEnum.getRandomNamed(_tier);
            } else if (s.getObjectName().equalsIgnoreCase("Theric")) {
                npcEnum = NpcEnum.getRandomNamed(_tier);
            } else if (s.getObjectName().equalsIgnoreCase("Rafa")) {
                npcEnum = NpcEnum.getRandomNamed(_tier);
            } else if (s.getObjectName().equalsIgnoreCase("Archivist_Samuel")) {
                npcEnum = NpcEnum.getRandomNamed(_tier);
            } else {
                npcEnum = NpcEnum.valueOf(s.getObjectName());
            }

            // Boss placeholders outside T13D maps become a random named mob for the map's floor +
            // 1, except Captain_Ironside.
            if ((npcEnum.getTypeEnum().equals(NpcTypeEnum.Boss)) && (!s.getGameMap().contains("T13D")) && (!npcEnum.equals(NpcEnum.Captain_Ironside))) {
                npcEnum = NpcEnum.getRandomNamed(map.getMatrixFloor() + 1);
            }
            // Filters apply only to non-Merals mobs: withOutMob skips them all, specialMobOnly
            // skips minions, and bossOnly keeps only bosses and Member_of_The_Council.
            if (!npcEnum.getFaction().equals(FactionEnum.Merals)) {
                if (GameManager.withOutMob) {
                    return;
                }
                if (GameManager.specialMobOnly) {
                    if (npcEnum.isMinion()) {
                        return;
                    }
                }
                if (GameManager.bossOnly && (!npcEnum.isBoss()) && npcEnum != NpcEnum.Member_of_The_Council) {
                    return;
                }
            }

            int mapLvl = map.getSpotLvl();
            int refLvl = (int) GameManager.getMaxLvl(_tier, GameManager.GAME_DIFFICULTY);
            // Spot level is a random value from mapLvl - 1 to mapLvl + 3 clamped to 1..refLvl;
            // with mapLvl 5 and refLvl 6, draws of 4 to 8 become 4, 5, 6, 6, 6.
            int randomLvl = FastMath.nextRandomInt(mapLvl - 1, mapLvl + 3);
            int sLvl = Math.max(1, Math.min(randomLvl, refLvl));

            Npc gc = null;
            // Caps champions at one per spot within the Minion loop.
            int cptChampion = 0;
            float rand;
            // Merals bosses are created at the tier cap; hostile bosses are replaced by the tier's
            // boss from getBoss(_tier - 1), created at mapLvl + 2, flagged on the builder and
            // stored in the boss list that checkEligibility reads.
            if (npcEnum.getTypeEnum().equals(NpcTypeEnum.Boss)) {
                if (npcEnum.getFaction().equals(FactionEnum.Merals)) {
                    gc = createMob(s, new Npc(npcEnum), refLvl);
                } else {
                    npcEnum = NpcEnum.getBoss(_tier - 1);
                    gc = new Npc(npcEnum);
                    createMob(s, gc, mapLvl + 2);
                    getGameManager().builder.setBossAdded();
                    getGameManager().getBossList().put(npcEnum, gc);
                    tl("fillSpot() : boss " + gc.getLogName() + " lvl " + gc.getLvl() + " added !", FINE);
                }
            } else if (npcEnum.getTypeEnum().equals(NpcTypeEnum.Minion)) {

                // Each slot becomes a minion unless this is a random spot, its map level reaches
                // championMinSpotLvl, no champion was placed yet and the roll is under
                // championPopRate.
                for (int i = 0; i < s.getMaxElem(); i++) {
                    rand = FastMath.nextRandomFloat();
                    if (cptChampion == 0 && rand < getGameManager().championPopRate && mapLvl >= getGameManager().championMinSpotLvl && s.isRandom()) {

                        // That champion slot becomes a named mob when this map has none yet and
                        // the tier still has a free one; addedNamedMapId records the map and
                        // setAdded marks the named as taken.
                        if (!getGameManager().getAddedNamedMapId().contains(map.getId()) && NpcEnum.isNamedFree(_tier)) {
                            NpcEnum minionType = NpcEnum.getNextFreeNamed(_tier);
                            minionType.setAdded(true);
                            getGameManager().getAddedNamedMapId().add(map.getId());
                            gc = createMob(s, new Npc(minionType), sLvl);
                            tl("fillSpot() : named " + gc.getLogName() + " lvl " + sLvl + " added !", FINE);

                        } else {
                            gc = createMob(s, new Npc(NpcEnum.getRandomChampion(_tier)), sLvl);
                        }
                        cptChampion++;
                    } else {
                        gc = createMob(s, new Npc(NpcEnum.getRandomMinion(_tier)), sLvl);
                    }
                }
            } else if (npcEnum.getTypeEnum().equals(NpcTypeEnum.Champion)) {

                // Champion placeholders first try the same one-named-per-map rule, renaming the
                // spot so its object name matches the named that spawned.
                if (mapLvl >= getGameManager().championMinSpotLvl && !getGameManager().getAddedNamedMapId().contains(map.getId()) && NpcEnum.isNamedFree(_tier)) {
                    NpcEnum championType = NpcEnum.getNextFreeNamed(_tier);
                    championType.setAdded(true);
                    getGameManager().getAddedNamedMapId().add(map.getId());
                    s.setObjectName(championType.name());
                    gc = createMob(s, new Npc(championType), sLvl);
                    tl("fillSpot() : named " + gc.getLogName() + " lvl " + sLvl + " added !", FINE);

                } else if (mapLvl >= getGameManager().championMinSpotLvl) {
                    boolean spawnQuestObjective = false;
                    //spawn the kill objectives of quests not yet placed
                    NpcEnum q = null;
                    // Every quest not yet placed whose first event is a kill spawns its target on
                    // this very spot in one pass; setForcedQuestObjective(true) keeps later spots
                    // from spawning it again.
                    for (QuestEnum question : QuestEnum.values()) {
                        if (!question.isForcedQuestObjective() && question.getQuestEvent(0).getEvent().equals(QuestEventEnum.dead)) {
                            // The target NpcEnum is found by the name of the objective's
                            // observable.
                            q = NpcEnum.valueOf(question.getQuestEvent(0).getObj().getObservable().getName());
                            gc = createMob(s, new Npc(q), sLvl);
                            question.setForcedQuestObjective(true);
                            spawnQuestObjective = true;
                        }
                    }
                    // Only when no quest target was placed does the spot get a random champion
                    // instead.
                    if (!spawnQuestObjective) {
                        gc = createMob(s, new Npc(NpcEnum.getRandomChampion(_tier)), sLvl);
                    }
                } else {
                    // Below championMinSpotLvl champion placeholders fall back to a random minion.
                    gc = createMob(s, new Npc(NpcEnum.getRandomMinion(_tier)), sLvl);
                }
            } else if (npcEnum.getTypeEnum().equals(NpcTypeEnum.Named)) {
                // Named placeholders skip the per-map check but still record the map, so a later
                // champion spot on this map cannot add a second named.
                if (mapLvl >= getGameManager().championMinSpotLvl && NpcEnum.isNamedFree(_tier)) {
                    NpcEnum namedType = NpcEnum.getNextFreeNamed(_tier);
                    namedType.setAdded(true);
                    getGameManager().getAddedNamedMapId().add(map.getId());
                    s.setObjectName(namedType.name());
                    gc = createMob(s, new Npc(namedType), sLvl);
                    tl("fillSpot() : named " + gc.getLogName() + " lvl " + sLvl + " added !", FINE);
                } else {
                    gc = createMob(s, new Npc(NpcEnum.getRandomChampion(_tier)), sLvl);
                }
            } else if (npcEnum.getTypeEnum().equals(NpcTypeEnum.Member_Of_Council)) {
                gc = createMob(s, new Npc(npcEnum), sLvl);
                tl("fillSpot() : " + gc.getLogName() + " lvl " + sLvl + " added !", FINE);
            } else if (npcEnum.getTypeEnum().equals(NpcTypeEnum.Crystal)) {
                gc = createMob(s, new Npc(NpcEnum.Crystal), refLvl);
            } else if (npcEnum.isGuard()) {
                // Guards are drawn from the guard pool at the map's own level rather than the
                // clamped spot level.
                gc = createMob(s, new Npc(NpcEnum.getRandomGuard()), mapLvl);

            } else if (npcEnum.equals(NpcEnum.Corrupted_Crystal)) {
                // Corrupted_Crystal is tested after the guard check, so it reaches this branch
                // only if it is not a guard.
                gc = createMob(s, new Npc(NpcEnum.Corrupted_Crystal), refLvl);
            } else if (npcEnum.getTypeEnum().equals(NpcTypeEnum.Witches)) {
                gc = createMob(s, new Npc(npcEnum), refLvl);
                tl("fillSpot() : " + gc.getLogName() + " lvl " + refLvl + " added !", FINE);
            } else {
                // Any other type is created at level 1.
                gc = createMob(s, new Npc(npcEnum), 1);
            }

            // An empty spot after filling is only logged as a warning, not retried.
            if (s.getNbElem() == 0) {
                tl("fillSpot() : " + s.getLogName() + " is empty for " + npcEnum.getTypeEnum(), WARNING);
            }
            tl("fillSpot() : " + s.getLogName() + " successfully filled. (" + s.getNbElem() + ")", FINER);
            tl("fillSpot() : " + s, FINEST);
        } catch (Exception e) {
            tl("fillSpot() : " + s.getObjectName(), WARNING);
            Tools_2.exceptionToLogger(e);
        }
    }

    @Override
    public void updateTextNodeColor(GameCharacter player, GameCharacter gc) {
        GameManager.updateTextNodeColor(gc.getTxt_Name(), player.getLvl(), gc.getLvl());
    }

    @Override
    public void updateScoreTab(short[][] playersScore, int[] scoreBoardScale) {
        NiftyModule.scoreTab.updateScoreTab(playersScore, scoreBoardScale);
    }

    @Override
    public void manageTeleporter(Screen screen) {
    }

    @Override
    public void loadTeleporter(TreeMap<Integer, String> tpList) {

        // Every registered portal is listed by key and activated, so no dungeon portal needs
        // unlocking in this mode.
        for (ZonePortal zp : getGameManager().teleporterManager.getTpList().values()) {
            tpList.put(zp.getKeyId(), zp.getName());
            getGameManager().teleporterManager.activateTp(zp.getKeyId()); //activate all zp

        }

    }

    @Override
    public void initialisePlayerLvl(GameCharacter gc) {
        // New characters start at the tier-one minimum level for the current difficulty.
        gc.setLvlAndUpdate((int) GameManager.getMinLvl(1, GameManager.GAME_DIFFICULTY));

    }

    /**
     * Checks a rune before the confirmation popup; each failure prints an error line and returns
     * false. Resurrection needs a dungeon tier, non-hardcore play and a dead selected target
     * within Resurrection range; Portal and Soul runes need only a dungeon tier; Respe and any
     * other rune pass.
     */
    public boolean checkRuneElligible(final Rune rune, final HudScreenController hudScreenController, GameCharacter player, GameCharacter target) {

        if (rune.getConsommableEnumOrdinal() == ConsommableEnum.Rune_Rez.ordinal()) {
            if (GameManager.getTierFromY(player) == 0 || GameManager.GAME_HARDCORE) {
                tl("You cannot use " + rune.getName() + " here !", INFO, LOG_COLOR.ERROR_COLOR.getColor());
                return false;
            }
            if (target == null) {
                tl("You must choose a target !", INFO, LOG_COLOR.ERROR_COLOR.getColor());
                return false;
            }
            if (target.isAlive()) {
                tl(target.getName() + " is not dead !", INFO, LOG_COLOR.ERROR_COLOR.getColor());
                return false;
            }
            if (player.getRange(target) > SkillEnum.Resurrection.getRange()) {
                tl("You are too far away from " + target.getName() + " !", INFO, LOG_COLOR.ERROR_COLOR.getColor());
                return false;
            }
        } else if (rune.getConsommableEnumOrdinal() == ConsommableEnum.Rune_Portal.ordinal() || rune.getConsommableEnumOrdinal() == ConsommableEnum.Rune_Soul.ordinal()) {
            if (GameManager.getTierFromY(player) == 0) {
                tl("You cannot use " + rune.getName() + " here !", INFO, LOG_COLOR.ERROR_COLOR.getColor());
                return false;
            }
        } else if (rune.getConsommableEnumOrdinal() == ConsommableEnum.Rune_Respe.ordinal()) {
        }
        return true;
    }

    /**
     * Wraps the rune's effect in a delayed action on the HUD controller and shows a confirmation
     * popup; the effect and the charge use run only when the callable is called.
     */
    private void fireRune(final Rune rune, final HudScreenController hudScreenController, final Player player, final GameCharacter target) {

        hudScreenController.setDelayedAction(new Callable() {

            @Override
            public Object call() {
                if (rune.getConsommableEnumOrdinal() == ConsommableEnum.Rune_Soul.ordinal()) {
                    // The Soul rune copies the player's location for binding and plays the bind
                    // effect at that spot.
                    player.copyLocForBind();
                    getSoundsManager().playSoundFromList("RuneSoul");
                    getWorldManager().runSafeFX("Bind", getWorldManager().getWorldNode(), player.getLoc());

                } else if (rune.getConsommableEnumOrdinal() == ConsommableEnum.Rune_Portal.ordinal()) {
                    getClientSideGameManager().teleportToTown();
                    getSoundsManager().playSoundFromList("RuneRecall");

                } else if (rune.getConsommableEnumOrdinal() == ConsommableEnum.Rune_Rez.ordinal()) {

                    ActionRequest ar = new ActionRequest();
                    // Resurrection goes to the server as a skill action on the target; the single
                    // row of the id matrix holds the target id and three fixed values.
                    ar.setWith(player, SkillEnum.Resurrection, new int[][]{{target.getId(), 0, -1, 0}}, target.getLoc());
                    ar.setRequestFightStatus(ActionRequest.FightStatus.Fire);
                    ar.setActionAnimId(0);
                    ar.setActionFromSkillEnum(true);
                    // Custom power is minus 15% of the target's max HP, e.g. -150 for a 1000 HP
                    // target.
                    ar.setCustomPower((int) (target.getMaxHp() * -0.15f));

                    Storage.getNetWorkManager().sendRequest(ar);
                    getSoundsManager().playSoundFromList("RuneRecall");

                } else if (rune.getConsommableEnumOrdinal() == ConsommableEnum.Rune_Respe.ordinal()) {
                    hudScreenController.respeLanneTia();

                }
                // A charge is used for every rune type; the rune leaves the inventory once its
                // charges reach 0.
                rune.removeCharge();
                if (rune.getCharge() == 0) {
                    player.getItemManager().remove(rune);
                }
                return null;
            }
        });
        hudScreenController.showPopup("Confirm use of the " + rune.getName() + " ?");
    }

    @Override
    public void useRune(AbstractItem rune, HudScreenController hudScreenController) {
        Rune rn = (Rune) rune;
        // The selected target may be null; checkRuneElligible rejects that case for Resurrection.
        Player player = ((Player) Storage.getGameManager().getPlayer());
        GameCharacter target = player.getTarget();

        if (checkRuneElligible(rn, hudScreenController, player, target)) {
            fireRune(rn, hudScreenController, player, target);
        }

    }

    @Override
    public void customHUDStartScreen() {

        // Help opens automatically while the skill book is still at level 1.
        if (getGameManager().getPlayer().getSkillManager().getBookLvl() == 1.0f) {
            getNiftyManager().hudScreenController.showHelp();
        }
        // The dungeon matrix from the login environment seeds the map, which starts on index 0.
        NiftyModule.map.setWithMatrix(getNiftyManager().loadScreenController.envRequest.getMatrix());
        NiftyModule.map.updateMatrix(0);
    }

    @Override
    public void customHUDEndScreen() {
        NiftyModule.blackMarket.resetLockedInvSlot();
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
        // Seven of the eight modules bound here are the ones addGuiModule creates; teleporter is
        // not assigned in this class.
        NiftyModule.quest.customBind(nifty, screen);
        NiftyModule.questLog.customBind(nifty, screen);
        NiftyModule.map.customBind(nifty, screen);
        NiftyModule.reroll.customBind(nifty, screen);
        NiftyModule.blackMarket.customBind(nifty, screen);
        NiftyModule.teleporter.customBind(nifty, screen);
        NiftyModule.scoreTab.customBind(nifty, screen);
        NiftyModule.success.customBind(nifty, screen);

    }

    /**
     * Server-side kill handler. The death of a player or Merals ally costs the victim XP; any
     * other death rewards, once, each player within 100 units with XP and gold or VP; a boss death
     * reopens the swarm.
     */
    @Override
    public void manageXpReward(float playerFortune, GameCharacter killer, GameCharacter entity) {
        float killerFortune = killer.getValueAndBuff(ObjectStateEnum.FORTUNE);
        int instanceTierFromY = GameManager.getInstanceTierFromY(killer.getLoc().y);
        // Trace counters: one death for the victim and one kill for the killer.
        entity.addTraceValue("DT", 1);
        killer.addTraceValue("KL", 1);
        if (entity.isHuman() || entity.getNpcEnum().getFaction().equals(FactionEnum.Merals)) {
            //a player or an ally died
            killer.setTarget(null);
            RewardRequest rr = new RewardRequest();
            rr.setLvl((byte) entity.getLvl());
            rr.setId(entity.getId());
            rr.setGoldReward(false);
            rr.setLootReward(false);
            rr.setXpReward(true);
            // The victim keeps its XP minus 10, clamped to 0..100: 45 becomes 35, 5 becomes 0, and
            // 200 becomes 100.
            rr.setXpGain((int) FastMath.clamp(entity.getXp() - 10, 0, 100));
            getRequestManager().sendToOne(entity.getId(), rr);
            // The server copy is set to the same value the victim's client receives.
            entity.setXp(rr.getXpGain());
            return;
        }
        if (!entity.isHasRewarded()) { //process only first kill
            entity.setHasRewarded(true);
        } else {
            return;
        }

        // Level cap of the killer's tier; players at or above it get no XP, and it sets the
        // golem's VP reward.
        int refLvl = (int) GameManager.getMaxLvl(instanceTierFromY, GameManager.GAME_DIFFICULTY);

        for (GameCharacter gc : getGameManager().getPlayerList().values()) {
            int rank = GameManager.getDiffRank(gc.getLvl(), entity.getLvl());
            // Only players within 100 of the victim share the reward; the rank from the level gap
            // decides whether XP is given at all.
            if (gc.getRange(entity) <= 100) {

                RewardRequest rr = new RewardRequest();
                rr.setId(gc.getId());
                rr.setXpReward(rank > 0);
                float xpGain = 0;
                if (rank > 0) {
                    xpGain = entity.getGivenXp(rank);
                }
                rr.setXpGain((int) xpGain);

                int goldCoef = 0;
                // A Dark Golem pays VP instead of gold: refLvl - 1 points, e.g. 19 at a cap of 20,
                // also added to the player's VP trace.
                if (entity.getNpcEnum() == NpcEnum.Dark_Golem) {
                    goldCoef = refLvl - 1; //the gain field carries VP here
                    rr.setVpReward(true);
                    rr.setGoldReward(false);
                    gc.addTraceValue("VP", goldCoef);

                } else {
                    rr.setVpReward(false);
                    rr.setGoldReward(true);
                    // Gold grows with the summed fortune: 10 base gold with a total fortune of 20
                    // gives 12.
                    goldCoef = (int) (entity.getGivenGold() * (1f + (playerFortune + killerFortune) / 100));
                    // Regular mobs keep their gold only when the roll is at most 0.5 + fortune /
                    // 100, a 70% chance with fortune 20; bosses and named mobs always pay.
                    if (!(entity.getNpcEnum().isBoss() || entity.getNpcEnum().isNamed()) && (FastMath.nextRandomFloat() > 0.5f + ((playerFortune + killerFortune) / 100))) {
                        goldCoef = 0;
                    }
                }
                rr.setGain(goldCoef);
                rr.setNpcId(entity.getId());
                rr.setLvl((byte) entity.getLvl());
                rr.setFortune(playerFortune);
                if (gc.getLvl() >= refLvl) {
                    rr.setXpReward(false);
                }
                // applyData updates the server copy first; the XP field then carries the player's
                // new total, which processXpReward compares with the client's old XP.
                rr.applyData(gc);
                rr.setXpGain(gc.getXp());
                // A level-up is broadcast with a fresh state so every client sees the new level;
                // otherwise only that player is told.
                if (rr.isLvlUp()) {
                    getRequestManager().sendToAll(rr);
                    getRequestManager().sendToAll(new StateUpdateRequest(gc));
                } else {
                    getRequestManager().sendToOne(gc.getId(), rr);
                }
            }

        }
        // Killing any boss gives the current or next swarm event 180 seconds and re-enables swarms
        // that /startSoulEater or /startAvatar switched off.
        if (entity.getNpcEnum().isBoss()) { //if boss died                        
            ((ClassicMod) GameManager.mod).setSwarmSpawnTimeLeft(60 * 3f);
            ((ClassicMod) GameManager.mod).setSwarmEnabled(true);
        }

    }

    @Override
    public void buildConsoleModServerCommand(Console console) {

        // /sqe broadcasts a quest event to every client as /fireQuestEvent with quest ordinal,
        // objective index and tier.
        console.registerCommand(new ConsoleCommand("/sqe", Integer.class, Integer.class, Integer.class) {
            /*
             FireQuestEvent
             */

            @Override
            public void process() {
                MessageRequest mr = new MessageRequest("/fireQuestEvent " + getArgAsInteger(0) + " " + getArgAsInteger(1) + " " + getArgAsInteger(2));
                getRequestManager().sendToAll(mr);

            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });

        console.registerCommand(new ConsoleCommand("/sharedQuestEvent", Integer.class, Integer.class, Integer.class) {
            /*
             FireQuestEvent
             */

            @Override
            public void process() {
                MessageRequest mr = new MessageRequest("/fireQuestEvent " + getArgAsInteger(0) + " " + getArgAsInteger(1) + " " + getArgAsInteger(2));
                // /sharedQuestEvent sends the same message to everyone except the issuing user's
                // connection.
                getRequestManager().sendToAllButOne(getRequestManager().getMyServer().getConnection(getUserId()), mr);

            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });

        // Server side of death release: a dead player is restored to 10% HP and MP with a RESET
        // effect and told to run its own /release, while the other clients get the new state. A
        // living player may only use a non-town release from tier 0.
        console.registerCommand(new ConsoleCommand("/release", String.class) {

            /*
             manage the res process
             */
            @Override
            public void process() {
                //release player from respawn menu
                boolean forceTown = ((String) getArg(0)).contains("town");
                // Unknown user ids are ignored.
                GameCharacter gcInterupt = getGameManager().getGameCharacter(getUserId());
                if (gcInterupt != null) {
                    if (!gcInterupt.isAlive()) {
                        if (GameManager.GAME_HARDCORE) {
                            // In hardcore mode the dead stay dead and only get this message.
                            getRequestManager().sendToOne(getUserId(), new MessageRequest(LOG_COLOR.ERROR_COLOR.ordinal(), "Your soul is lost for eternity. Rest in peace..."));
                            return;
                        }
                        StateUpdateRequest sur = new StateUpdateRequest(gcInterupt);
                        // e.g. 800 max HP gives 80 HP; both values are cast to short for the
                        // request.
                        sur.setHp((short) (gcInterupt.getMaxHp() * 0.1f));
                        sur.setMp((short) (gcInterupt.getMaxMp() * 0.1f));
                        sur.setEffectId((byte) EffectDefinitionEnum.RESET.ordinal());
                        sur.applyData(gcInterupt);
                        getRequestManager().sendToOne(getUserId(), new MessageRequest("/release " + (String) getArg(0)));
                        getRequestManager().sendToAllButOne(getRequestManager().getMyServer().getConnection(getUserId()), sur);
                    } else {
                        if (forceTown) {
                            getRequestManager().sendToOne(getUserId(), new MessageRequest(LOG_COLOR.ERROR_COLOR.ordinal(), "You are not dead !"));
                        } else {
                            if (GameManager.getInstanceTierFromY(gcInterupt.getLoc().y) == 0) {
                                getRequestManager().sendToOne(getUserId(), new MessageRequest("/release " + (String) getArg(0)));
                            } else {
                                getRequestManager().sendToOne(getUserId(), new MessageRequest(LOG_COLOR.ERROR_COLOR.ordinal(), "While alive, you can only recall from Fort Merals."));
                            }
                        }
                    }
                }
            }

            @Override
            public boolean parseLine(String line) {
                // The argument is everything after the first space, so "/release town" yields
                // "town"; with no space, indexOf gives -1 and the whole line is taken. An empty
                // remainder, as in "/release ", rejects the line.
                if (!"".equalsIgnoreCase(line.substring(line.indexOf(" ") + 1))) {
                    getArgs().add(line.substring(line.indexOf(" ") + 1));
                    return true;
                }
                return false;
            }
        });

        console.registerCommand(new ConsoleCommand("/startSoulEater", String.class) {

            @Override
            public void process() {
                ((ClassicMod) GameManager.mod).setSwarmEnabled(false);
                // Swarms were switched off just above, even if the method returns because the user
                // is unknown.
                GameCharacter soulEater = getGameManager().getGameCharacter(NpcEnum.Soul_Eater);
                GameCharacter player = getGameManager().getGameCharacter(getUserId());
                if (player == null) return;
                if (soulEater != null) {
                    // Only a living Soul Eater still in phase shift is woken: it leaves phase
                    // shift and passive mode, targets the issuer, turns aggressive, and all
                    // clients get its state and the SOULEATER_SPAWN event.
                    if (soulEater.isAlive() && soulEater.isPhaseShift()) {
                        soulEater.setPhaseShift(false);
                        soulEater.getAiControl().setPassiveMode(false);
                        soulEater.setTarget(player);
                        soulEater.setAggro();
                        StateUpdateRequest su = new StateUpdateRequest();
                        su.set(soulEater);
                        su.applyData(soulEater);
                        getRequestManager().sendToAll(su);
                        scriptedEventRequest.setGameCharacterId(-1);
                        scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.SOULEATER_SPAWN.ordinal());
                        scriptedEventRequest.setValue(true);
                        getRequestManager().sendToAll(scriptedEventRequest);
                    }
                }
            }

            @Override
            public boolean parseLine(String line) {
                // Same argument rule as /release: the text after the first space, rejected when
                // empty.
                if (!"".equalsIgnoreCase(line.substring(line.indexOf(" ") + 1))) {
                    getArgs().add(line.substring(line.indexOf(" ") + 1));
                    return true;
                }
                return false;
            }
        });

        console.registerCommand(new ConsoleCommand("/startAvatar", String.class) {

            @Override
            public void process() {
                ((ClassicMod) GameManager.mod).setSwarmEnabled(false);
                GameCharacter av = getGameManager().getGameCharacter(NpcEnum.Avatar_of_Chaos);
                GameCharacter player = getGameManager().getGameCharacter(getUserId());
                if (player == null) return;
                if (av != null) {
                    // The Avatar is only taken out of phase shift; unlike the Soul Eater it gets
                    // no target, aggro or passive-mode change here.
                    if (av.isAlive() && av.isPhaseShift()) {
                        av.setPhaseShift(false);
                        StateUpdateRequest su = new StateUpdateRequest();
                        su.set(av);
                        su.applyData(av);
                        getRequestManager().sendToAll(su);
                        scriptedEventRequest.setGameCharacterId(-1);
                        scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.AVATAR_SPAWN.ordinal());
                        scriptedEventRequest.setValue(true);
                        getRequestManager().sendToAll(scriptedEventRequest);
                    }
                }
            }

            @Override
            public boolean parseLine(String line) {
                // Same argument rule as /release.
                if (!"".equalsIgnoreCase(line.substring(line.indexOf(" ") + 1))) {
                    getArgs().add(line.substring(line.indexOf(" ") + 1));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void buildConsoleModClientCommand(Console console) {
        // Client counterpart of /sqe. Arguments are quest ordinal, objective index and tier; an
        // ordinal outside QuestEnum throws, and the objective's object must be a QuestItemEnum for
        // the cast to succeed.
        console.registerCommand(new ConsoleCommand("/fireQuestEvent", Integer.class, Integer.class, Integer.class) {
            /*
             FireQuestEvent
             */

            @Override
            public void process() {
                QuestEnum qe = QuestEnum.values()[getArgAsInteger(0)];
                String qName = qe.getTitle();
                int qoIndex = getArgAsInteger(1);
                int tier = getArgAsInteger(2);
                QuestObjective qo = getClientSideGameManager().getQuestManager().getQuest(qName).getQuestObjective(qoIndex);
                QuestItemEnum qie = (QuestItemEnum) qo.getObj();
                QuestItem obj = new QuestItem(qie);
                // The event carries the objective's event name, a new QuestItem and the tier.
                qie.fireEventNotify(new CustomStateEvent<>(qo.getEvent().name(), obj, 0, tier, -1, null));
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });
    }

    @Override
    public boolean isClientLoginAccepted() {
        // Logins are accepted only while fewer than four players are connected, so four is the
        // maximum.
        return getGameManager().getPlayerList().size() < 4;
    }

    @Override
    public void customizeTown(Node volumes) {
    }

    /**
     * Links town and dungeon only for T11D or T50D maps. Floor 0 gives i = 1, so the town portal
     * at dungeonPortal_T1 gets key 1001 and the name "Tier 1 - " plus the map title, and leads to
     * the map's LOC_ReturnPosition.
     */
    @Override
    public void customizeGameMap(Node town, GameMap instance) {
        int i = instance.getMatrixFloor() + 1;
        if (instance.getName().contains("T11D") || instance.getName().contains("T50D")) {
            Integer tpKey = (Integer) instance.getModel().getUserData("id");
            Vector3f tpLoc = town.getChild("dungeonPortal_T" + i).getWorldTranslation();
            Vector3f destTpLoc = instance.getModel().getChild("LOC_Portal").getWorldTranslation();
            Vector3f townLoc = town.getChild("dungeonEntrance_T" + i).getWorldTranslation();
            Vector3f returnLoc = instance.getModel().getChild("LOC_ReturnPosition").getWorldTranslation();
            // This town-to-dungeon portal is registered with the teleporter manager, where
            // teleportToDungeon and loadTeleporter look it up by key.
            ZonePortal zp = getWorldManager().addPortalToDungeon(getGameManager(), getGameManager().instanceList.get("TOWN"), tpLoc, returnLoc, i);
            zp.setName("Tier " + i + " - " + instance.getMapTitle());
            zp.setKeyId(1000 + i);
            zp.setReturnLoc(returnLoc);
            getGameManager().teleporterManager.registerTp(zp.getKeyId(), zp);

            // The way back is a portal at LOC_Portal leading to the town entrance, keyed by the
            // map model's "id" user data; it is not registered with the teleporter manager here.
            zp = getWorldManager().addPortalToTown(getGameManager(), getGameManager().instanceList.get("DUNGEON"), destTpLoc, townLoc, 0);
            zp.setName("tp tier " + i);
            zp.setKeyId(tpKey);
            zp.setReturnLoc(townLoc);
        }
    }

    /**
     * Client handler for a RewardRequest: credits gold or VP, applies the XP difference and feeds
     * the skill book, then rolls keys, quest items, equipment, potions and boss modifiers when the
     * request allows loot.
     */
    @Override
    public void processXpReward(GameCharacter target, GameCharacter killed, RewardRequest request) {

        // A non-zero gain is gold when the gold flag is set and VP otherwise; the golem reward
        // arrives with the gold flag off.
        if (request.getGain() != 0) {
            if (request.isGoldReward()) {
                NiftyModule.chestManager.addGold(request.getGain());
                tl("You earned " + request.getGain() + " gold(s).", INFO, LOG_COLOR.SYSTEM_COLOR.getColor());
            } else {
                getGameManager().getPlayer().getRessource().addRessource(GeneralRessourceEnum.VP, request.getGain());
                tl("You earned " + request.getGain() + " Victory Point(s).", INFO, LOG_COLOR.PRIVATE_COLOR.getColor());
            }
        }
        float oldBookLvl = getGameManager().getPlayer().getSkillManager().getBookLvl();
        int oldXP = target.getXp();
        // The request carries the new XP total, so the difference is what was earned: old 120 and
        // received 150 gives 30.
        int diffXpGain = request.getXpGain() - oldXP;
        float playerFortune = request.getFortune();
        if (request.isXpReward() && diffXpGain > 0) {
            target.setXp(request.getXpGain());
            tl("You earned " + diffXpGain + " xp.", INFO, LOG_COLOR.SYSTEM_COLOR.getColor());
        }
        if (killed == null) { //in case we synch an old event...
            return;
        }
        if (diffXpGain > 0) {
            getGameManager().getPlayer().getSkillManager().addXp(diffXpGain);
            // A higher skill book level after adding XP is reported to the server with /sbLvlUp
            // and the new whole level.
            if (getGameManager().getPlayer().getSkillManager().getBookLvl() > oldBookLvl) {
                getNetWorkManager().sendRequest(new MessageRequest("/sbLvlUp " + (int) getGameManager().getPlayer().getSkillManager().getBookLvl()));
            }
        }

        //LOOT MANAGER
        if (request.isLootReward()) {
            // Fortune from the request plus the player's own, as a fraction: 10 + 15 gives 0.25,
            // which lowers the loot and unique rolls by that much.
            float fortune = (playerFortune + target.getValueAndBuff(ObjectStateEnum.FORTUNE)) / 100;
            float lootRate = FastMath.nextRandomFloat() - fortune;
            NpcEnum npcEnum = killed.getNpcEnum();
            //keys
            float keyRate = FastMath.nextRandomFloat();
            // Key drops use their own unmodified roll against the mob type's key drop rate.
            if (keyRate < npcEnum.getTypeEnum().getKeyDropRate()) {
                GameKey gKey = new GameKey(npcEnum.getTypeEnum().getKeySerialId());
                getGameManager().getPlayer().getRessource().registerKey(gKey);
                tl("You found a key !", INFO, LOG_COLOR.SYSTEM_COLOR.getColor());
            }

            //QUEST ITEM            
            AbstractItem questItem = null;
            Npc npc = (Npc) killed;
            // A mob carrying a quest item always drops it, into the inventory or into a loot bag
            // when full.
            if (npc.getQuestItemEnum() != null) {
                QuestItem qi = new QuestItem(npc.getQuestItemEnum());
                if (!getGameManager().getPlayer().getItemManager().isFull()) {
                    addLootProcess(qi);
                } else {
                    lootBagProcess(npc.getLoc(), qi);
                }
                questItem = null;
            }

            //EQUIP & POTIONS STUFF
            if (lootRate <= npcEnum.getLootRate()) {
                float lootCoef = npcEnum.getLootCoef() + fortune;
                AbstractItem loot = null;

                if (npcEnum.getLootList().length > 0) {
                    if (npcEnum.getTypeEnum().equals(NpcTypeEnum.Named) || npcEnum.getTypeEnum().equals(NpcTypeEnum.Boss)) {
                        int tierFromY = GameManager.getTierFromY(getGameManager().getPlayer());
                        int refLvl = (int) GameManager.getMaxLvl(tierFromY, GameManager.GAME_DIFFICULTY);
                        float uniqueRate = FastMath.nextRandomFloat() - fortune;
                        // Named and boss mobs with a loot list give a unique item when their roll
                        // minus fortune is at most 0.1; two thirds come from the mob's own list,
                        // the rest from all UniqueItemEnum values, at the player's tier cap.
                        if (uniqueRate <= 0.1f) {
                            float customItemRate = FastMath.nextRandomFloat();
                            if (customItemRate < 0.66f) {
                                loot = AbstractItemManager.genUniqueItem(npcEnum.getLootList()[FastMath.nextRandomInt(0, npcEnum.getLootList().length - 1)], refLvl);
                            } else {
                                UniqueItemEnum customUniqueItem = UniqueItemEnum.values()[FastMath.nextRandomInt(0, UniqueItemEnum.values().length - 1)];
                                loot = AbstractItemManager.genUniqueItem(customUniqueItem, refLvl);
                            }
                        }
                    }
                }
                if (loot == null) {
                    // Otherwise a generated item, using the mob's loot coefficient plus fortune
                    // and the victim's level from the request.
                    loot = AbstractItemManager.genLoot(null, lootCoef, request.getLvl());
                }
                //if potion, check count per type
                boolean isFull = false;
                if (loot instanceof Potion) {
                    Potion pt = (Potion) loot;
                    // Potion ordinal 0 is counted as heal and 1 as energy; either is refused when
                    // the new total would exceed maxPotionPerType. Other items need a free
                    // inventory slot.
                    if (pt.getConsommableEnumOrdinal() == 0) {
                        isFull = getGameManager().getPlayer().getItemManager().getHealPotionCount() + pt.getCharge() > InventoryManager.maxPotionPerType;
                    } else if (pt.getConsommableEnumOrdinal() == 1) {
                        isFull = getGameManager().getPlayer().getItemManager().getEnergyPotionCount() + pt.getCharge() > InventoryManager.maxPotionPerType;
                    } else {
                        isFull = getGameManager().getPlayer().getItemManager().isFull();
                    }
                } else {
                    isFull = getGameManager().getPlayer().getItemManager().isFull();
                }

                // Anything that does not fit goes into a loot bag at the mob's position.
                if (isFull) {
                    lootBagProcess(npc.getLoc(), loot);
                } else {
                    addLootProcess(loot);
                }
            }
            //MODIFIER
            if (npcEnum.isBoss()) {
                // Boss kills roll for a modifier and stop the boss music, but only on this loot
                // path.
                float modifierRate = FastMath.nextRandomFloat();
                if (modifierRate < .16f) { //16% modifier rate
                // The skill is one of the first six of a random player template, since
                // nextRandomInt(0, 5) includes 5.
                ModifierItem modifier = new ModifierItem(TemplateEnum.getRandomPlayerTemplateEnum().getSkills()[FastMath.nextRandomInt(0, 5)], RankEnum.RED);
                if (!getGameManager().getPlayer().getItemManager().isFull()) {
                addLootProcess(modifier);
                } else {
                lootBagProcess(npc.getLoc(), modifier);
                }
                }
                //stops the boss theme
                getSoundsManager().stopBossTheme();
            }
        }

    }

    @Override
    public void manageModLoginEvent(HostedConnection source, boolean isConnected
    ) {
    }

    @Override
    public boolean checkApplyCondition(String effectName, GameCharacter cgmOwner, GameCharacter target, boolean killCommand) {
        return true;
    }

    @Override
    public void manageModCustomBinding(String binding, boolean pressed
    ) {

        // Acts only on key press. MAP opens the dungeon map inside a tier and the help screen at
        // tier 0; QUEST opens the quest log.
        if (binding.equals("MAP") && pressed) {
            if (GameManager.getTierFromY(getGameManager().getPlayer()) > 0) {
                getNiftyManager().hudScreenController.map();
            } else {
                getNiftyManager().hudScreenController.showHelp();
            }
        } else if (binding.equals("QUEST") && pressed
                ) {
            getNiftyManager().hudScreenController.questLog();
        }
    }

    @Override
    public void addGuiModule
    () {
        // Each window is created, then registered in igWindowList under its own id.
        NiftyModule.map = new NiftyMap(4, 1);
NiftyModule.reroll = new NiftyArcanist();
        NiftyModule.quest = new NiftyQuest(QuestEnum.Interact1.getQuestInstance());
        NiftyModule.questLog = new NiftyQuestLog();
        NiftyModule.blackMarket = new NiftyBlackMarket();
        NiftyModule.scoreTab = new NiftyScoreTab("ScoreTabFrame", "/Interface/Gui/General/GUI-scoreTab_frame.png", 4);
        NiftyModule.success = new NiftySuccess();
        NiftyModule.igWindowList.put(NiftyModule.map.getId(), NiftyModule.map);
        NiftyModule.igWindowList.put(NiftyModule.reroll.getId(), NiftyModule.reroll);
        NiftyModule.igWindowList.put(NiftyModule.quest.getId(), NiftyModule.quest);
        NiftyModule.igWindowList.put(NiftyModule.questLog.getId(), NiftyModule.questLog);
        NiftyModule.igWindowList.put(NiftyModule.blackMarket.getId(), NiftyModule.blackMarket);
        NiftyModule.igWindowList.put(NiftyModule.scoreTab.getId(), NiftyModule.scoreTab);
        NiftyModule.igWindowList.put(NiftyModule.success.getId(), NiftyModule.success);
    }

    @Override
    public void hideMe() {
    }

    @Override
    public void showMe() {
    }

    @Override
    public void gameCharacterActionOnNullTarget(AbstractAiControl mobControl) {

    }

    /**
     * Boss death callback for the observables registered in initialise; the event's owner is cast
     * to Npc, so only Npc owners can be handled.
     */
    @Override
    public void update(Observable o, Object arg) {
        /*
         Check for unique npc death
         */
        Npc boss = (Npc) ((CustomStateEvent) arg).getOwner();
        // Only a dead owner counts. On the client the success frame for its tier appears 3 seconds
        // later, and the tier is marked cleared, which stops swarms there and, for the third tier,
        // the parchment hand-out.
        if (!boss.isAlive()) {
            int tier = GameManager.getTierFromY(boss);
            if (GameManager.isClient) {
                GameManager.executor.schedule(new Runnable() {
                    public void run() {
                        Storage.getNiftyManager().hudScreenController.showSuccessFrame(tier);
                    }
                }, 3, TimeUnit.SECONDS);
            }
            bossDeathArray[tier - 1] = true;
        }
    }

    @Override
    public AmbientEnum getModTownAmbient() {
        return AmbientEnum.TOWN;
    }

    @Override
    public boolean isEnnemy(GameCharacter attacker, GameCharacter target) {
        // A character is never its own enemy, nor is anything whose race is Item on either side;
        // otherwise enemies are characters whose factions have different grades.
        if (target.getId() == attacker.getId()) {
            return false;
        }

        if ((target.getNpcEnum().getRace() == RaceEnum.Item) || (attacker.getNpcEnum().getRace() == RaceEnum.Item)) {
            return false;
        } else {
            return attacker.getFaction().getGrade() != target.getFaction().getGrade();
        }
    }

    @Override
    public boolean isFriendlyFire() {
        return false;
    }

    @Override
    public void setModOnGoing(boolean isModOnGoing
    ) {
        this.modOnGoing = isModOnGoing;
    }

    public boolean isSwarmEventRunning() {
        return swarmEventRunning;
    }

    public void setSwarmEventRunning(boolean swarmEventRunning) {
        this.swarmEventRunning = swarmEventRunning;
    }

    public boolean isSwarmEnabled() {
        return swarmEnabled;
    }

    public void setSwarmEnabled(boolean swarmEnabled) {
        this.swarmEnabled = swarmEnabled;
    }

    /**
     * Writes the static shared with ServerSideGameManager; initialise uses it for the first
     * 600-second delay.
     */
    public void setSwarmNextTime(float swarmNextTime) {
        ServerSideGameManager.swarmNextTime = swarmNextTime;
    }

    /**
     * Gap after an event trigger, drawn with Tools_2.rand(500, 1000).
     */
    public void setSwarmNextTime() {
        ServerSideGameManager.swarmNextTime = Tools_2.rand(500, 1000);
    }

    public float getSwarmSpawnTimeLeft() {
        return swarmSpawnTimeLeft;
    }

    /**
     * Raising this during an event extends it; manageXpReward sets 180 when a boss dies.
     */
    public void setSwarmSpawnTimeLeft(float swarmSpawnTimeLeft) {
        this.swarmSpawnTimeLeft = swarmSpawnTimeLeft;
    }
}
