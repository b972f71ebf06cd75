/*
 * Loads a game session on the client in numbered steps and moves a Nifty progress bar as it goes.
 * The constructor sets up a GUI particle logo and a Callable; each call of that Callable runs the
 * one step picked by the inherited frameId. The steps run from -1 to 17 and depend on each other:
 * the environment matrix becomes a plan, the plan becomes maps and instances, then come the
 * player, filters, camera, keys, HUD, entities, observers and ambience. The steps share the login
 * and environment requests, the game manager and static NiftyModule state. customBind must run
 * before any step calls setProgress.
 */
package ScreenController;

import BlackMarket.BlackMarketScriptControl;

import Entity.Player;

import Enum.ActionDialogEnum;
import Enum.AmbientEnum;
import Enum.GeneralRessourceEnum;
import Enum.KeyTypeEnum;
import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.QuestEnum;
import Enum.QuestEventEnum;
import Enum.SkillEnum;
import Enum.TemplateEnum;

import GUI.NiftyModule;
import GUI.NiftyLanneTia;

import Interaction.Quest;

import Item.Stuff;

import Main.Storage;

import Manager.AbstractItemManager;
import Manager.ClientSideGameManager;
import Manager.GameManager;
import Manager.NiftyManager;

import Map.GameMap;

import Mod.ClassicMod;
import Mod.DefenseMod;

import Requests.EnvLoadRequest;
import Requests.LoginRequest;
import Requests.MessageRequest;

import Tools.Tools_2;

import com.jme3.app.SimpleApplication;
import com.jme3.effect.ParticleEmitter;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.SizeValue;

import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Screen controller for the loading screen; the load work itself lives in the callableLoad set by
 * the constructor.
 */
public class LoadScreenController extends AbstractLoadScreenController {

    /**
     * Login data read from step 6 on: saved location, game serial, savable player and keys; it
     * must be set before that step runs.
     */
    public LoginRequest loginRequest;
    /**
     * Environment data; only its matrix is read, in steps 0 and 1, so it must be set before
     * frameId reaches 0.
     */
    public EnvLoadRequest envRequest;
    /**
     * If this is still null when the Callable runs, it is taken from Storage; setGameManager can
     * set it beforehand.
     */
    public ClientSideGameManager gameManager = null;
    /**
     * Progress divisor, so step n shows n/16 of the bar and step 16 fills it.
     */
    public final static float frameCount = 16;
    /**
     * Bar element found in customBind, whose width setProgress changes.
     */
    private Element progressBarElement;
    private final ParticleEmitter guiChaosLogoEffect;

    public LoadScreenController(SimpleApplication app) {
        super(app);
        // The loaded model must be a Node with a child named "Emitter" that is a ParticleEmitter;
        // otherwise a cast fails and the constructor throws.
        guiChaosLogoEffect = (ParticleEmitter) ((Node) app.getAssetManager().loadModel("Models/FX/ChaosLogo_FX.j3o")).getChild("Emitter");
        // Places the logo from the top-right of the GUI camera: 435 px from the right edge and 73
        // px below the top, at z 1.
        guiChaosLogoEffect.setLocalTranslation(app.getGuiViewPort().getCamera().getWidth() - 435, app.getGuiViewPort().getCamera().getHeight() - 73, 1.0f);
        guiChaosLogoEffect.setLocalScale(50f);
        // Local space plus the Gui bucket keep the particles fixed on screen rather than in the 3D
        // scene.
        guiChaosLogoEffect.setInWorldSpace(false);
        guiChaosLogoEffect.setQueueBucket(RenderQueue.Bucket.Gui);
        guiChaosLogoEffect.setFaceNormal(Vector3f.UNIT_Z);
        guiChaosLogoEffect.setRotateSpeed(5f);
        guiChaosLogoEffect.setEndSize(2f);
        guiChaosLogoEffect.setParticlesPerSec(60f);
        guiChaosLogoEffect.setName("chaosLogoEffect");
        callableLoad = new Callable() {

            @Override
            public Void call() throws Exception {
                // Any exception in a step is caught by the outer catch and logged, and call still
                // returns null, so the failure never reaches whoever runs the Callable.
                try {
                    // Fetches the manager lazily, so the first step can run even if setGameManager
                    // was never called.
                    if (gameManager == null) {
                        gameManager = (ClientSideGameManager) Storage.getGameManager();

                    }
                    // remove the info text from the GUI
                    app.getGuiNode().detachChild(NiftyManager.nMod.infoText);
                    // Step -1 resets the bar to its minimum width, initialises the manager and
                    // logs a random mod hint.
                    if (frameId == -1) {
                        //start load
                        setProgress(0, "Now Loading, please wait...");
                        gameManager.initialise();
                        tl(ActionDialogEnum.getRandomModHint().getText(), Level.CONFIG);
                    } else if (frameId == 0) {
                        // With no matrix, steps 0 and 1 do nothing at all, not even a progress
                        // update.
                        if (envRequest.getMatrix() != null) {
                            setProgress((frameId) / frameCount, "Build the plan");
                        }
                    } else if (frameId == 1) {
                        if (envRequest.getMatrix() != null) {
                            gameManager.builder.buildPlanFromMatrix(envRequest.getMatrix());
                            setProgress((frameId) / frameCount, "Load GameMap from plan");
                        }
                    } else if (frameId == 2) {
                        // The plan is loaded only if step 1 built one, but progress moves on
                        // either way.
                        if (gameManager.builder.getPlan() != null) {
                            gameManager.loadPlan();
                        }
                        setProgress((frameId) / frameCount, "Create World");
                    } else if (frameId == 3) {
                        //create world node and layout
                        Storage.getWorldManager().buildFX(gameManager.isUseDynlight());
                        // The town-only flag comes from the current mod.
                        gameManager.createInstance(GameManager.mod.isTownOnly());
                        TreeMap<Integer, String> teleporterPlace = new TreeMap<Integer, String>();
                        // The mod fills this sorted map with teleporter ids and names, so
                        // the teleporter window lists them in key order.
                        GameManager.mod.loadTeleporter(teleporterPlace);
                        NiftyModule.addTeleporterNiftyWindow(teleporterPlace);
                        setProgress((frameId) / frameCount, "Load spots info");
                    } else if (frameId == 4) {
                        for (GameMap gameMap : gameManager.gameMapList.values()) {
                            // Every map gets true unless the mod is a ClassicMod.
                            gameMap.initialise(!(GameManager.mod instanceof ClassicMod));
                        }
                        setProgress((frameId) / frameCount, "Create Dungeon & Town");
                    } else if (frameId == 5) {
                        //create dungeon main and town GameMap
                        try {
                            gameManager.loadInstance(gameManager.instanceList.get("DUNGEON"), false, false);
                            gameManager.loadInstance(gameManager.instanceList.get("TOWN"), false, false);
                        } catch (Exception e) {
                            Tools_2.exceptionToLogger(e);
                        }
                        app.getRootNode().attachChild(Storage.getWorldManager().worldNode);
                        setProgress((frameId) / frameCount, "Create Player");
                    } else if (frameId == 6) {
                        //Create player
                        boolean compatible = loginRequest.getGameSerial().equals(GameManager.GAME_SERIAL);
                        Storage.setPlayer(new Player(loginRequest));
                        //set player loc from save

                        gameManager.getPlayer().setId(Storage.getNetWorkManager().client.getId());
                        // The spawn location is picked in three cases: an incompatible save or a
                        // PVP game with no mod in progress starts at the town start; otherwise the
                        // saved last location is used from x, y, z at indices 0 to 2.
                        if (compatible) {
                            if (GameManager.GAME_MODE == GameManager.GAME_PVP) {
                                //coop only post town loc
                                if (!GameManager.mod.isModOnGoing()) {
                                    // on charge direct a la town
                                    gameManager.getPlayer().setSpawnLoc(gameManager.instanceList.get("TOWN").getStartLoc());
                                } else {
                                    // The saved location is used when the mod is still in
                                    // progress.
                                    gameManager.getPlayer().setSpawnLoc(new Vector3f(loginRequest.getLastLoc()[0], loginRequest.getLastLoc()[1], loginRequest.getLastLoc()[2]));
                                }
                            } else {
                                //solo
                                gameManager.getPlayer().setSpawnLoc(new Vector3f(loginRequest.getLastLoc()[0], loginRequest.getLastLoc()[1], loginRequest.getLastLoc()[2]));
                                // Opened chests are restored only in the solo branch.
                                gameManager.getPlayer().setOpenedChest(loginRequest.getSavablePlayer().getOpenedChestId());
                            }
                        } else {
                            //is not compatible so go to town start anyway
                            gameManager.getPlayer().setSpawnLoc(gameManager.instanceList.get("TOWN").getStartLoc());
                        }

                        // level is initialized by the mod
                        GameManager.mod.initialisePlayerLvl(gameManager.getPlayer());
                        gameManager.getPlayer().initSkill();
                        // The player is bound 3 units above the spawn point; a spawn at (10, 0, 5)
                        // places it at (10, 3, 5).
                        gameManager.bindToGame(gameManager.getPlayer(), true, true, false, false, gameManager.getPlayer().getSpawnLoc().add(0f, 3f, 0f));
                        gameManager.getPlayer().setupTorch(null);
                        gameManager.getPlayer().getModel().setUserData("canTriggerTP", true);
                        gameManager.getPlayer().getModel().setUserData("canTriggerPO", true);
                        ClientSideGameManager.addSelectBox(gameManager.getPlayer(), app.getAssetManager());
                        gameManager.getPlayer().getTextNode().setCullHint(Spatial.CullHint.Always);

                        // init save data
                        NiftyModule.savablePlayer = loginRequest.getSavablePlayer();
                        // XP and level are written after initialisePlayerLvl, so the save holds
                        // the values the mod set.
                        NiftyModule.savablePlayer.setValue(ObjectStateEnum.XP.name(), gameManager.getPlayer().getXp());
                        NiftyModule.savablePlayer.setValue(ObjectStateEnum.LVL.name(), gameManager.getPlayer().getLvl());
                        // The account chest is picked by the hardcore flag.
                        NiftyModule.savableChest = NiftyModule.savableAccount.getChest(GameManager.GAME_HARDCORE);
                        // prepare selection circle
                        gameManager.prepareSelectionCircle(app.getAssetManager());

                        // Sound playback now hears changes on the player's NpcEnum observable.
                        gameManager.getPlayer().getNpcEnum().getObservable().addObserver(Storage.getSoundsManager());
                        // INIT LANNETIA
                        NiftyModule.lanneTia = new NiftyLanneTia(gameManager.getPlayer());
                        // The skill book is loaded from the saved LanneTia data; the window is
                        // then listed in igWindowList under its own id.
                        gameManager.getPlayer().getSkillManager().loadBook(NiftyModule.savablePlayer.getSavableLanneTia());
                        NiftyModule.igWindowList.put(NiftyModule.lanneTia.getId(), NiftyModule.lanneTia);
                        Stuff.playerMainObjectStateEnum = gameManager.getPlayer().getTemplateEnum().getMainStat();
                        setProgress((frameId) / frameCount, "Loading Effets & Filters");
                    } else if (frameId == 7) {
                        // Each filter stage has its own try, so a failure in one is logged and the
                        // later stages still run.
                        try {
                            gameManager.initViewPortFilterAndEffect();
                        } catch (Exception e) {
                            Tools_2.exceptionToLogger(e);
                        }
                        try {
                            gameManager.setFilterUp(GameManager.mod.getModTownAmbient());
                        } catch (Exception e) {
                            Tools_2.exceptionToLogger(e);
                        }
                        try {
                            gameManager.addFilterToProcessor();
                        } catch (Exception e) {
                            Tools_2.exceptionToLogger(e);
                        }

                        setProgress((frameId) / frameCount, "Loading Camera");
                    } else if (frameId == 8) {
                        //create physics chase camera
                        gameManager.setupPhysicChaseCamera();
                        // The vectors are cloned before multLocal, which scales in place, so the
                        // camera's own vectors stay the same. Direction is scaled by 0.35, left by
                        // 0.25, and down is the negated up vector scaled by 0.2.
                        gameManager.getPlayer().setPlayerDir(app.getCamera().getDirection().clone().multLocal(0.35F));
                        gameManager.getPlayer().setPlayerLeft(app.getCamera().getLeft().clone().multLocal(0.25F));
                        gameManager.getPlayer().setPlayerDown(app.getCamera().getUp().clone().negateLocal().multLocal(0.2F));
                        // The model turns to face the camera direction with Y as up.
                        gameManager.getPlayer().getModel().lookAt(app.getCamera().getDirection(), Vector3f.UNIT_Y);
                        setProgress((frameId) / frameCount, "Loading KeyBindings");
                    } else if (frameId == 9) {
                        gameManager.setupKeys(gameManager.getCfgManager());
                        setProgress((frameId) / frameCount, "Loading Emitters");
                    } else if (frameId == 10) {
                        // Steps 10 and 11 leave the bar unchanged; step 12 only updates the text.
                        Storage.getWorldManager().loadEmitters(gameManager.gameMapList);
                    } else if (frameId == 11) {
                        // nothing to load at this step
                    } else if (frameId == 12) {
                        setProgress((frameId) / frameCount, "Loading HUD");
                    } else if (frameId == 13) {
                        // load in GUI
                        NiftyManager.nMod.attachNiftyScreen(Storage.getNiftyManager().buildNewHudScreen());
                        setProgress((frameId) / frameCount, "Loading Entities");
                    } else if (frameId == 14) {
                        // Entities must be loaded before the mob counts below are taken from them.
                        gameManager.loadEntity();
                        boolean compatible = loginRequest.getGameSerial().equals(GameManager.GAME_SERIAL);
                        // Only ClassicMod walks the quest log, which has 3 tiers with 4 slots
                        // each, 12 quests in all.
                        if (GameManager.mod instanceof ClassicMod) {
                            // give missing quest loots
                            for (int tier = 1; tier <= 3; tier++) {
                                for (int qSlot = 0; qSlot < 4; qSlot++) {
                                    Quest quest = NiftyModule.questLog.getQuest(tier, qSlot);
                                    // A quest that needs loot but has none gets some by slot: 0
                                    // gets an elixir potion, 1 gets gear from the player template,
                                    // the quest rank and loot bonus, and the tier's maximum level,
                                    // 2 gets a rune, and 3 gets nothing.
                                    if (quest.isNeedLoot() && quest.getLoot() == null) {
                                        switch (qSlot) {
                                            case 0:
                                                quest.setLoot(AbstractItemManager.genConsommablePotion(SkillEnum.getRandomElixir(), 2, 3));
                                                break;
                                            case 1:
                                                quest.setLoot(AbstractItemManager.genLoot(TemplateEnum.values()[NiftyModule.savablePlayer.getTemplate()], QuestEnum.valueOf(quest.getQuestEnumName()).getRankEnum(), QuestEnum.valueOf(quest.getQuestEnumName()).getLootCoefBonus(), (int) GameManager.getMaxLvl(tier, GameManager.GAME_DIFFICULTY)));
                                                break;
                                            case 2:
                                                quest.setLoot(AbstractItemManager.genConsommableRune());
                                                break;
                                            case 3:
                                                // scroll
                                                break;
                                        }
                                    }
                                    // FOR NOT COMPATIBLE ACCOUNT
                                    // kill objectives are reset to the current mob count of the tier
                                    if (!compatible && quest.getQuestObjective(0).getEvent().equals(QuestEventEnum.dead)) {
                                        //retroactive update if player is not compatible
                                        NpcEnum ne = NpcEnum.valueOf(quest.getQuestObjective(0).getObj().getObservable().getName());
                                        // The kill target becomes the number of mobs of that
                                        // NpcEnum in the tier. With an old target of 10 and 7 such
                                        // mobs now, the end value becomes 7.
                                        int newMaxKill = Storage.getGameManager().getMobListByEnumFromTier(tier, ne, true).size();
                                        int oldMaxKill = quest.getQuestObjective(0).getEndValue();
                                        quest.getQuestObjective(0).setEndValue(newMaxKill);
                                        tl("LoadScreenController() : update quest for [" + ne + "] count from " + oldMaxKill + " to " + newMaxKill, Level.FINE);
                                    }

                                }
                            }
                            // Saved quest progress is applied only to compatible accounts, and
                            // only when a quest manager exists.
                            if (compatible) {
                                if (gameManager.getQuestManager() != null) {
                                    gameManager.getQuestManager().setWithNetworkData(NiftyModule.savableAccount.getQuests().getNetWorkData());
                                }
                            }
                            NiftyModule.questLog.setWith(1);
                        }
                        setProgress((frameId) / frameCount, "Loading SyncLoop & UpdateLoop");
                    } else if (frameId == 15) {
                        // Sync starts before the first entity update, which uses a time step of 0.
                        gameManager.startSyncControl();
                        gameManager.updateEntity(0f);
                        setProgress((frameId) / frameCount, "Loading Player info");
                    } else if (frameId == 16) {
                        // Progress 16/16 makes the bar full width on this step.
                        nifty.gotoScreen("HudScreen");
                        NiftyModule.tradeManager.addObserver(NiftyModule.trade);
                        NiftyModule.trade.setWithPlayer(gameManager.getPlayer().getName());
                        // DefenseMod gets no black market script, black market observers or reroll
                        // observer; these four checks keep them in step.
                        if (!(GameManager.mod instanceof DefenseMod)) {
                            gameManager.getScriptManager().registerScriptControl(new BlackMarketScriptControl());
                            NiftyModule.blackMarket.setWith(Storage.getPlayer());
                        }

                        // Merchant, inventory and, outside DefenseMod, reroll are told about VP
                        // changes, so the VP added at the end of this step reaches them.
                        GeneralRessourceEnum.VP.getObservable().addObserver(NiftyModule.merchant);
                        GeneralRessourceEnum.VP.getObservable().addObserver(NiftyModule.inventory);
                        if (!(GameManager.mod instanceof DefenseMod)) {
                            GeneralRessourceEnum.VP.getObservable().addObserver(NiftyModule.reroll);
                        }
                        NiftyModule.chestManager.addObserver(NiftyModule.inventory);
                        NiftyModule.chestManager.addObserver(NiftyModule.merchant);
                        NiftyModule.chestManager.addObserver(NiftyModule.chest);
                        NiftyModule.chestManager.addObserver(NiftyModule.trade);
                        if (!(GameManager.mod instanceof DefenseMod)) {
                            NiftyModule.chestManager.addObserver(NiftyModule.blackMarket);
                        }

                        // Observers are registered before the inventory and chest are restored, so
                        // they see the loaded items.
                        gameManager.getPlayer().getItemManager().addObserver(NiftyModule.inventory);
                        gameManager.getPlayer().getItemManager().addObserver(NiftyModule.helper);
                        if (!(GameManager.mod instanceof DefenseMod)) {
                            gameManager.getPlayer().getItemManager().addObserver(NiftyModule.blackMarket);
                        }

                        // loads based on GameSerial only if compatible;
                        boolean compatible = loginRequest.getGameSerial().equals(GameManager.GAME_SERIAL);
                        // The compatible flag is passed on so inventory and chest loading can
                        // depend on it.
                        gameManager.getPlayer().getItemManager().setWith(gameManager.getPlayer(), NiftyModule.savablePlayer.getInventory(), compatible);
                        NiftyModule.inventory.loadCharacter(NiftyModule.savablePlayer);
                        NiftyModule.chestManager.setWith(gameManager.getPlayer(), NiftyModule.savableChest, compatible);
                        NiftyModule.chest.loadCharacter(NiftyModule.savablePlayer);
                        // The saved points are added to VP, not set.
                        Storage.getPlayer().getRessource().addRessource(GeneralRessourceEnum.VP, NiftyModule.savablePlayer.getPp());
                        setProgress((frameId) / frameCount, "Starting the game...");

                        tl("Starting the game...", Level.CONFIG);
                    } else if (frameId == 17) {
                        // The last step sets no progress; it finishes the load.
                        gameManager.sendRequest(new MessageRequest(true));
                        boolean compatible = loginRequest.getGameSerial().equals(GameManager.GAME_SERIAL);
                        // Keys and the last ambience come back only for compatible accounts; other
                        // accounts get the mod's town ambience.
                        if (compatible) {
                            gameManager.getPlayer().getRessource().loadKey(KeyTypeEnum.RARE, loginRequest.getSavablePlayer().getRareKey());
                            gameManager.getPlayer().getRessource().loadKey(KeyTypeEnum.ANCIENT, loginRequest.getSavablePlayer().getAncientKey());
                            gameManager.loadAmbiance(AmbientEnum.valueOf(NiftyModule.savablePlayer.getLastAmbient()), true);
                        } else {
                            gameManager.loadAmbiance(GameManager.mod.getModTownAmbient(), true);
                        }
                        // Clearing the inherited loading flag marks the end of the sequence before
                        // the manager is enabled.
                        loading = false;
                        gameManager.setEnabled(true);
                        gameManager.getPlayer().setDataChanged(true);
                        // The chase camera is off while the camera is placed 5 units along
                        // negative X from the player, then switched on again.
                        gameManager.getChaosChaseCam().setEnabled(false);
                        app.getCamera().setLocation(gameManager.getPlayer().getLoc().add(-5f, 0f, 0f));
                        gameManager.getChaosChaseCam().setEnabled(true);
                        Storage.getNiftyManager().updateSkillTooltip();
                    }
                } catch (Exception e) {
                    Tools_2.exceptionToLogger(e);
                }
                return null;
            }
        };
    }

    /**
     * The width goes from 32 px to the full parent width. With a parent of 432 px at step 4, 32 +
     * 400 × 4/16 = 132 px. progressBarElement must already be set; a NullPointerException in a
     * step is caught and logged.
     */
    public void setProgress(final float progress, final String loadingText) {
        int MIN_WIDTH = 32;
        int pixelWidth = (int) (MIN_WIDTH + (progressBarElement.getParent().getWidth() - MIN_WIDTH) * progress);

        // The parent is laid out again after the width changes, so the new width shows.
        progressBarElement.setConstraintWidth(new SizeValue(pixelWidth + "px"));
        progressBarElement.getParent().layoutElements();
    }

    @Override
    public void customBind(final Nifty nifty, Screen screen) {

        // This runs before the steps need the bar; all of them depend on the element named
        // progressBar.
        progressBarElement = screen.findElementByName("progressBar");
    }

    public void onStartScreen() {
    }

    public void onEndScreen() {
    }

    @Override
    public void updateInteractMode() {
        // This controller always throws here.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void cancelNetWork() {
        // This only sets the network manager's cancelled flag.
        getNetWorkManager().cancelled = true;
    }

    /**
     * @return the loginRequest
     */
    public LoginRequest getLoginRequest() {
        // This returns the field, which is null until setLoginRequest runs.
        return loginRequest;
    }

    /**
     * @param loginRequest the loginRequest to set
     */
    public void setLoginRequest(LoginRequest loginRequest) {
        // Call this before the Callable reaches step 6.
        this.loginRequest = loginRequest;
    }

    /**
     * @return the envRequest
     */
    public EnvLoadRequest getEnvRequest() {
        // This returns the field, which is null until setEnvRequest runs.
        return envRequest;
    }

    /**
     * @param envRequest the envRequest to set
     */
    public void setEnvRequest(EnvLoadRequest envRequest) {
        // Call this before the Callable reaches step 0.
        this.envRequest = envRequest;
    }

    /**
     * @return the gameManager
     */
    public ClientSideGameManager getGameManager() {
        // This can be null until the first Callable run or until setGameManager.
        return gameManager;
    }

    /**
     * @param gameManager the gameManager to set
     */
    public void setGameManager(ClientSideGameManager gameManager) {
        // Setting this first makes the Callable skip the lookup in Storage.
        this.gameManager = gameManager;
    }
}
