/*
 * Client-side networking hub. It connects to a game server from a repeating timer task and
 * registers itself for connection and message events. It moves every received message onto the
 * application thread and dispatches it by type to handlers that update characters, effects, FX and
 * HUD screens. Server text that starts with "/" is parsed by the Console field, which the
 * constructor fills with ConsoleCommand handlers. The static flags started and
 * waitingForGameModeRequest link the connect task, the /gameMode command and disconnect handling.
 * While the client-side game manager is disabled, most creation and update handlers hold their
 * requests in its request list instead of applying them.
 */
package Manager;

import CustomListener.CustomStateEvent;

import Effect.AbstractEffect;
import Effect.BuffEffect;
import Effect.CustomTimer2;
import Effect.CustomTimerTask;
import Effect.MarkEffect;

import Entity.AbstractGameWorldObject;
import Entity.GameCharacter;
import Entity.Player;

import Enum.ArmorMaterialEnum;
import Enum.EffectDefinitionEnum;
import Enum.GeneralRessourceEnum;
import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.QuestItemEnum;
import Enum.RankEnum;
import Enum.ScriptedEventEnum;
import Enum.SkillEnum;
import Enum.StuffEnum;
import Enum.TargetingTypeEnum;
import Enum.TemplateEnum;
import Enum.UniqueItemEnum;

import FX.EmitterControlFX;

import GUI.NiftyMiniGroupSlot;
import GUI.NiftyModule;

import Interaction.Interaction_2;

import Item.AbstractItem;
import Item.ConsommableItem;
import Item.Medal;
import Item.QuestItem;
import Item.Rune;

import Logger.LoggerManager;

import Main.Storage;

import Mod.PvpMod;

import Requests.ActionRequest;
import Requests.AggroRequest;
import Requests.AuraUpdateRequest;
import Requests.BuffUpdateRequest;
import Requests.CharacterDataUpdateRequest;
import Requests.CreateCharacterRequest;
import Requests.CreateGWObjectRequest;
import Requests.CreatePlayerCharacterRequest;
import Requests.CreatePowerUpRequest;
import Requests.CustomSerializer;
import Requests.EffectChangeRequest;
import Requests.EnvLoadRequest;
import Requests.GroupDataSynchroRequest;
import Requests.InteractionInfoRequest;
import Requests.LoginRequest;
import Requests.MessageRequest;
import Requests.NSyncPlayerRequest;
import Requests.NSyncRequest;
import Requests.QuitRequest;
import Requests.Request;
import Requests.ResetRequest;
import Requests.RewardRequest;
import Requests.ScoreUpdateRequest;
import Requests.ScriptedEventRequest;
import Requests.SnapShotRequest;
import Requests.SoundEventRequest;
import Requests.StateUpdateRequest;
import Requests.TradeRequest;

import ScreenController.HudScreenController;

import Serialization.SavablePlayer;

import Skill.AbstractSkill;
import Skill.Skill_2;

import Tools.DataManager;
import Tools.Tools_2;

import Trigger.PowerUp;

import com.jme3.app.SimpleApplication;
import com.jme3.audio.AudioNode;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.material.Material;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.network.AbstractMessage;
import com.jme3.network.Client;
import com.jme3.network.ClientStateListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;
import com.jme3.network.Network;
import com.jme3.scene.Node;

import de.lessvoid.nifty.effects.Effect;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.effects.impl.Hint;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class NetWorkManager extends AbstractManager implements MessageListener, ClientStateListener, NetWorkInterface {
    /**
     * Host name added to hosts by the constructor.
     */
    public static final String HOME = "localhost";

    /**
     * Null until Network.connectToServer succeeds in the connect task, and set back to null in
     * clientDisconnected. The task tests it for null to decide whether to try again, and
     * sendRequest and login need it non-null.
     */
    public Client client;
    /**
     * Counters only: messageReceived counts every incoming message, admin mode included, and
     * sendRequest counts each send that does not throw.
     */
    public long nbSentRequest = 0, nbRecievedRequest = 0;

    public String accountName = "", accountPass = "", charName = "";
    /**
     * When true, messageReceived counts messages but does not dispatch them, clientDisconnected
     * returns before resetting any state, and synchronizeObject ignores snapshots.
     */
    public boolean adminMode = false;
    /**
     * Last SnapShotRequest handled by execute, kept while its sync matrix is walked.
     */
    private SnapShotRequest ssr;
    private LinkedList<String> hosts = new LinkedList<String>();

    /**
     * Shared by every instance. started becomes true once client.start() has run.
     * waitingForGameModeRequest keeps the connect task resending /gameModeRequest until the
     * /gameMode command clears it, and disconnect and close set it back to true. serverIsRunning
     * is only cleared here, by closeNetWork(true).
     */
    public static boolean started = false,
            waitingForGameModeRequest = true,
            serverIsRunning = false;
    /**
     * Drives the connect task in run. clientDisconnected cancels it, disables it and drops the
     * reference, so a later run builds a new one.
     */
    private ConnectionTimer connectTimer;
    private Process serverProcess;

    /**
     * Polled by the connect task on each tick. When it is true the task stops, returns to
     * ConnectScreen and resets it to false, so one cancel ends one connection attempt.
     */
    public boolean cancelled = false;
    /**
     * Command table for every "/" message handled by processCommand. It is filled once in the
     * constructor, and /gameMode adds the mod's own commands later.
     */
    private Console console = new Console();
    /**
     * Id of the sender of the last chat line received in the private-message colour.
     * processMessage sets it and /r reads it.
     */
    private int lastPrivateMsgId;

    /**
     * Commands are registered during construction, so the console can parse server commands before
     * the first message arrives.
     */
    public NetWorkManager(SimpleApplication application) {
        super(application);

        hosts.add(HOME);

        buildConsoleCommand();
    }

    /**
     * The load screen controller keeps the same LoginRequest object that is sent. client must
     * already be connected, or the send fails.
     */
    public void login(SavablePlayer rac) {
        LoginRequest lRequest = new LoginRequest(rac, NiftyModule.savableAccount);

        getNiftyManager().loadScreenController.loginRequest = lRequest;

        client.send(lRequest);
    }

    /**
     * Switches to the load screen with its cancel panel visible, then runs the connect task
     * immediately and every 1000 ms after that. The serializer is set up before any connection is
     * opened, because jME networking needs message classes registered before messages flow.
     */
    public void run(final String host, final int port) throws Exception {
        tl("Starting netWork", Level.CONFIG);

        NiftyManager.nMod.getNifty().getScreen("LoadScreen").findElementByName("loadingBarPanel").hide();
        NiftyManager.nMod.getNifty().getScreen("LoadScreen").findElementByName("cancelPanel").show();
        NiftyManager.nMod.getNifty().gotoScreen("LoadScreen");

        CustomSerializer.SetSerializer();

        connectTimer = new ConnectionTimer(true, 120);
        connectTimer.scheduleAtFixedRate(new TimerTask() {
            // Counts connection attempts, and only the null-client branch increments it. For
            // example, with TRYTIME 3 attempts run at count 0 to 3, count reaches 4, and the next
            // tick gives up.
            int count = 0;

            @Override
            public void run() {
                // A disabled timer turns each later tick into a no-op. clientDisconnected disables
                // it.
                if (connectTimer.isDisabled()) {
                    return;
                }

                // cancel() here is the TimerTask's own, so it stops only this task. The cancelled
                // flag is reset afterwards, which lets a later run try again.
                if (count > connectTimer.TRYTIME || cancelled) {
                    tl("Unabled to connect to server !", Level.CONFIG);
                    cancel();

                    NiftyManager.nMod.getNifty().gotoScreen("ConnectScreen");
                    cancelled = false;
                } else {
                    // A failed connect throws, and the exception is swallowed so the next tick
                    // tries again with count already advanced.
                    if (client == null) {
                        try {
                            tl("Waiting for remote server [" + host + "]... " + (connectTimer.TRYTIME - count++), Level.CONFIG);
                            client = Network.connectToServer(host, port);
                        } catch (Exception e) {
                        }
                    } else if (!started) {
                        tl("Network started !", Level.CONFIG);
                        client.start();
                        started = true;

                        setMessageListener();
                        //We wait until we receid the GameModeRequest
                        long timer = 0;
                        // Blocks this timer thread, resending /gameModeRequest at most once per
                        // second. The loop ends only when the /gameMode command, run later on the
                        // application thread through messageReceived, sets
                        // waitingForGameModeRequest to false.
                        while (waitingForGameModeRequest) {
                            try {
                                // timer starts at 0, so the first request goes out at once and
                                // then waits 1000 ms between sends.
                                if (System.currentTimeMillis() > timer) {
                                    tl("clientConnected() : gameModeRequest", Level.FINE);
                                    sendRequest(new MessageRequest("/gameModeRequest"));
                                    timer = System.currentTimeMillis() + 1000;
                                }
                            } catch (Exception ex) {
                                Logger.getLogger(NetWorkManager.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }

                        // Once the game mode is known, the task removes itself, so the "already
                        // started" branch is reached only if a tick runs while started is already
                        // true.
                        this.cancel();
                    } else {
                        tl("Client already started !", Level.CONFIG);
                    }
                }
            }
        }, 0, 1000);
    }

    @Override
    public void setMessageListener() {
        // This manager receives both connection state changes and every message from the client.
        client.addClientStateListener(this);
        client.addMessageListener(this);
    }

    @Override
    public void clientConnected(Client c) {
        // A successful connection leads straight to character selection.
        NiftyManager.nMod.getNifty().gotoScreen("CharacterScreen");
    }

    @Override
    public void clientDisconnected(Client c, DisconnectInfo info) {
        tl("clientDisconnected() : !", Level.SEVERE);
        if (isAdminMode()) {
            return;
        }

        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer.setDisabled(true);
        }
        client = null;
        started = false;
        waitingForGameModeRequest = true;
        connectTimer = null;

        try {
            if (getClientSideGameManager().isEnabled()) {
                getClientSideGameManager().stop();
            }
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
        }
    }

    /**
     * On the client side the character screen is cleaned first. Closing, the flag reset and the
     * return to StartScreen happen only when a client exists. With isServer true, only
     * serverIsRunning changes. Any exception is logged.
     */
    public void closeNetWork(boolean isServer) {
        tl("Closing netWork");

        try {
            if (!isServer) {
                getNiftyManager().characterScreenController.cleanCharScreen();
                if (client != null) {
                    client.close();
                    waitingForGameModeRequest = true;
                    NiftyManager.nMod.getNifty().gotoScreen("StartScreen");
                }
            } else {
                serverIsRunning = false;
            }
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
        }
    }

    /**
     * Runs on the application thread, enqueued by messageReceived. Each message is cast to Request
     * for the mod hook, so it must be a Request subclass. Types that match no branch are ignored.
     */
    private void execute(final Message message) {
        //First we give the possibility for the modManager to override the normal process
        if (getClientSideGameManager().isEnabled() && GameManager.mod.processCustomModRequest((Request) message)) {
            return;
        }

        if (message instanceof MessageRequest) {
            processMessage(null, (MessageRequest) message);
        } else if (message instanceof TradeRequest) {
            if (getClientSideGameManager().isEnabled()) {
                processTradeEvent(null, (TradeRequest) message);
            }
        } else if (message instanceof ScriptedEventRequest) {
            if (getClientSideGameManager().isEnabled()) {
                processScriptedEventRequest(null, (ScriptedEventRequest) message);
            }
        } else if (message instanceof AuraUpdateRequest) {
            if (getClientSideGameManager().isEnabled()) {
                processAuraUpdateRequest((AuraUpdateRequest) message);
            }
        } else if (message instanceof CharacterDataUpdateRequest) {
            processCharacterDataUpdateRequest(null, (CharacterDataUpdateRequest) message);
        } else if (message instanceof GroupDataSynchroRequest) {
            if (getClientSideGameManager().isEnabled()) {
                processGroupDataSynchroRequest(null, (GroupDataSynchroRequest) message);
            }
        } else if (message instanceof ScoreUpdateRequest) {
            if (getClientSideGameManager().isEnabled()) {
                processScoreUpdateRequest(null, (ScoreUpdateRequest) message);
            }
        } else if (message instanceof EffectChangeRequest) {
            processEffectChangeRequest(null, (EffectChangeRequest) message);
        } else if (message instanceof CreateGWObjectRequest) {
            processGWORequest((CreateGWObjectRequest) message);
        } else if (message instanceof SnapShotRequest) {
            if (getClientSideGameManager().isEnabled()) {
                // Only entries that are non-null and whose id is already a known character are
                // applied. Snapshot data for unknown ids is dropped, not queued.
                ssr = (SnapShotRequest) message;

                for (int i = 0; i < ssr.getSyncMatrix().length; i++) {
                    NSyncPlayerRequest nSr = ssr.getSyncMatrix()[i];

                    if (nSr != null && getClientSideGameManager().getGameCharacter(nSr.getId()) != null) {
                        synchronizeObject(nSr);
                    }
                }
            }
        } else if (message instanceof SoundEventRequest) {
            processSoundEvent((SoundEventRequest) message);
        } else if (message instanceof RewardRequest) {
            processReward(null, (RewardRequest) message);
        } else if (message instanceof CreatePlayerCharacterRequest) {
            // Both creation requests end in processCharRequest; this branch only adds a FINE log
            // line.
            tl("execute() : CreatePlayerCharacterRequest : " + message, Level.FINE);
            processCharRequest((CreatePlayerCharacterRequest) message);
        } else if (message instanceof CreateCharacterRequest) {
            processCharRequest((CreateCharacterRequest) message);
        } else if (message instanceof CreatePowerUpRequest) {
            tl("execute() : CreatePowerUpRequest : " + message, Level.FINE);
            processPowerUpRequest((CreatePowerUpRequest) message);
        } else if (message instanceof EnvLoadRequest) {
            processEnvLoad(null, (EnvLoadRequest) message);
        } else if (message instanceof StateUpdateRequest) {
            processStateUpdate(null, (StateUpdateRequest) message);
        } else if (message instanceof ActionRequest) {
            processAction(null, (ActionRequest) message);
        } else if (message instanceof QuitRequest) {
            processQuit(null, (QuitRequest) message);
        } else if (message instanceof InteractionInfoRequest) {
            processInteractionInfoRequest((InteractionInfoRequest) message);
        } else if (message instanceof BuffUpdateRequest) {
            processBuffUpdateRequest(null, (BuffUpdateRequest) message);
        }
    }

    @Override
    public void messageReceived(Object source, final Message message) {
        nbRecievedRequest++;

        if (isAdminMode()) {
            if (message instanceof MessageRequest) {
            }
        } else {
            app.enqueue(new Callable() {
                @Override
                public Object call() throws Exception {
                    execute(message);
                    return null;
                }
            });
        }
    }

    /**
     * Applies one snapshot entry. For the local player only run speed, animation speed and
     * celerity are taken, so the server never moves the local player here. For other characters, a
     * character that is not spawned gets only its location, and a spawned one gets the full data
     * through applyData.
     */
    public void synchronizeObject(NSyncPlayerRequest nSr) {
        if (!getClientSideGameManager().isEnabled()) {
            return;
        }

        if (isAdminMode()) {
            return;
        }
        if (getPlayer() == null) {
            tl("synchronizeObject() : Player is null !", Level.WARNING);
            return;
        }

        if (nSr.getId() == getPlayer().getId()) //on check si ce n'est pas nos stats
        {
            getPlayer().setRunSpeed(nSr.getRunSpeed());

            getPlayer().getCustomAnimControl().updateMoveAnimChannelSpeed();

            getPlayer().setValue(ObjectStateEnum.CELERITY, nSr.getCelerity());
        } else {
            GameCharacter gC = getClientSideGameManager().getGameCharacter(nSr.getId());
            if (gC != null) {
                if (!gC.isSpawn()) {
                    gC.setLoc(nSr.getLocation());
                } else {
                    nSr.applyData(gC);
                }
            } else {
                tl("synchronizeObject() : Entity not found [" + nSr.getId() + "]", Level.WARNING);
            }
        }
    }

    @Override
    public void sendToAll(AbstractMessage message) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendRequest(Request request) {
        client.send(request);

        nbSentRequest++;
    }

    /**
     * Registered only when ClientSideGameManager.cheatEnabled is already true at construction
     * time.
     */
    public void buildCheatCommand() {
        // parseLine rejects a line with no argument. An argument of 1 turns admin on, and any
        // other integer turns it off.
        console.registerCommand(new ConsoleCommand("/admin", "", false, Integer.class) {
            @Override
            public void process() {
                ClientSideGameManager.admin = getArgAsInteger(0) == 1;
                tl("Toggle admin to " + ClientSideGameManager.admin, Level.INFO);
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                if (getArgs().size() < 1) {
                    return false;
                }
                return true;
            }
        });

        // Sets gold from the first argument and VP from the second. Any error, such as a missing
        // argument, is swallowed and nothing is reported.
        console.registerCommand(new ConsoleCommand("/gprp",
                "", false, Integer.class, Integer.class) {
            @Override
            public void process() {
                try {
                    NiftyModule.chestManager.setGold(this.getArgAsInteger(0));
                    getGameManager().getPlayer().getRessource().setRessource(GeneralRessourceEnum.VP, this.getArgAsInteger(1));
                } catch (Exception e) {
                }
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });

        // Asks the server to change the skill book level and mirrors the change locally. It sets
        // the level, zeroes xp, fires an xp state event so listeners refresh, and recomputes
        // concentration and points before printing the new level.
        console.registerCommand(new ConsoleCommand("/sbLvl",
                "",
                false, Integer.class) {
            @Override
            public void process() {
                int lvl = this.getArgAsInteger(0);

                sendRequest(new MessageRequest("/sbLvl " + lvl));

                getGameManager().getPlayer().getSkillManager().setBookLvl(lvl);
                getGameManager().getPlayer().getSkillManager().setXp(0);
                getGameManager().getPlayer().getSkillManager().fireEvent(new CustomStateEvent<Float>("xp", this, null, null, null, null));
                getGameManager().getPlayer().getSkillManager().updateConcentrationAndPoint();

                tl("Your Skills'Book reach lvl " + (int) getGameManager().getPlayer().getSkillManager().getBookLvl(), Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });

        // Only forwards the request; this command changes nothing locally.
        console.registerCommand(new ConsoleCommand("/pLvl", "",
                false, Integer.class) {
            @Override
            public void process() {
                int lvl = this.getArgAsInteger(0);

                sendRequest(new MessageRequest("/pLvl " + lvl));
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });

        console.registerCommand(new ConsoleCommand("/god", "",
                false) {
            @Override
            public void process() {
                sendRequest(new MessageRequest("/god"));
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        // The first argument picks the item kind. q is a quest item by QuestItemEnum name. w and a
        // are a unique weapon or armor at the level from GameManager.getMaxLvl for the current
        // difficulty. wr, wrr and ar take a RankEnum index, so "/addItem wr 2" yields a weapon of
        // RankEnum.values()[2] at the player's level. m is a medal and r is a rune from a
        // ConsommableEnum name. An unknown kind leaves it null, and nothing is added.
        console.registerCommand(new ConsoleCommand("/addItem", "", false,
                String.class, String.class) {
            @Override
            public void process() {
                try {
                    AbstractItem it = null;

                    if (getArgAsString(0).equalsIgnoreCase("q")) {
                        it = new QuestItem(QuestItemEnum.valueOf(getArgAsString(1)));
                    } else if (getArgAsString(0).equalsIgnoreCase("w")) {
                        it = AbstractItemManager.genUniqueWeapon(UniqueItemEnum.valueOf(getArgAsString(1)), (int) GameManager.getMaxLvl(3, GameManager.GAME_DIFFICULTY));
                    } else if (getArgAsString(0).equalsIgnoreCase("a")) {
                        it = AbstractItemManager.genUniqueArmor(UniqueItemEnum.valueOf(getArgAsString(1)), (int) GameManager.getMaxLvl(3, GameManager.GAME_DIFFICULTY));
                    } else if (getArgAsString(0).equalsIgnoreCase("wr")) {
                        it = AbstractItemManager.genWeapon(StuffEnum.getAvailableWeapon(getPlayer().getTemplateEnum()), RankEnum.values()[Integer.parseInt(getArgAsString(1))], 1, getPlayer().getLvl());
                    } else if (getArgAsString(0).equalsIgnoreCase("wrr")) {
                        it = AbstractItemManager.genWeapon(StuffEnum.getRandomWeapon(), RankEnum.values()[Integer.parseInt(getArgAsString(1))], 1, getPlayer().getLvl());
                    } else if (getArgAsString(0).equalsIgnoreCase("ar")) {
                        it = AbstractItemManager.genArmor(ArmorMaterialEnum.getBestAvailableMaterial(getPlayer().getTemplateEnum()), RankEnum.values()[Integer.parseInt(getArgAsString(1))], 1, getPlayer().getLvl());
                    } else if (getArgAsString(0).equalsIgnoreCase("m")) {
                        it = new Medal(getArgAsInteger(1));
                    } else if (getArgAsString(0).equalsIgnoreCase("r")) {
                        it = new Rune(ConsommableItem.ConsommableEnum.valueOf(getArgAsString(1)).ordinal(), 5);
                    }

                    if (it != null) {
                        getClientSideGameManager().getPlayer().getItemManager().add(it);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });

        // Ids 1 to 3 are shortcuts: each teleports into a dungeon and swaps in an NPC's id. For
        // example, "/goto 2" calls teleportToDungeon(1002) and then targets Soul_Eater. Ids 0 and
        // 4 to 9 fall through unchanged. The location comes from characters, then world objects,
        // then dynamic objects. As a last resort the raw argument is read as an NpcEnum constant
        // name.
        console.registerCommand(new ConsoleCommand("/goto", "", false,
                Integer.class) {
            @Override
            public void process() {
                int id = this.getArgAsInteger(0);
                Vector3f loc = null;

                if (id < 10) {
                    switch (id) {
                        case 1:
                            id = getGameManager().getGameCharacter(NpcEnum.Andleig_Master_of_Council).getId();
                            getClientSideGameManager().teleportToDungeon(1001);
                            break;
                        case 2:
                            id = getGameManager().getGameCharacter(NpcEnum.Soul_Eater).getId();
                            getClientSideGameManager().teleportToDungeon(1002);
                            break;
                        case 3:
                            id = getGameManager().getGameCharacter(NpcEnum.Avatar_of_Chaos).getId();
                            getClientSideGameManager().teleportToDungeon(1003);
                            break;

                        default:
                            break;
                    }
                }

                if (getGameManager().getGameCharacter(id) != null) {
                    loc = getGameManager().getGameCharacter(id).getLoc().clone();
                } else if (getGameManager().getGameWorldObject(id) != null) {
                    loc = getGameManager().getGameWorldObject(id).getLoc().clone();
                } else if (getGameManager().dynamicObjectManager.get(id) != null) {
                    loc = getGameManager().dynamicObjectManager.get(id).getWorldTranslation().clone();
                }

                if (loc == null) {
                    String namedId = this.getArgAsString(0);

                    if (NpcEnum.valueOf(namedId) != null) {
                        loc = getGameManager().getGameCharacter(NpcEnum.valueOf(namedId)).getLoc().clone();
                    }
                }

                if (loc != null) {
                    getClientSideGameManager().getPlayer().setLoc(loc);
                } else {
                    tl(id + " does not exist", Level.WARNING);
                }
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });

        // With a target, prints the target's stats. Without one, it uses the player, first
        // rebuilding the weapon bonus and refreshing the inventory tooltips, stats panel and
        // QA/QDef display so they match the printed values. Errors are ignored.
        console.registerCommand(new ConsoleCommand("/qaqd", "", false) {
            @Override
            public void process() {
                try {
                    GameCharacter g;
                    if (getPlayer().getTarget() != null) {
                        g = getGameManager().getGameCharacter(Storage.getPlayer().getTarget().getId());
                    } else {
                        g = getPlayer();
                        g.buildWeaponBonus(g.getLvl());

                        NiftyModule.inventory.updateAllBackedItemToolTip();
                        NiftyModule.inventory.updateStatsPanel();
                        NiftyModule.inventory.updateQAQDEF();
                    }

                    tl("id=" + g.getId() + " lvl= " + g.getLvl() + " qa= " + (int) g.getQA() + " qDef = " + (int) g.getQDef(-1) + " hp= " + (int) g.getHp() + "/" + (int) g.getMaxHp(), Level.INFO);
                    tl("weapon= " + g.getWeaponBonus(), Level.INFO);
                } catch (Exception e) {
                    //do nothing
                }
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });
    }

    @Override
    public void buildConsoleCommand() {
        if (ClientSideGameManager.cheatEnabled) {
            buildCheatCommand();
        }

        // The first argument picks the group. m sets five theme tracks and a sets two ambient
        // tracks, each with the raw value. s scales each FX emitter's sound by vol / 100, so 50
        // gives 0.5. c sets the raw value on environment sounds whose name contains a playable
        // template name. Any error is ignored.
        console.registerCommand(new ConsoleCommand("/vol", "Sets (a)mbient, (m)usic or (s)kills sounds volume. Usage: /vol (a-m-s) (1-100)", false, String.class, Integer.class) {
            @Override
            public void process() {
                try {
                    float vol = this.getArgAsInteger(1);
                    String s = this.getArgAsString(0);

                    if (s.equalsIgnoreCase("m")) {
                        Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getTownTheme(), vol);
                        Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getFightTheme(), vol);
                        Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getDungeonTheme(), vol);
                        Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getBossTheme(), vol);
                        Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getSwarmTheme(), vol);
                    } else if (s.equalsIgnoreCase("a")) {
                        Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getDungeonAudioAmbient(), vol);
                        Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getTownAudioAmbient(), vol);
                    } else if (s.equalsIgnoreCase("s")) {
                        for (Node n : WorldManager.listJ3oFX.values()) {
                            ((EmitterControlFX) n.getControl(EmitterControlFX.class)).getSound().setVolume(vol / 100f);
                        }
                    } else if (s.equalsIgnoreCase("c")) {
                        for (TemplateEnum te : TemplateEnum.values()) {
                            if (te.isPlayable()) {
                                for (AudioNode e : getSoundsManager().soundEnvList.values()) {
                                    if (e.getName().contains(te.name())) {
                                        e.setVolume(vol);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });

        console.registerCommand(new ConsoleCommand("/loc", "Displays player world location.", false) {
            @Override
            public void process() {
                Vector3f v = getClientSideGameManager().getPlayer().getLoc();

                tl(v.x + ", " + v.y + ", " + v.z, Level.INFO);
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        // The two lookups have separate try blocks, so a local failure still lets the net address
        // print, and the reverse.
        console.registerCommand(new ConsoleCommand("/ip", "Displays user local IP and net IP.", false) {
            @Override
            public void process() {
                String str;

                try {
                    tl("LocalIp = " + InetAddress.getLocalHost().getHostAddress(), Level.INFO, LoggerManager.LOG_COLOR.PRIVATE_COLOR.getColor());
                } catch (Exception e) {
                    tl("[LocalIp] command error, see log file", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                    Tools_2.exceptionToLogger(e);
                }

                try {
                    str = DataManager.getNetIpAdress();
                    tl("NetIp = " + str, Level.INFO, LoggerManager.LOG_COLOR.PRIVATE_COLOR.getColor());
                } catch (Exception e) {
                    tl("[NetIp] command error, see log file", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                    Tools_2.exceptionToLogger(e);
                }
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        // Shows help through the HUD controller.
        console.registerCommand(new ConsoleCommand("/h", "Help shortcut.", false) {
            @Override
            public void process() {
                getNiftyManager().hudScreenController.showHelp();
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        // /sb, /inv and /qst each toggle one HUD window by its module id.
        console.registerCommand(new ConsoleCommand("/sb", "LanneTia shortcut.", false) {
            @Override
            public void process() {
                getNiftyManager().hudScreenController.toggleWindow(NiftyModule.lanneTia.getId());
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        console.registerCommand(new ConsoleCommand("/inv", "Inventory shortcut.", false) {
            @Override
            public void process() {
                getNiftyManager().hudScreenController.toggleWindow(NiftyModule.inventory.getId());
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        console.registerCommand(new ConsoleCommand("/qst", "QuestBook shortcut.", false) {
            @Override
            public void process() {
                getNiftyManager().hudScreenController.toggleWindow(NiftyModule.questLog.getId());
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        // Prints the key counts formatted by the player's resource object.
        console.registerCommand(new ConsoleCommand("/key", "Displays keys count.", false) {
            @Override
            public void process() {
                tl(getPlayer().getRessource().printKeys(), Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        // Combat is checked before the cooldown. A successful use loads the full stuckCycle into
        // the shared cooldown before teleporting, so a second call straight after is refused.
        console.registerCommand(new ConsoleCommand("/stuck", "Teleport player to town. 1 hour cooldown.", false) {
            @Override
            public void process() {
                if (getPlayer().isAggro()) {
                    tl("You cannot do that in combat !", Level.INFO);
                } else if (ClientSideGameManager.stuckCoolDown > 0) {
                    this.tl("You must wait for " + Tools_2.fCut(ClientSideGameManager.stuckCoolDown) + "s.", Level.INFO);
                } else {
                    ClientSideGameManager.stuckCoolDown = ClientSideGameManager.stuckCycle;
                    getClientSideGameManager().teleportToTown();
                }
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        // Forwarded to the server only.
        console.registerCommand(new ConsoleCommand("/dhm", "Displays additional combat information.", false) {
            @Override
            public void process() {
                sendRequest(new MessageRequest("/dhm"));
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        console.registerCommand(new ConsoleCommand("/logOut", "Shortcut to option > logOut button.", false) {
            @Override
            public void process() {
                // as the button: the mod's pre-logout step first
                getNiftyManager().hudScreenController.logOut();
            }

            @Override
            public boolean parseLine(String line) {
                return true;
            }
        });

        // parseLine needs at least three tokens and keeps the text after the name whole. For
        // example, "/send Foo hello there" gives the arguments "Foo" and "hello there". Messages
        // to oneself and to unknown names are dropped without a message. The request carries the
        // sender's user id.
        console.registerCommand(new ConsoleCommand("/send", "Send a private message. Usage: /send (name) (msg)", false, String.class, String.class) {
            @Override
            public void process() {
                GameCharacter gc = getGameManager().getGameCharacter(this.getArgAsString(0));

                if (gc != null) {
                    if (gc.getId() == this.getUserId()) {
                        return;
                    }

                    MessageRequest m = new MessageRequest("/send " + gc.getName() + " " + this.getArgAsString(1));
                    m.setId(getUserId());

                    sendRequest(m);
                }
            }

            @Override
            public boolean parseLine(String line) {
                if (this.getTempTokens().length >= 3) {
                    this.getArgs().add(this.getTempTokens()[1]);

                    String str = line.substring(line.indexOf(this.getTempTokens()[1]) + this.getTempTokens()[1].length() + 1).trim();

                    this.getArgs().add(str);

                    return true;
                }
                return false;
            }
        });

        // Replies to lastPrivateMsgId by building the same "/send name text" request as /send. An
        // unknown or unset sender gets an error line instead.
        console.registerCommand(new ConsoleCommand("/r", "Respond to the last private message received. Usage: /r (msg)", false, String.class) {
            @Override
            public void process() {
                GameCharacter c = getGameManager().getGameCharacter(lastPrivateMsgId);

                if (c == null) {
                    tl("No one received your message...", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                    return;
                }

                MessageRequest m = new MessageRequest("/send " + c.getName() + " " + this.getArgAsString(0));
                m.setId(getUserId());

                sendRequest(m);
            }

            @Override
            public boolean parseLine(String line) {
                // The whole message is one argument, spaces included, as /send keeps it.
                if (this.getTempTokens().length >= 2) {
                    // For example, "/r see you soon" stores "see you soon".
                    this.getArgs().add(line.substring(line.indexOf(" ") + 1).trim());
                }

                return true;
            }
        });

        // The bind is uppercased with "#" removed and must exist in the default binds. For
        // example, "/kbind #jump space" gives bind JUMP and key SPACE. The old mapping is deleted
        // before the new one is added, and the listener is attached again for that name. The new
        // key is then written to the config file, and the result is reported.
        console.registerCommand(new ConsoleCommand("/kbind", "Change a key binding. See ChaosKeyBindings.cfg. Usage: /kbind (#bind) (key)", false, String.class, String.class) {
            @Override
            public void process() {
                CfgManager cm = Storage.getCfgManager();
                String bind = this.getArgAsString(0).toUpperCase().replace("#", "");
                String key;

                if (cm.getDefaultBinds().get(bind) == null) {
                    tl("Wrong bind. Please see Options > Controls.", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                    return;
                }

                key = this.getArgAsString(1).toUpperCase();

                final CfgKeyObject cko = new CfgKeyObject(key, (Integer) cm.getKeyboardLink().get(key));

                cm.getUserBinds().put(bind, cko);
                Storage.app.getInputManager().deleteMapping(bind);

                // Mouse codes map by subtracting 1000, so 1001 becomes mouse button 1. Any other
                // code is a keyboard key code.
                final int code = cko.getCode();

                // codes 1000-1002 stand for the mouse buttons
                if (code != 1000
                        && code != 1001
                        && code != 1002) {
                    Storage.app.getInputManager().addMapping(bind, new KeyTrigger(code));
                } else {
                    Storage.app.getInputManager().addMapping(bind, new MouseButtonTrigger(code - 1000));
                }
                Storage.app.getInputManager().addListener(Storage.getClientSideGameManager(), bind);

                tl("Update success. Saving change...", Level.INFO, LoggerManager.LOG_COLOR.PRIVATE_COLOR.getColor());

                if (DataManager.replaceString(GameManager.CFG_FULLPATH, bind, key)) {
                    tl("ChaosKeyBindings.cfg successfuly saved.", Level.INFO, LoggerManager.LOG_COLOR.PRIVATE_COLOR.getColor());
                } else {
                    tl("ERROR - Unable to save ChaosKeyBindings.", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                }
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);

                // Rejects the line unless exactly two arguments were loaded.
                return getArgs().size() == 2;
            }
        });

        // parseLine keeps everything after the first space as one argument. With no space, indexOf
        // returns -1 and the whole line is kept. The release goes to town only when that text
        // contains "town".
        console.registerCommand(new ConsoleCommand("/release",
                String.class) {
            @Override
            public void process() {
                String s = (String) this.getArg(0);

                getClientSideGameManager().releasePlayer(s.contains("town"));
            }

            @Override
            public boolean parseLine(String line) {

                String value = line.substring(line.indexOf(" ") + 1);
                getArgs().add(value);

                return true;
            }
        });

        // Holds the global cooldown timer's lock while walking the player's effect tasks. For each
        // task it blanks the cooldown text, resets its effects, resets the panel only when 0.1 s
        // or less remain, and purges the task. The timer is then shut down and replaced, the
        // server is told, and the mark flag is cleared. Errors are ignored.
        console.registerCommand(new ConsoleCommand("/resEffect") {
            @Override
            public void process() {
                try {
                    synchronized (GameManager.globalCDTimer) {
                        for (CustomTimerTask task : getPlayer().getEffectList()) {
                            Element e = (Element) NiftyManager.nMod.getNifty().getCurrentScreen().findElementByName(task.getName() + "_txtCD");
                            ((TextRenderer) e.getRenderer(TextRenderer.class)).setText("");
                            e.resetAllEffects();

                            if (task.getTimeLeft() <= 0.1f) {
                                NiftyManager.nMod.getNifty().getCurrentScreen().findElementByName(task.getName() + "_panCD").resetAllEffects();
                            }

                            task.purge(true);
                        }

                        GameManager.globalCDTimer.shutdownNow();
                        GameManager.globalCDTimer = new CustomTimer2();
                        sendRequest(new MessageRequest("/resEffect"));
                        getPlayer().getTemplate().setMarkActivated(false);
                        tl("reset done");
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);
                return true;
            }
        });

        // The first argument is the material asset path and the second is the character id. The
        // material goes on the model's first child. Animation controls are enabled again
        // afterwards when the character has them.
        console.registerCommand(new ConsoleCommand("/changeMaterial", String.class, String.class) {
            @Override
            public void process() {
                int id = this.getArgAsInteger(1);

                GameCharacter gc = getGameManager().getGameCharacter(id);
                if (gc == null) {
                    tl("/changeMaterial : cannot find gameCharacter [" + id + "]", Level.WARNING);
                    return;
                }

                String matPath = this.getArgAsString(0);

                Material m2 = app.getAssetManager().loadMaterial(matPath);
                gc.getModel().getChild(0).setMaterial(m2);

                getWorldManager().runSafeFX("SwarmSpawn", getWorldManager().getWorldNode(), gc.getLoc());

                if (gc.getCustomAnimControl() != null) {
                    gc.getCustomAnimControl().setEnabled(true);
                    gc.getCustomAnimControl().getAnimationControl().setEnabled(true);
                }
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);

                return true;
            }
        });

        // Forwarded to the server only for skills whose enum marks them as toggle buffs.
        console.registerCommand(new ConsoleCommand("/toggleSkill",
                String.class) {
            @Override
            public void process() {
                String s = (String) this.getArg(0);

                if (SkillEnum.valueOf(s) != null) {
                    SkillEnum se = SkillEnum.valueOf(s);

                    if (se.isToggleBuff()) {
                        sendRequest(new MessageRequest("/toggleSkill " + s));
                    }
                }
            }

            @Override
            public boolean parseLine(String line) {

                String value = line.substring(line.indexOf(" ") + 1);
                getArgs().add(value);

                return true;
            }
        });

        // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text turns
        // hardcore mode off.
        console.registerCommand(new ConsoleCommand("/permaDeath",
                String.class) {
            @Override
            public void process() {
                String s = (String) this.getArg(0);

                GameManager.GAME_HARDCORE = Boolean.parseBoolean(s);
                tl("GAME_HARCORE MODE sets to " + GameManager.GAME_HARDCORE, Level.FINE);

            }

            @Override
            public boolean parseLine(String line) {

                String value = line.substring(line.indexOf(" ") + 1);
                getArgs().add(value);

                return true;
            }
        });

        // The first argument 1 continues loading. Otherwise the second argument chooses the
        // refusal text: 0 means the account is already logged in, and any other value means the
        // game is full.
        console.registerCommand(new ConsoleCommand("/loginAcceptance", Integer.class, Integer.class) {
            @Override
            public void process() {
                if (this.getArgAsInteger(0) == 1) {
                    Storage.getNiftyManager().characterScreenController.continueLoading();
                } else {
                    if (this.getArgAsInteger(1) == 0) {
                        NiftyManager.nMod.infoText.setText("Account already logged !");
                    } else {
                        NiftyManager.nMod.infoText.setText("The game is full !");
                    }
                }
            }

            @Override
            public boolean parseLine(String line) {
                loadArgs(line);

                return true;
            }
        });

        console.registerCommand(new ConsoleCommand("/gameDifficulty",
                Integer.class) {
            @Override
            public void process() {
                GameManager.GAME_DIFFICULTY = Integer.valueOf(this.getArgAsInteger(0));
                tl("GAME_DIFFICULTY sets to " + GameManager.GAME_DIFFICULTY, Level.WARNING);
            }

            @Override
            public boolean parseLine(String line) {

                loadArgs(line);

                return true;
            }
        });

        // Ends the handshake loop in run by clearing waitingForGameModeRequest. It then stores the
        // mode, loads the mod, attaches it as an app state, adds its GUI and registers its
        // commands in this same console.
        console.registerCommand(new ConsoleCommand("/gameMode",
                String.class) {
            @Override
            public void process() {
                waitingForGameModeRequest = false;
                GameManager.GAME_MODE = Integer.parseInt((String) this.getArg(0));

                GameManager.loadMod();

                Storage.app.getStateManager().attach(GameManager.mod);
                GameManager.mod.addGuiModule();

                GameManager.mod.buildConsoleModClientCommand(console);
            }

            @Override
            public boolean parseLine(String line) {
                String value = line.substring(line.indexOf(" ") + 1);
                getArgs().add(value);

                return true;
            }
        });

        // Plays the level-up FX and a small camera shake at the character with the given id.
        console.registerCommand(new ConsoleCommand("/runSbLvlFX",
                String.class) {

            @Override
            public void process() {
                int targetId = Integer.parseInt((String) this.getArg(0));
                GameCharacter g = getGameManager().getGameCharacter(targetId);

                getWorldManager().runFX("LevelUpSB", getWorldManager().getWorldNode(), g.getLoc());
                getWorldManager().runShakeCamEffect(0.1f, g.getLoc());
            }

            @Override
            public boolean parseLine(String line) {
                String value = line.substring(line.indexOf(" ") + 1);
                getArgs().add(value);

                return true;
            }
        });

        // Announces the new level and tells the server that player data changed.
        console.registerCommand(new ConsoleCommand("/powerLvlAccept", String.class) {
            @Override
            public void process() {
                int i = Integer.parseInt((String) this.getArg(0));
                tl("You have been raised to Lvl " + i + " !", Level.INFO, LoggerManager.LOG_COLOR.PRIVATE_COLOR.getColor());
                getClientSideGameManager().notifyServerForPlayerDataChanged();
            }

            @Override
            public boolean parseLine(String line) {
                String value = line.substring(line.indexOf(" ") + 1);
                getArgs().add(value);

                return true;
            }
        });

        // The argument is a "#"-separated id list, so "3#7" handles teleporters 3 and 7. Each
        // known teleporter that is not yet active is announced and activated, and unknown ids are
        // logged. The whole parsed list, unknown ids included, then goes to the teleporter module.
        console.registerCommand(new ConsoleCommand("/activateTp",
                String.class) {
            @Override
            public void process() {
                String codes[] = ((String) this.getArg(0)).split("#");

                for (String s : codes) {
                    Integer tp_id = Integer.parseInt(s);

                    if (getGameManager().teleporterManager.getTp(tp_id) != null) {
                        if (!getGameManager().teleporterManager.isActive(tp_id)) {
                            tl("[" + getGameManager().teleporterManager.getTp(tp_id).getName() + "] teleporter is now activated !", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
                            getGameManager().teleporterManager.activateTp(tp_id);
                        }
                    } else {
                        tl("process() : " + s + ", teleporter not found, ignored", Level.WARNING);
                    }
                }

                Integer intCodes[] = new Integer[codes.length];
                for (int i = 0; i < codes.length; i++) {
                    intCodes[i] = Integer.parseInt(codes[i]);
                }

                NiftyModule.teleporter.updateList(Arrays.asList(intCodes));
            }

            @Override
            public boolean parseLine(String line) {
                String value = line.substring(line.indexOf(" ") + 1);
                getArgs().add(value);

                return true;
            }
        });

        // Forces interaction with the world object. The flag is true when the player is closer
        // than 100 units. parseLine rejects an empty argument.
        console.registerCommand(new ConsoleCommand("/interact",
                String.class) {
            @Override
            public void process() {
                int id = Integer.parseInt((String) this.getArg(0));

                AbstractGameWorldObject gwo = getWorldManager().getGWObject(id);
                gwo.forceInteract(gwo.getLoc().distance(getPlayer().getLoc()) < 100);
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

        // The trigger is enqueued on the application again, so it runs in a later update than the
        // one handling this command.
        console.registerCommand(new ConsoleCommand("/powerUp",
                String.class) {
            @Override
            public void process() {
                int id = Integer.parseInt((String) this.getArg(0));
                final PowerUp powerUp = getGameManager().dynamicObjectManager.get(id);

                app.enqueue(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        powerUp.trigger();

                        return null;
                    }
                });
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
    public void processCommand(HostedConnection hc, MessageRequest r) {
        console.parse(r.getMsg(), r.getId());
    }

    /**
     * -1 means there is no result to show. Otherwise the value is an InteractionResult ordinal
     * whose text is logged after the target's name. Only DEFENSE on the local player does more: it
     * runs the template's defense skill.
     */
    public void processInteractionInfoRequest(InteractionInfoRequest r) {
        if (r.getRes() != -1) {
            GameCharacter t = getGameManager().getGameCharacter(r.getTargetId());

            if (t != null) {
                tl(t.getName() + " " + Interaction_2.InteractionResult.values()[r.getRes()].getText(), Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());

                if (r.getRes() != Interaction_2.InteractionResult.CRITIK.ordinal()) {
                    if (r.getRes() == Interaction_2.InteractionResult.RESIST.ordinal()) {
                    } else if (r.getRes() == Interaction_2.InteractionResult.DEFENSE.ordinal()) {
                        //target block input, however if player skip, we must send a skillAction ?
                        if (t.equals(getPlayer())) {
                            getClientSideGameManager().skillAction(t.getTemplate().getDefenseSkill());
                        }
                    }
                }
            }
        }
    }

    /**
     * Applied at once when the client game manager is enabled. Otherwise the request is queued in
     * the request list and applied once that manager runs.
     */
    public void processCharRequest(final Request m) {
        if (getClientSideGameManager().isEnabled()) {
            getClientSideGameManager().addEntityFromRequest(m);
        } else {
            tl("processCharRequest() : adding to ResquestRac " + m);
            getClientSideGameManager().getRequestRac().add(m);
        }
    }

    private void processPowerUpRequest(CreatePowerUpRequest m) {
        if (getClientSideGameManager().isEnabled()) {
            getClientSideGameManager().createPowerUpFromRequest(m);
        } else {
            tl("processCharRequest() : adding to ResquestRac " + m);
            getClientSideGameManager().getRequestRac().add(m);
        }
    }

    public void processGWORequest(CreateGWObjectRequest m) {
        if (getClientSideGameManager().isEnabled()) {
            getClientSideGameManager().createGWObjectFromRequest(m);
        } else {
            tl("processCharRequest() : adding to ResquestRac " + m);
            getClientSideGameManager().getRequestRac().add(m);
        }
    }

    @Override
    synchronized public void processStateUpdate(HostedConnection rQ, StateUpdateRequest m) {
        if (getClientSideGameManager().isEnabled()) {
            GameCharacter gC = getClientSideGameManager().getGameCharacter(m.getId());
            if (gC != null) {
                m.applyData(gC, true);

                if (m.getTargetId() != -1) {
                    gC.setTarget(getClientSideGameManager().getGameCharacter(m.getTargetId()));
                }

                if (!gC.isAlive() && getPlayer().getTargetId() == gC.getId()) {
                    getPlayer().setTarget(null);
                    getPlayer().setAggressive(false);
                }
            }

        } else {
            tl("processStateUpdate() : adding to ResquestRac " + m);
            getClientSideGameManager().getRequestRac().add(m);
        }
    }

    @Override
    synchronized public void processAction(HostedConnection rQ, ActionRequest r) {
        switch (r.getRequestFightStatus()) {
            case 0:
                tl("processAction() : NOTHING status is not handled yet !!", Level.WARNING);
                break;
            case 1:
                processActionCast(rQ, r);
                break;
            case 2:
                processActionFire(rQ, r);
                break;
            case 3:
                processActionImpact(rQ, r);
                break;
            case 4:
                processActionFake(r);
                break;
        }
    }

    /**
     * Plays the skill's impact FX at the request location, read from loc as x, y, z, when the
     * player is within 100 units.
     */
    synchronized public void processActionFake(ActionRequest r) {
        Vector3f impactLoc = new Vector3f(r.getLoc()[0], r.getLoc()[1], r.getLoc()[2]);

        if (getGameManager().getPlayer().getRange(impactLoc) <= 100) {
            SkillEnum se;

            if (r.isActionFromSkillEnum()) {
                se = SkillEnum.values()[r.getAction()];
            } else {
                se = SkillEnum.values()[r.getAction()];
            }

            getWorldManager().runFX(se.getImpactFX(), getWorldManager().getWorldNode(),
                    impactLoc);
        }
    }

    @Override
    synchronized public void processActionCast(HostedConnection rQ, ActionRequest r) {
        if (!getClientSideGameManager().isEnabled()) {
            return;
        }

        GameCharacter gC = getClientSideGameManager().getGameCharacter(r.getId());
        if (gC == null) {
            return;
        }

        AbstractSkill s = gC.getSkillManager().getSkill(r.getAction());
        if (s == null) {
            s = gC.getSkillById(r.getAction());
        }

        SkillEnum se;
        if (s == null) {
            se = SkillEnum.values()[r.getAction()];
        } else {
            se = s.getSkillEnum();
        }
        if (gC.isAlive()) {
            gC.getCustomAnimControl().doSkillAnim(se, r.getActionAnimId(), true);

            //If we are the origin of the skill, we fire the UI CD event
            if (gC.getId() == client.getId()) {
                // The local caster is expected to own the skill. This check only runs when
                // assertions are enabled.
                assert s != null;
                gC.getItemManager().fireWeaponDurabilityLoss(GameManager.GAME_MODE == GameManager.GAME_PVP);
                s.fireCD();
                if (!s.getSkillEnum().getSource().equals("Primary")) {
                    if (!(s.getEffect() instanceof MarkEffect)) {
                        gC.fireGlobalCD();
                    }

                    Element panElement = getNiftyManager().getElement(s.getName() + "_panCD");
                    Element txtElement = getNiftyManager().getElement(s.getName() + "_txtCD");

                    panElement.startEffect(EffectEventId.onCustom);
                    txtElement.startEffect(EffectEventId.onCustom);
                }

                getClientSideGameManager().runDelayedCastAction(r);
            }

            if (se.getCastFX() != null) {
                // Scaling by 1 / model scale offsets the node's scale, so a model at scale 2 gets
                // its FX at 0.5.
                getWorldManager().runFX(se.getCastFX(), (Node) (gC.getModelNode()), 1 / gC.getModelScale(), null);
            }
        }
    }

    @Override
    synchronized public void processActionFire(HostedConnection rQ, ActionRequest r) {
        if (!getClientSideGameManager().isEnabled()) {
            return;
        }

        GameCharacter gC = getClientSideGameManager().getGameCharacter(r.getId());

        AbstractSkill s;
        if (r.isActionFromSkillEnum()) {
            s = new Skill_2(SkillEnum.values()[r.getAction()]);
            s.setOwner(gC);

            if (r.getCustomPower() != 0) {
                s.setCustomPower(r.getCustomPower());
            }
        } else {
            s = gC.getSkillManager().getSkill((short) r.getAction());
        }

        if (gC.isHuman()) {
            // Attack barks play only within 40 units, with chance 0.16 - 0.02 × players. For
            // example, 3 players give 0.10, and 8 or more make it zero or less, so none play.
            if (gC.getRange(getPlayer()) < 40 && FastMath.nextRandomFloat() < 0.16f - getGameManager().getPlayerList().size() * 0.02f) {
                getSoundsManager().playSoundFromList(gC.getTemplate().getName() + "_attack" + FastMath.nextRandomInt(1, 3));
            }
        }

        if (s.getStt().isTargetNeeded()) {
            if (r.getTargetList().length > 0) {
                GameCharacter targetGC = getClientSideGameManager().getGameCharacter(r.getTargetList()[0][0]);
                getClientSideGameManager().getAdvancedSkillManager().
                        recordFx(gC, targetGC, gC.getRealmEnum(), null, null, s, r.getPositionalId());
            } else {
                tl("processActionFire() : not target found for skill " + s.getName() + " from " + gC.getName(), Level.WARNING);
            }
        } else {
            getClientSideGameManager().getAdvancedSkillManager().
                    recordFx(gC, null, gC.getRealmEnum(), null, new Vector3f(r.getLoc()[0],
                                    r.getLoc()[1], r.getLoc()[2]), s, -1);
        }
    }

    @Override
    synchronized public void processActionImpact(HostedConnection rQ, ActionRequest r) {
        if (!getClientSideGameManager().isEnabled()) {
            return;
        }

        GameCharacter c = getClientSideGameManager().getGameCharacter(r.getId());

        if (c == null) {
            return;
        }
        if (!c.isAlive()) {
            return;
        }

        SkillEnum se;
        if (r.isActionFromSkillEnum()) {
            se = SkillEnum.values()[r.getAction()];
        } else {
            se = c.getSkillByIndex(r.getAction()).getSkillEnum();
        }
        boolean displayFXImpactPending = true;

        // Skills that neither need a target nor target self show the impact at the ground location
        // within 100 units. The flag then turns every target hit into the lighter hit FX.
        if (!se.getSkillType().isTargetNeeded() && !se.getSkillType().equals(TargetingTypeEnum.self)) {
            Vector3f impactLoc = new Vector3f(r.getLoc()[0], r.getLoc()[1], r.getLoc()[2]);

            if (getGameManager().getPlayer().getRange(impactLoc) <= 100) {
                getWorldManager().runFX(se.getImpactFX(), getWorldManager().getWorldNode(),
                        impactLoc);
                getWorldManager().runShakeCamEffect(se, impactLoc);
                displayFXImpactPending = false;
            }
        }

        for (int[] m : r.getTargetList()) {
            int targetId = m[0];
            GameCharacter t = getClientSideGameManager().getGameCharacter(targetId);

            if (t != null) {
                // Combat text is logged only when the local client is the caster or the target.
                if ((c.getId() == (client.getId()) || t.getId() == (client.getId()))) {
                    if (r.hasMsg()) {
                        tl(r.getMsg(c.getName(), t.getName(), se.getDisplayName()), Level.INFO, LoggerManager.LOG_COLOR.COMBAT_COLOR.getColor());
                    }
                }
                if (se.getImpactFX() != null) {
                    Node tN = (Node) (t.getModelNode());
                    // FX is shown for targets within 100 units that are not phase-shifted, and for
                    // every target of the local caster.
                    if ((getGameManager().getPlayer().getRange(t) <= 100 && !t.isPhaseShift()) || c.getId() == (client.getId())) {
                        if (displayFXImpactPending) {
                            getWorldManager().runFX(se.getImpactFX(), tN, 1, null);
                            getWorldManager().runShakeCamEffect(se, t.getLoc());
                            displayFXImpactPending = false;
                        } else if (se.getHitFX() != null) {
                            getWorldManager().runFX(se.getHitFX(), tN, 1, null);
                            getWorldManager().runShakeCamEffect(se, t.getLoc());
                        }
                    }
                }

                if (!Interaction_2.isRealmOnly(se.isRealmOnly())) {
                    t.getCustomAnimControl().hurt();
                    if (t.isHuman()) {
                        // Hurt sounds use the same scheme as attack barks, with a base chance of
                        // 0.15: 2 players give 0.11.
                        if (t.getRange(getPlayer()) < 40 && FastMath.nextRandomFloat() < 0.15f - getGameManager().getPlayerList().size() * 0.02f) {
                            getSoundsManager().playSoundFromList(t.getTemplate().getName() + "_hurt" + FastMath.nextRandomInt(1, 4));
                        }
                    }
                }

                if (m[1] == 0) {
                    if (t.getId() == (client.getId())) {

                        if (!Interaction_2.isRealmOnly(se.isRealmOnly())) {
                            t.getItemManager().fireArmorDurabilityLoss(GameManager.GAME_MODE == GameManager.GAME_PVP);
                        }

                        // A clone is used so that caster, owner, power and parameters are set on
                        // this instance and the shared effect in the SkillEnum is left unchanged.
                        // The row's power and caster id go in as parameters, and a custom duration
                        // is added when non-zero.
                        AbstractEffect clonedAEffect = se.getEffect().clone();
                        clonedAEffect.setCaster(getGameManager().getGameCharacter(m[3]));
                        clonedAEffect.setParentSkillId(se.ordinal());
                        clonedAEffect.setOwner(t);

                        if (r.getCustomPower() > 0) {
                            clonedAEffect.setPower(r.getCustomPower());
                        }

                        HashMap<String, Integer> paramList = new HashMap<String, Integer>();
                        paramList.put("power", m[2]);
                        paramList.put("id", m[3]);

                        if (r.getCustomDuration() != 0) {
                            paramList.put("length", (int) r.getCustomDuration());
                        }

                        // A result of 0 is the case where a buff slot is filled in the HUD. Errors
                        // while filling it are printed and do not stop the loop.
                        if (t.addEffectWithParam(clonedAEffect, paramList) == (byte) 0) {
                            try {
                                if (clonedAEffect.getJ3oBuffEffect() != null || clonedAEffect instanceof BuffEffect) {
                                    Storage.getNiftyManager().hudScreenController.fillEffectSlotWithBuff(clonedAEffect);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    //Draw Fx
                    Node effectInstanceNode2;
                    // The FX node is the top node for effects named in topEffectList, the ground
                    // node for those in groundEffectList, and the centre node otherwise. A child
                    // named after the effect plus "_FX" means the graphic is already there, so it
                    // is not added twice.
                    if (GameManager.topEffectList.contains(se.getEffect().getName())) {
                        effectInstanceNode2 = t.getEffectNode();
                    } else {
                        if (GameManager.groundEffectList.contains(se.getEffect().getName())) {
                            effectInstanceNode2 = t.getGroundEffectNode();
                        } else {
                            effectInstanceNode2 = t.getCenterEffectNode();
                        }
                    }

                    if (effectInstanceNode2.getChild(se.getEffect().getName() + "_FX") == null) //prevent multiple fx on the same target
                    {
                        se.getEffect().applyGraphicalEffect(t);
                    }
                }
            } else {
                tl("processActionImpact() : target is null, " + c.getLogName() + ", " + se.name(), Level.WARNING);
            }
        }
    }

    /**
     * Played only while the client game manager is enabled; otherwise the event is dropped.
     */
    public void processSoundEvent(SoundEventRequest r) {
        tl("processSoundEvent() : sound event recieved !", Level.FINER);
        if (getClientSideGameManager().isEnabled()) {
            getSoundsManager().playRequestedSound(r);
        }
    }

    @Override
    public void processMessage(HostedConnection hc, MessageRequest r) {
        if (r.getMsg().startsWith("/")) {
            processCommand(hc, r);
        } else {
            if (r.getColorId() == LoggerManager.LOG_COLOR.PRIVATE_MSG_COLOR.ordinal()) {
                lastPrivateMsgId = r.getId();
            }

            tl(r.getMsg(), Level.INFO, LoggerManager.LOG_COLOR.values()[r.getColorId()].getColor());
        }
    }

    @Override
    public void processQuit(HostedConnection rQ, QuitRequest r) {
        GameCharacter g = getGameManager().getGameCharacter(r.getLeaverId());

        if (g != null) {
            if (g.isHuman()) {
                String name = g.getName();
                tl(name + " has left the game.", Level.INFO);
                try {
                    getNiftyManager().hudScreenController.removePlayerFromHud(g);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            g.setOutOfGame(true);
        }
    }

    @Override
    public void processReset(HostedConnection rQ, ResetRequest r) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void processNSyncRequest(HostedConnection rQ, NSyncRequest m) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void processLogin(HostedConnection rQ, LoginRequest m) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void processAggro(HostedConnection rQ, AggroRequest m) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The local player's reward goes through the mod's xp handling, and a level-up there notifies
     * the server. A remote character's level-up calls lvlUp locally. Either way a level-up plays
     * FX and a small camera shake at that character. npc is passed on even when not found.
     */
    public void processReward(HostedConnection rQ, RewardRequest m) {
        if (getClientSideGameManager().isEnabled()) {
            GameCharacter p = getClientSideGameManager().getGameCharacter(m.getId());
            GameCharacter npc = getClientSideGameManager().getGameCharacter(m.getNpcId());

            if (p != null) {
                if (m.getId() == getClient().getId()) {
                    GameManager.mod.processXpReward(p, npc, m);

                    if (m.isLvlUp()) {
                        getClientSideGameManager().notifyServerForPlayerDataChanged();
                    }
                } else if (m.isLvlUp()) {
                    p.lvlUp();
                }

                if (m.isLvlUp()) {
                    getWorldManager().runFX("LevelUp", getWorldManager().getWorldNode(), p.getLoc());
                    getWorldManager().runShakeCamEffect(0.1f, p.getLoc());
                }
            } else {
                tl("processReward() : p is null !", Level.WARNING);
            }
        } else {
            tl("processReward() : gameManager is not enabled !", Level.WARNING);
        }
    }

    /**
     * The game serial is stored before the request goes to the load screen controller and loading
     * starts.
     */
    public void processEnvLoad(HostedConnection rQ, EnvLoadRequest m) {
        GameManager.GAME_SERIAL = m.getGameSerial();

        getNiftyManager().loadScreenController.envRequest = m;
        getNiftyManager().loadScreenController.setLoading(true);
    }

    @Override
    public void processTradeEvent(HostedConnection rQ, TradeRequest r) {
        NiftyModule.tradeManager.process(r);
    }

    @Override
    public void processGroupDataSynchroRequest(HostedConnection rQ, GroupDataSynchroRequest r) {
        if (Storage.getPlayer().getFaction().getGroupId() == -1) {
            for (NiftyMiniGroupSlot s : getNiftyManager().hudScreenController.getMiniGroup().values()) {
                if (!s.isFree()) {
                    GameCharacter g = getGameManager().getGameCharacter(s.getCharacterId());

                    if (g != null) {
                        getNiftyManager().hudScreenController.removePlayerFromMiniGroupSlot(s, g);
                    } else {
                        s.removeGameCharacter(); //maybe the player disconnected instead of leaving his realm.
                    }
                }
            }
        }

        for (int i = 0; i < 6; i++) {
            getClientSideGameManager().updatePlayerGroupSlot(r.getIdList()[i], i);
        }

        if (NiftyModule.groupTab.isVisible()) {
            NiftyModule.groupTab.buildPlayerHashMap(r.getIdList());
        }

        //we also may update the teleporter timing
        if (GameManager.mod instanceof PvpMod) {
            NiftyModule.teleporter.update(r.getTiming(), GameManager.mod.isModOnGoing());
            GameManager.mod.setTimingColorSwitch(GameManager.mod.isModOnGoing());

            HudScreenController cY = getNiftyManager().hudScreenController;
            if (!GameManager.mod.isModOnGoing()) {
                // The label and hint change only when the text differs, so the timing image's
                // effect starts or stops once for each open or close, not on every sync.
                if (!((TextRenderer) cY.getAssault().getRenderer(TextRenderer.class)).getOriginalText().equalsIgnoreCase("Arena Closed")) {
                    getNiftyManager().setTextToRenderer(cY.getAssault(), "Arena Closed");
                    ((Effect) cY.getTiming().getEffectManager().getEffects(EffectEventId.onHover, Hint.class).get(0)).getParameters().put("hintText", "The Arena is closed for now."
                            + System.getProperty("line.separator")
                            + "It is time to prepare for fight and team up !");
                    cY.getTimingImage().startEffect(EffectEventId.onCustom);
                }
            } else {
                if (!((TextRenderer) cY.getAssault().getRenderer(TextRenderer.class)).getOriginalText().equalsIgnoreCase("Arena Opened")) {
                    getNiftyManager().setTextToRenderer(cY.getAssault(), "Arena Opened");
                    ((Effect) cY.getTiming().getEffectManager().getEffects(EffectEventId.onHover, Hint.class).get(0)).getParameters()
                            .put("hintText", "The Arena is opened !" + System.getProperty("line.separator")
                            + "Speak with Teleporter to join the battle.");
                    cY.getTimingImage().stopEffect(EffectEventId.onCustom);
                }
            }

            getNiftyManager().setTextToRenderer(cY.getTiming(), "" + r.getTiming());
        }

        NiftyModule.scoreTab.updateScoreTabTimer(r.getTiming());
    }

    @Override
    public void processScoreUpdateRequest(HostedConnection rQ, ScoreUpdateRequest r) {
        GameManager.mod.updateScoreTab(r.getMatrix(), r.getArray());
    }

    /**
     * The lookup result is passed to apply as is, null included.
     */
    synchronized public void processAuraUpdateRequest(AuraUpdateRequest r) {
        r.apply(getGameManager().getGameCharacter(r.getId()));
    }

    @Override
    public void processCharacterDataUpdateRequest(HostedConnection rQ, CharacterDataUpdateRequest m) {
        if (getClientSideGameManager().isEnabled()) {
            getClientSideGameManager().updateCharacterWeaponFromRequest(m);
        } else {
            tl("processCharacterDataUpdateRequest() : adding to ResquestRac " + m);
            getClientSideGameManager().getRequestRac().add(m);
        }
    }

    /**
     * Same pattern as the character data update: applied when enabled, queued otherwise.
     */
    public void processBuffUpdateRequest(HostedConnection rQ, BuffUpdateRequest m) {
        if (getClientSideGameManager().isEnabled()) {
            getClientSideGameManager().updateCharacterBuffList(m);
        } else {
            tl("processBuffUpdateRequest() : adding to ResquestRac " + m);
            getClientSideGameManager().getRequestRac().add(m);
        }
    }

    @Override
    public void processEffectChangeRequest(HostedConnection rQ, EffectChangeRequest m) {
        GameCharacter g = getGameManager().getGameCharacter(m.getId());
        EffectDefinitionEnum e = EffectDefinitionEnum.values()[m.getEffectId()];

        if (g != null) {
            if (g.getId() == getClient().getId()) {
                try {
                    if (g.hasEffect(e)) {
                        CustomTimerTask t = g.getTask(e);
                        if (t != null) {
                            if (t.getEffect() != null) {
                                t.getEffect().fireEvent(null);
                            }
                            g.removeGraphicalEffect(e.name());
                        }
                    } else {
                        tl("processEffectChangeRequest() : ignored " + e.name(), Level.FINER);
                    }
                } catch (Exception ex) {
                    LoggerManager.tle(ex);
                }
            } else {
                tl("processEffectChangeRequest() : recieved event for " + g.getId() + ", effect " + e.name(), Level.FINER);
                g.removeGraphicalEffect(e.name());
            }
        }
    }

    @Override
    public void processScriptedEventRequest(HostedConnection rQ, ScriptedEventRequest r) {
        GameCharacter g = null;
        ScriptedEventEnum e = ScriptedEventEnum.values()[r.getScriptedEventOrdinal()];

        if (e.isNeedTarget() && r.getGameCharacterId() != -1) {
            g = getGameManager().getGameCharacter(r.getGameCharacterId());

            if (g == null) {
                tl("processScriptedEventRequest() : m is null, ignored", Level.WARNING);
                return;
            }
        }

        e.apply(g, r.getValue());
    }

    /**
     * @return the client
     */
    public Client getClient() {
        return client;
    }

    /**
     * @param client the client to set
     */
    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * @return the nbRecievedRequest
     */
    public long getNbRecievedRequest() {
        return nbRecievedRequest;
    }

    /**
     * @return the nbSentRequest
     */
    public long getNbSentRequest() {
        return nbSentRequest;
    }

    /**
     * @return the adminMode
     */
    public boolean isAdminMode() {
        return adminMode;
    }

    /**
     * @param pM the adminMode to set
     */
    public void setAdminMode(boolean pM) {
        this.adminMode = pM;
    }

    /**
     * @return the accountName
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * @param accountName the accountName to set
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * @return the accountPass
     */
    public String getAccountPass() {
        return accountPass;
    }

    /**
     * @param accountPass the accountPass to set
     */
    public void setAccountPass(String accountPass) {
        this.accountPass = accountPass;
    }

    /**
     * @return the charName
     */
    public String getCharName() {
        return charName;
    }

    /**
     * @param charName the charName to set
     */
    public void setCharName(String charName) {
        this.charName = charName;
    }

    /**
     * @return the serverProcess
     */
    public Process getServerProcess() {
        return serverProcess;
    }

    /**
     * @param serverProcess the serverProcess to set
     */
    public void setServerProcess(Process serverProcess) {
        this.serverProcess = serverProcess;
    }

    /**
     * @return the console
     */
    @Override
    public Console getConsole() {
        return console;
    }

    /**
     * Handlers reach the local player through Storage, not through a field of this class.
     */
    public Player getPlayer() {
        return Storage.getPlayer();
    }
}
