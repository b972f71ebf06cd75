/*
 * Runs the server side of the game's networking: it opens the listening server, receives client
 * messages and routes each by request type to a handler that updates the server's characters,
 * world objects or trade state, then relays results to clients. Connections carry "ready" and
 * "logged" attributes; sendToAll only reaches connections whose "ready" is 1, while
 * sendToAllButOne and broadCast ignore it. Slash-prefixed chat lines go to a Console whose
 * registered commands call back into these send methods, and console notifications come back
 * through the Observer update. Login and quit requests are followed by a difficulty recompute from
 * the player count. Trades live in a pool of slots keyed by a running counter until both sides
 * validate or one side aborts.
 */
package Manager;

import Controls.MonsterMakerObject;

import CustomListener.CustomStateEvent;

import Effect.CustomTimerTask;

import Entity.AbstractGameWorldObject;
import Entity.AbstractGameWorldOpenableObject;
import Entity.Account;
import Entity.GameCharacter;
import Entity.GameChest;
import Entity.Npc;
import Entity.Player;

import Enum.FactionEnum;
import Enum.NpcEnum;
import Enum.ScriptedEventEnum;
import Enum.SkillEnum;

import Logger.LoggerManager;

import Mod.ClassicMod;
import Mod.DefenseMod;

import Requests.ActionRequest;
import Requests.AggroRequest;
import Requests.CharacterDataUpdateRequest;
import Requests.CreateCharacterRequest;
import Requests.CreateGWObjectRequest;
import Requests.CreatePlayerCharacterRequest;
import Requests.CreatePowerUpRequest;
import Requests.CustomSerializer;
import Requests.EffectChangeRequest;
import Requests.EnvLoadRequest;
import Requests.GroupDataSynchroRequest;
import Requests.LoginRequest;
import Requests.MessageRequest;
import Requests.NSyncPlayerRequest;
import Requests.NSyncRequest;
import Requests.QuitRequest;
import Requests.RenameRequest;
import Requests.Request;
import Requests.ResetRequest;
import Requests.ScoreUpdateRequest;
import Requests.ScriptedEventRequest;
import Requests.LanneTiaUpdateRequest;
import Requests.StateUpdateRequest;
import Requests.TradeRequest;

import Tools.Tools_2;

import Trigger.PowerUp;

import com.jme3.app.SimpleApplication;
import com.jme3.math.Vector3f;
import com.jme3.network.AbstractMessage;
import com.jme3.network.ConnectionListener;
import com.jme3.network.Filters;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;
import com.jme3.network.Network;
import com.jme3.network.Server;

import java.io.IOException;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestManager extends AbstractManager implements Observer, MessageListener<HostedConnection>, ConnectionListener, NetWorkInterface {

    /**
     * Created in runServer; every send method and the trade handler look connections up through
     * it, so none of them work before runServer has run.
     */
    private Server myServer;
    private ServerSideGameManager gameManager;
    /**
     * Connection id whose chat lines processMessage labels "Game Master : " instead of a character
     * name; it starts at -1.
     */
    private int GMSourceID = -1;
    /**
     * One StateUpdateRequest reused by processActionImpact: it is refilled with set(...) right
     * before each sendToAll, so each send carries the character just set.
     */
    private StateUpdateRequest sr = new StateUpdateRequest();
    /**
     * Holds the slash commands registered in buildConsoleCommand; processCommand passes it each
     * raw line together with the sender's connection id.
     */
    private Console console = new Console();
    /**
     * Open trades keyed by trade id; a slot holds one TradeRequest per side and is removed on
     * acceptance, on abort, or through clearGhostTradeSlot when a trader leaves.
     */
    private ConcurrentHashMap<Integer, TradeSlot> tradePool = new ConcurrentHashMap<Integer, TradeSlot>();
    /**
     * Last trade id handed out; it is incremented before use, so the first trade opened is stored
     * under 1.
     */
    private int tradeId;

    public RequestManager(SimpleApplication app) {
        super(app);
    }

    /**
     * Registers serializers, starts the server, then attaches this object as message and
     * connection listener, builds the console commands and subscribes to console notifications, in
     * that order.
     */
    public void runServer() {
        tl("runServer() : Start Server Run Sequence", Level.FINE);
        // The classes are registered before the server starts, which locks the registry.
        CustomSerializer.SetSerializer();
        try {
            // Listens on port 5050; a failure to create or start the server is only printed to
            // stderr and the sequence carries on.
            myServer = Network.createServer(5050);
            myServer.start();
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
        setMessageListener();
        buildConsoleCommand();
        // Subscribing here routes console notifications to update, which turns them into messages
        // for the client that ran the command.
        console.addObserver(this);
    }

    @Override
    public void setMessageListener() {
        myServer.addMessageListener(this);
        myServer.addConnectionListener(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only console notifications are handled; any other observable is ignored.
        if (o instanceof Console) {
            //arg is calling client ID and message
            Object[] a = (Object[]) arg;

            // The text goes back only to the calling connection, in the error colour, through the
            // int overload of sendToOne, which logs instead of sending when the lookup gives no
            // connection.
            sendToOne((Integer) a[0], new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), (String) a[1]));
        }
    }

    /**
     * Feeds the current player count to the game manager's difficulty and, under DefenseMod, caps
     * guards at 12 divided by that count, truncated: 3 players give 4 guards, 5 players give 2
     * (12/5 = 2.4). The count is a float, so with 0 players the division yields infinity and the
     * int cast gives Integer.MAX_VALUE.
     */
    public void proceedToDifficultyChange() {
        float d = gameManager.getPlayerList().size();
        tl("proceedToDifficultyChange() : updating game difficulty with " + d + " player(s)", Level.FINE);
        gameManager.updateGeneralDifficulty(d);
        if (GameManager.mod instanceof DefenseMod) {
            ((DefenseMod) GameManager.mod).setMaxGuard((int) (12 / d));
        }
    }

    @Override
    public void messageReceived(HostedConnection source, Message message) {
        // While the game manager is disabled every incoming message is answered with a busy notice
        // and dropped, so no handler runs.
        if (!gameManager.isEnabled()) {
            sendToOne(source, new MessageRequest("Server is busy, please try in a few minutes..."));
            return;
        }

        Request request = (Request) message;
        // The request id is overwritten with the sender's connection id; handlers such as
        // processStateUpdate, processNSyncRequest and processAction look up the acting character
        // by the request id, so they act on the sender's own character.
        request.setId(source.getId());

        // Dispatch is by runtime type in this order and the first matching branch wins, so a type
        // that extends another in this chain only reaches its own handler if it is tested first.
        if (request instanceof MessageRequest) {
            processMessage(source, (MessageRequest) request);
        } else if (message instanceof TradeRequest) {
            processTradeEvent(source, (TradeRequest) message);
        } else if (message instanceof LanneTiaUpdateRequest) {
            processLanneTiaUpdate(source, (LanneTiaUpdateRequest) message);
        } else if (request instanceof LoginRequest) {
            processLogin(source, (LoginRequest) request);
            // Recomputed after every login request, whether or not the login was accepted.
            proceedToDifficultyChange();
        } else if (request instanceof CharacterDataUpdateRequest) {
            processCharacterDataUpdateRequest(source, (CharacterDataUpdateRequest) request);
        } else if (request instanceof StateUpdateRequest) {
            processStateUpdate(source, (StateUpdateRequest) request);
        } else if (request instanceof ResetRequest) {
            processReset(source, (ResetRequest) request);
        } else if (request instanceof NSyncPlayerRequest) {
            processNSyncRequest(source, (NSyncRequest) request);
        } else if (request instanceof RenameRequest) {
        } else if (request instanceof QuitRequest) {
            processQuit(source, (QuitRequest) request);
            // Same recompute after an explicit quit; a quit caused by a dropped connection goes
            // through connectionRemoved and does not reach this line.
            proceedToDifficultyChange();
        } else if (request instanceof ActionRequest) {
            processAction(source, (ActionRequest) request);
        } else if (request instanceof AggroRequest) {
            processAggro(source, (AggroRequest) request);
        }
    }

    /**
     * New connections start neither ready nor logged: sendToAll skips them until "ready" holds 1,
     * and processQuit skips its logout steps while "logged" is 0.
     */
    public void connectionAdded(Server server, HostedConnection conn) {
        tl("connectionAdded() : New connection added : " + conn.getId(), Level.FINE);
        conn.setAttribute("ready", 0);
        conn.setAttribute("logged", 0);
    }

    public void connectionRemoved(Server server, HostedConnection conn) {
        tl("connectionRemoved : " + conn);
        // A dropped connection is handled as if the client had sent a quit, using a fresh
        // QuitRequest.
        processQuit(conn, new QuitRequest());
    }

    /**
     * Registers the server-side slash commands on the console, mod commands first. Each command
     * pairs parseLine, which fills the argument list from the raw line and in several commands
     * returns false when the argument text is empty, with process, which acts for the calling user
     * id.
     */
    @Override
    public void buildConsoleCommand() {

        //register mod commands
        GameManager.mod.buildConsoleModServerCommand(console);

        // /genSerial asks the server-side game manager to generate a game serial; it takes no
        // arguments and prints any failure.
        console.registerCommand(new ConsoleCommand("/genSerial") {

            public void process() {
                try {
                    ((ServerSideGameManager) getGameManager()).generatedGameSerial();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            public boolean parseLine(String command) {
                return true;
            }
        });

        // /testFade broadcasts a scripted event carrying the ordinal of PLAYERS_FADEIN_OUT to
        // every ready client.
        console.registerCommand(new ConsoleCommand("/testFade") {

            public void process() {
                try {
                    ScriptedEventRequest s = new ScriptedEventRequest();
                    s.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_FADEIN_OUT.ordinal());
                    sendToAll(s);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            public boolean parseLine(String command) {
                return true;
            }
        });

        // /fallingDmg N lowers the caller's hp by N and broadcasts the caller's new state; for
        // example "/fallingDmg 15" takes away 15 hp. Any failure, such as a missing argument, is
        // swallowed silently.
        console.registerCommand(new ConsoleCommand("/fallingDmg", Integer.class) {

            public void process() {
                try {
                    int dmg = (Integer) getArgAsInteger(0);
                    GameCharacter g = getGameManager().getGameCharacter(getUserId());
                    g.addHp(-dmg);
                    StateUpdateRequest sr = new StateUpdateRequest(g);
                    sendToAll(sr);
                } catch (Exception ex) {
                }
            }

            public boolean parseLine(String command) {
                loadArgs(command);
                return true;
            }
        });

        // /frag ID sets that character's hp to 0; unlike /fallingDmg it sends no state update
        // itself.
        console.registerCommand(new ConsoleCommand("/frag", Integer.class) {

            public void process() {
                try {
                    int id = (Integer) getArgAsInteger(0);
                    GameCharacter g = getGameManager().getGameCharacter(id);
                    g.setHp(0f);
                } catch (Exception ex) {
                }
            }

            public boolean parseLine(String command) {
                loadArgs(command);
                return true;
            }
        });

        // /mobList writes the log name of every character known to the game manager to the server
        // log at WARNING level; nothing is sent to clients.
        console.registerCommand(new ConsoleCommand("/mobList") {

            public void process() {
                try {
                    for (GameCharacter g : getGameManager().getGameCharactertList().values()) {
                        LoggerManager.tl(g.getLogName(), Level.WARNING);
                    }
                } catch (Exception ex) {
                }
            }

            public boolean parseLine(String command) {
                loadArgs(command);
                return true;
            }
        });

        // /stl TEXT broadcasts the text, with no name prefix, to every ready client.
        console.registerCommand(new ConsoleCommand("/stl", String.class) {

            public void process() {
                getGameManager().getRequestManager().sendToAll(new MessageRequest(getArgAsString(0)));
            }

            public boolean parseLine(String command) {
                // The whole text is one argument, spaces included.
                getArgs().add(command.substring(command.indexOf(" ") + 1));
                return true;
            }
        });

        // /resEffect purges every effect task on the caller's character.
        console.registerCommand(new ConsoleCommand("/resEffect") {

            public void process() {
                try {
                    // The purge runs while holding the lock of GameManager.globalCDTimer, so it
                    // cannot interleave with other code synchronized on that object.
                    synchronized (GameManager.globalCDTimer) {
                        GameCharacter g = getGameManager().getGameCharacter(getUserId());
                        for (CustomTimerTask t : g.getEffectList()) {
                            t.purge(true);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            public boolean parseLine(String command) {
                loadArgs(command);
                return true;
            }
        });

        // /toggleSkill NAME takes a SkillEnum constant name; if the caller has that skill's effect
        // and its task is found by effect name, the effect fades, the task is cancelled and
        // removed from the effect list, and the new state is broadcast. An unknown name throws
        // from valueOf.
        console.registerCommand(new ConsoleCommand("/toggleSkill", String.class) {

            public void process() {
                SkillEnum s = SkillEnum.valueOf((String) getArg(0));
                GameCharacter g = getGameManager().getGameCharacter(getUserId());

                if (g.hasEffect(s.getEffect().getEffectDefinition())) {
                    final CustomTimerTask t = (CustomTimerTask) g.getTask(s.getEffect().getName());
                    if (t != null) {
                        t.getEffect().fade(false);
                        t.cancel();
                        g.getEffectList().remove(t);
                        StateUpdateRequest sr = new StateUpdateRequest(g);
                        sendToAll(sr);
                    }
                }

            }

            public boolean parseLine(String command) {
                // Everything after the first space is the single argument, so "/toggleSkill ABC"
                // gives "ABC".
                int i = command.indexOf(" ");
                command = command.substring(i + 1);
                getArgs().add(command);
                return true;
            }
        });

        // /createNpc NAME spawns a passive mob of that NpcEnum at the caller's level, 2 units
        // above the caller's location.
        console.registerCommand(new ConsoleCommand("/createNpc", String.class) {

            public void process() {
                GameCharacter g = getGameManager().getGameCharacter(getUserId());
                MonsterMakerObject.createPassiveMob(true, false, NpcEnum.valueOf(getArgAsString(0)), g.getLvl(), g.getLoc().add(0, 2, 0), "");
            }

            public boolean parseLine(String command) {
                loadArgs(command);
                return true;
            }
        });

        // /god flips the caller's immunity and reports the new value to the caller only.
        console.registerCommand(new ConsoleCommand("/god") {

            public void process() {
                GameCharacter g = getGameManager().getGameCharacter(getUserId());
                g.setImmune(!g.isImmune());
                getRequestManager().sendToOne(getUserId(), new MessageRequest("GodMode is " + g.isImmune()));
            }

            public boolean parseLine(String command) {
                return true;
            }
        });

        // /pLvl N sets the caller's level: a StateUpdateRequest is filled from the character, its
        // level overridden, then applied back so the character itself changes before the same
        // request is broadcast.
        console.registerCommand(new ConsoleCommand("/pLvl", String.class) {

            public void process() {
                GameCharacter g = getGameManager().getGameCharacter(getUserId());
                int lvl = getArgAsInteger(0);
                StateUpdateRequest s = new StateUpdateRequest();
                s.set(g);
                s.setLvl(lvl);
                s.applyData(g);
                getRequestManager().sendToAll(s);
                // The caller also gets a private "/powerLvlAccept N" line.
                getRequestManager().sendToOne(getUserId(), new MessageRequest(LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), "/powerLvlAccept " + lvl));
            }

            public boolean parseLine(String command) {
                // The argument is everything after the first space; an empty remainder, as in
                // "/pLvl " with a trailing space, returns false. With no space at all indexOf
                // gives -1, so the whole line becomes the argument.
                if ("".equalsIgnoreCase(command.substring(command.indexOf(" ") + 1))) {
                    return false;
                } else {
                    getArgs().add(command.substring(command.indexOf(" ") + 1));
                    return true;
                }
            }
        });

        // /sbLvl N sets the caller's skill-book level to N, resets its skill xp to 0 and
        // broadcasts "/runSbLvlFX" followed by the caller's id.
        console.registerCommand(new ConsoleCommand("/sbLvl", Integer.class) {

            public void process() {
                GameCharacter g = getGameManager().getGameCharacter(getUserId());
                int lvl = getArgAsInteger(0);
                g.getSkillManager().setBookLvl(lvl);
                g.getSkillManager().setXp(0);
                getRequestManager().sendToAll(new MessageRequest("/runSbLvlFX " + getUserId()));
            }

            public boolean parseLine(String command) {
                loadArgs(command);
                return true;
            }
        });

        // /sbLvlUp N does the same as /sbLvl but keeps the current xp, and does nothing when the
        // caller has no character.
        console.registerCommand(new ConsoleCommand("/sbLvlUp", String.class) {

            public void process() {
                GameCharacter g = getGameManager().getGameCharacter(getUserId());
                if (g != null) {
                    int id = Integer.parseInt((String) getArg(0));
                    g.getSkillManager().setBookLvl(id);
                    getRequestManager().sendToAll(new MessageRequest("/runSbLvlFX " + getUserId()));
                }
            }

            public boolean parseLine(String command) {
                if ("".equalsIgnoreCase(command.substring(command.indexOf(" ") + 1))) {
                    return false;
                } else {
                    getArgs().add(command.substring(command.indexOf(" ") + 1));
                    return true;
                }
            }
        });

        // /gameModeRequest answers the caller with three lines carrying the hardcore flag, the
        // game mode and the difficulty, in that order.
        console.registerCommand(new ConsoleCommand("/gameModeRequest") {

            public void process() {
                tl("gameModeRequest() : /permaDeath " + GameManager.GAME_HARDCORE, Level.FINE);
                sendToOne(getUserId(), new MessageRequest("/permaDeath " + GameManager.GAME_HARDCORE));
                sendToOne(getUserId(), new MessageRequest("/gameMode " + GameManager.GAME_MODE));
                sendToOne(getUserId(), new MessageRequest("/gameDifficulty " + GameManager.GAME_DIFFICULTY));
            }

            public boolean parseLine(String command) {
                return true;
            }
        });

        // /dhm sends the caller eight lines, one per traced statistic of its own character, each
        // value truncated to int.
        console.registerCommand(new ConsoleCommand("/dhm") {

            public void process() {

                try {
                    GameCharacter g = getGameManager().getGameCharacter(getUserId());
                    // One message object is reused: each setMsg precedes its own send, so each
                    // line goes out with the text set just before it.
                    MessageRequest m = new MessageRequest();

                    m.setId(g.getId());
                    m.setColorId(LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal());

                    m.setMsg("Kill(s)  " + (int) g.getTraceValue("KL"));
                    sendToOne(getUserId(), m);

                    m.setMsg("Death(s)  " + (int) g.getTraceValue("DT"));
                    sendToOne(getUserId(), m);

                    m.setMsg("Damage Done  " + (int) g.getTraceValue("DD"));
                    sendToOne(getUserId(), m);

                    m.setMsg("Damage Received  " + (int) g.getTraceValue("DR"));
                    sendToOne(getUserId(), m);

                    m.setMsg("Highest Damage  " + (int) g.getTraceValue("BD"));
                    sendToOne(getUserId(), m);

                    m.setMsg("Heal Done  " + (int) g.getTraceValue("HD"));
                    sendToOne(getUserId(), m);

                    m.setMsg("Heal Received  " + (int) g.getTraceValue("HR"));
                    sendToOne(getUserId(), m);

                    m.setMsg("Highest Heal  " + (int) g.getTraceValue("BH"));
                    sendToOne(getUserId(), m);

                } catch (Exception ex) {
                    Logger.getLogger(NetWorkManager.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            public boolean parseLine(String command) {
                return true;
            }
        });

        // /send NAME TEXT delivers a private message to a human character found by name. An enemy
        // target gets nothing and the sender is told it is not friendly; a missing or non-human
        // target yields a not-found error. On delivery the sender receives a copy prefixed with
        // "To" and the target's name.
        console.registerCommand(new ConsoleCommand("/send", String.class, String.class) {

            public void process() {
                GameCharacter target = getGameManager().getGameCharacter((String) getArg(0));
                GameCharacter sender = getGameManager().getGameCharacter(getUserId());

                if (target != null) {
                    if (target.isHuman()) {
                        // The active mod decides enmity, so enemies cannot whisper each other.
                        if (GameManager.mod.isEnnemy(sender, target)) {
                            MessageRequest m = new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), target.getName() + " is not friendly !");
                            sendToOne(sender.getId(), m);
                            return;
                        }

                        MessageRequest m = new MessageRequest(LoggerManager.LOG_COLOR.PRIVATE_MSG_COLOR.ordinal(), "From " + sender.getName() + " : " + (String) getArg(1));
                        m.setId(getUserId());
                        sendToOne(target.getId(), m);

                        m.setColorId(LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal());
                        m.setMsg("To " + target.getName() + " : " + (String) getArg(1));
                        sendToOne(sender.getId(), m);
                    } else {
                        MessageRequest m = new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "player [" + (String) getArg(0) + "] not found");
                        sendToOne(sender.getId(), m);
                    }
                } else {
                    MessageRequest m = new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "player [" + (String) getArg(0) + "] not found");
                    sendToOne(sender.getId(), m);
                }

            }

            public boolean parseLine(String command) {
                // Needs at least three tokens: the command, the name and one word of text.
                if (this.getTempTokens().length < 3) {
                    return false;
                } else {
                    getArgs().add(getTempTokens()[1]);
                    // The text is cut from the raw line rather than rebuilt from tokens, so its
                    // inner spacing survives: "/send X hi there" gives ["X", "hi there"].
                    getArgs().add(command.substring(command.indexOf(getTempTokens()[1]) + getTempTokens()[1].length() + 1).trim());
                    return true;
                }
            }
        });

        // /say TEXT sends chat prefixed with the sender's name. Outside PvP mode every ready
        // client gets it in guild colour.
        console.registerCommand(new ConsoleCommand("/say", String.class) {

            public void process() {
                GameCharacter sender = getGameManager().getGameCharacter(getUserId());
                MessageRequest message = new MessageRequest(sender.getName() + " : " + (String) getArg(0));
                if (GameManager.GAME_MODE != GameManager.GAME_PVP) {
                    message.setColorId(LoggerManager.LOG_COLOR.GUILD_COLOR.ordinal());
                    sendToAll(message);
                } else if (GameManager.getTierFromY(sender) == 0) {
                    for (GameCharacter g : getGameManager().getPlayerList().values()) {
                        if (GameManager.getTierFromY(g) == 0) {
                            if (!GameManager.mod.isEnnemy(sender, g)) {
                                // The colour is set on the shared message right before each send,
                                // so each recipient gets the colour chosen for them.
                                message.setColorId(LoggerManager.LOG_COLOR.GUILD_COLOR.ordinal());
                            } else {
                                message.setColorId(LoggerManager.LOG_COLOR.MSG_COLOR.ordinal());
                            }

                            sendToOne(g.getId(), message);
                        } else {
                            if (!GameManager.mod.isEnnemy(sender, g)) {
                                message.setColorId(LoggerManager.LOG_COLOR.GUILD_COLOR.ordinal());
                                sendToOne(g.getId(), message);
                            }
                        }
                    }
                } else {
                    for (GameCharacter g : getGameManager().getPlayerList().values()) {
                        if (!GameManager.mod.isEnnemy(sender, g)) {
                            message.setColorId(LoggerManager.LOG_COLOR.GUILD_COLOR.ordinal());
                            sendToOne(g.getId(), message);
                        }
                    }
                }

            }

            public boolean parseLine(String command) {
                if ("".equalsIgnoreCase(command.substring(command.indexOf(" ") + 1))) {
                    return false;
                } else {
                    getArgs().add(command.substring(command.indexOf(" ") + 1));
                    return true;
                }
            }
        });

        // /activateTp ID activates that teleporter when the argument is an integer, then
        // broadcasts the full list of activated teleporters; a non-integer argument does nothing.
        console.registerCommand(new ConsoleCommand("/activateTp", String.class) {

            public void process() {
                String tp = (String) getArg(0);
                if (Tools_2.isInteger(tp)) {
                    getGameManager().teleporterManager.activateTp(Integer.parseInt(tp));
                    sendToAll(new MessageRequest("/activateTp " + getGameManager().teleporterManager.getActivatedTpListForRequest()));
                }
            }

            public boolean parseLine(String command) {
                if ("".equalsIgnoreCase(command.substring(command.indexOf(" ") + 1))) {
                    return false;
                } else {
                    getArgs().add(command.substring(command.indexOf(" ") + 1));
                    return true;
                }
            }
        });

        // /powerUp ID looks up a dynamic power-up; if its type has a custom apply, the mod applies
        // it for the caller later on the application thread via enqueue. "/powerUp ID" is
        // broadcast whether or not a custom apply exists.
        console.registerCommand(new ConsoleCommand("/powerUp", String.class) {

            public void process() {
                int id = Integer.parseInt((String) getArg(0));
                final PowerUp p = gameManager.dynamicObjectManager.get(id);
                if (p.getPowerUpEnum().hasCustomApply()) {
                    app.enqueue(new Callable() {

                        public Object call() throws Exception {
                            GameManager.mod.applyPowerUp(getUserId(), p);
                            return null;
                        }
                    });
                }
                sendToAll(new MessageRequest("/powerUp " + id));
            }

            public boolean parseLine(String command) {
                if ("".equalsIgnoreCase(command.substring(command.indexOf(" ") + 1))) {
                    return false;
                } else {
                    getArgs().add(command.substring(command.indexOf(" ") + 1));
                    return true;
                }
            }
        });

        // /interact ID forces an interaction on that world object, deferred to the application
        // thread, and tells every ready client which object was used.
        console.registerCommand(new ConsoleCommand("/interact", String.class) {

            public void process() {
                int id = Integer.parseInt((String) getArg(0));
                final AbstractGameWorldObject o = getWorldManager().getGWObject(id);
                app.enqueue(new Callable() {

                    public Object call() throws Exception {
                        o.forceInteract(false);
                        return null;
                    }
                });
                sendToAll(new MessageRequest("/interact " + id));
            }

            public boolean parseLine(String command) {
                if ("".equalsIgnoreCase(command.substring(command.indexOf(" ") + 1))) {
                    return false;
                } else {
                    getArgs().add(command.substring(command.indexOf(" ") + 1));
                    return true;
                }
            }
        });

        // /mStay ID X#Y#Z orders a character to stay at a point; "/mStay 12 1.5#0#-3" targets
        // character 12 at (1.5, 0, -3).
        console.registerCommand(new ConsoleCommand("/mStay", String.class, String.class) {

            public void process() {
                Player player = (Player) getGameManager().getGameCharacter(getUserId());

                int target = Integer.parseInt((String) getArg(0));
                Vector3f l = new Vector3f();
                String[] values = ((String) getArg(1)).split("#");
                l.set(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]));
                GameCharacter t = getGameManager().getGameCharacter(target);

                // When the id names no character, the first guard that follows this player and is
                // not already standing gets the order instead; the loop stops after one.
                if (t == null) {
                    for (GameCharacter g : player.getGuardList().values()) {
                        if (player.equals(g.getAiControl().getMasterLeader()) && !g.getAiControl().isStandMode()) {
                            GameManager.mod.stay(player, g, l);
                            break;
                        }
                    }
                } else {
                    GameManager.mod.stay(player, t, l);
                }
            }

            public boolean parseLine(String command) {
                // Splits on single spaces and takes tokens 1 and 2 as the id and the coordinate
                // string.
                String[] values = command.split(" ");
                getArgs().add(values[1]);
                getArgs().add(values[2]);
                return true;
            }
        });

        // /mAttack ID passes the caller, the character with that id and true to the mod's attack.
        console.registerCommand(new ConsoleCommand("/mAttack", String.class) {

            public void process() {
                Player player = (Player) getGameManager().getGameCharacter(getUserId());
                int target = Integer.parseInt((String) getArg(0));
                GameCharacter t = getGameManager().getGameCharacter(target);

                GameManager.mod.attack(player, t, true);
            }

            public boolean parseLine(String command) {
                if ("".equalsIgnoreCase(command.substring(command.indexOf(" ") + 1))) {
                    return false;
                } else {
                    getArgs().add(command.substring(command.indexOf(" ") + 1));
                    return true;
                }
            }
        });

        // /mProtect ID makes every guard led by the caller and not in stand mode protect the
        // target: its leader becomes the target, passive and stand modes are cleared, the
        // leader-change flag is raised, and the caller is notified once per guard.
        console.registerCommand(new ConsoleCommand("/mProtect", String.class) {

            public void process() {
                Player player = (Player) getGameManager().getGameCharacter(getUserId());
                int target = Integer.parseInt((String) getArg(0));
                GameCharacter t = getGameManager().getGameCharacter(target);

                for (GameCharacter g : player.getGuardList().values()) {
                    if (player.equals(g.getAiControl().getMasterLeader()) && !g.getAiControl().isStandMode()) {
                        g.getAiControl().setLeader(t);
                        g.getAiControl().setPassiveMode(false);
                        g.getAiControl().setStandMode(false);
                        g.getAiControl().setChangeLeaderOrderUp(true);
                        GameManager.mod.sendCommandNotify(player.getId(), LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), g.getName() + " is now protecting " + t.getName() + ".");
                    }
                }
            }

            public boolean parseLine(String command) {
                command = command.substring(command.indexOf(" ") + 1);
                if ("".equalsIgnoreCase(command)) {
                    return false;
                } else {
                    getArgs().add(command);
                    return true;
                }
            }
        });

        // /mFollow ID passes the caller and the character with that id to the mod's follow.
        console.registerCommand(new ConsoleCommand("/mFollow", String.class) {

            public void process() {
                int id = Integer.parseInt((String) getArg(0));
                Player player = (Player) getGameManager().getGameCharacter(getUserId());
                GameCharacter t = getGameManager().getGameCharacter(id);

                GameManager.mod.follow(player, t);
            }

            public boolean parseLine(String command) {
                if ("".equalsIgnoreCase(command.substring(command.indexOf(" ") + 1))) {
                    return false;
                } else {
                    getArgs().add(command.substring(command.indexOf(" ") + 1));
                    return true;
                }
            }
        });
    }

    @Override
    public void processCommand(HostedConnection source, MessageRequest request) {
        tl("processCommand() : running command : " + request.getMsg());
        console.parse(request.getMsg(), source.getId());
    }

    /**
     * A chat message is one of three things: the game-ready signal, a slash command, or plain chat
     * that is prefixed with a name and broadcast to ready clients.
     */
    @Override
    public void processMessage(HostedConnection source, MessageRequest request) {
        MessageRequest m = (MessageRequest) request;

        // On the ready signal the sender's character is moved to its spawn location and flagged as
        // spawned; nothing is broadcast.
        if (m.isGameReady()) {
            GameCharacter p = gameManager.getGameCharacter(source.getId());
            p.setLoc(p.getSpawnLoc());
            p.setSpawn(true);
        } else if (m.getMsg().startsWith("/")) {
            processCommand(source, m);
        } else {
            // Chat from the connection matching GMSourceID is labelled "Game Master" instead of a
            // character name.
            if (source.getId() == GMSourceID) {
                m.setMsg("Game Master : " + m.getMsg());
            } else {
                m.setMsg(gameManager.getGameCharacter(source.getId()).getName() + " : " + m.getMsg());
            }
            tl("processMessage() : " + m.toString(), Level.FINEST);
            sendToAll(m);
        }
    }

    /**
     * Logs out a connection's player: account logout, team removal, mod logout event, then any
     * open trade is closed for the partner.
     */
    @Override
    public void processQuit(HostedConnection source, QuitRequest request) {
        // Locks the connection so an explicit quit and the disconnect that follows cannot run the
        // logout steps concurrently; the first to finish sets "logged" to 0 and the second stops
        // at the check.
        synchronized (source) {
            try {
                // The return still runs the finally block, so even a connection that is not logged
                // in has its attributes reset and its QuitRequest relayed to the others.
                if (source.getAttribute("logged").equals(0)) {
                    return;
                }
                tl("execute() : unlogging player id#" + source.getId(), Level.FINE);
                Player g = (Player) gameManager.getGameCharacter(source.getId());
                g.getAccount().logOut();
                GameManager.teamManager.remove(g);
                GameManager.mod.manageModLoginEvent(source, false);
                // Any open trade with this player is aborted so the partner is not left waiting.
                clearGhostTradeSlot(source);

            } catch (Exception e) {
                tl("execute() : Error on QuitRequest " + e.getMessage(), Level.WARNING);
                LoggerManager.tle(e);
            } finally {
                // Runs whether or not the logout succeeded: the leaver id is set, both flags are
                // reset, and every other connection is told who left.
                request.setLeaverId(source.getId());
                source.setAttribute("ready", 0);
                source.setAttribute("logged", 0);
                sendToAllButOne(source, request);
            }
        }
    }

    /**
     * Routes an action by its fight status; only impact does extra work afterwards.
     */
    @Override
    public synchronized void processAction(HostedConnection source, ActionRequest actionRequest) {
        if (actionRequest == null) {
            tl("processAction() : actionRequest is null !", Level.WARNING);
            return;
        }

        // fight status: 0 nothing, 1 cast, 2 fire, 3 impact
        switch (actionRequest.getRequestFightStatus()) {
            case 0:
                tl("processAction() : NOTHING status is not handled yet !!", Level.WARNING);
                break;
            case 1:
                processActionCast(source, actionRequest);
                break;
            case 2:
                processActionFire(source, actionRequest);
                break;
            case 3:
                SkillEnum se;
                // The impact is computed and relayed first, then the user's character fires a
                // state event for the skill.
                processActionImpact(source, actionRequest);
                GameCharacter user = getGameManager().getGameCharacter(actionRequest.getId());
                if (user == null) {
                    tl("compute() : user is null", Level.WARNING);
                    return;
                }

                // The action number is either a SkillEnum ordinal or an index into the user's own
                // skills, depending on the flag; as an index, 2 picks the user's skill at position
                // 2.
                if (actionRequest.isActionFromSkillEnum()) {
                    se = SkillEnum.values()[actionRequest.getAction()];
                } else {
                    se = user.getSkillByIndex(actionRequest.getAction()).getSkillEnum();
                }

                // The event is named after the skill's interaction type and carries the skill
                // ordinal as info2, with the user as owner.
                CustomStateEvent event = new CustomStateEvent(se.getInteraction().name());
                event.setInfo2(se.ordinal());
                event.setOwner(user);
                user.fireEvent(event);

                break;
        }
    }

    /**
     * The game manager resolves the cast first, so the broadcast carries whatever computeCast set
     * on the request.
     */
    @Override
    public synchronized void processActionCast(HostedConnection source, ActionRequest actionRequest) {

        gameManager.computeCast(actionRequest);
        sendToAll(actionRequest);
    }

    /**
     * Fire needs no server computation; the request is relayed to every ready client.
     */
    @Override
    public void processActionFire(HostedConnection source, ActionRequest actionRequest) {
        tl("processActionFire() : called with " + actionRequest, Level.FINER);
        sendToAll(actionRequest);
    }

    /**
     * Resolves an impact, relays it, then pushes fresh state for each target and finally for the
     * user.
     */
    @Override
    public synchronized void processActionImpact(HostedConnection source, ActionRequest actionRequest) {
        if (actionRequest == null) {
            tl("processAction() : actionRequest is null !", Level.WARNING);
            return;
        }

        GameCharacter user = gameManager.getGameCharacter(actionRequest.getId());
        gameManager.computeImpact(actionRequest);

        boolean targetRequired;
        if (actionRequest.isActionFromSkillEnum()) {
            // Whether the skill needs a target decides if a failed impact is still relayed.
            targetRequired = SkillEnum.values()[actionRequest.getAction()].getSkillType().isTargetNeeded();
        } else {
            targetRequired = user.getSkillManager().getSkill(actionRequest.getAction()).getSkillEnum().getSkillType().isTargetNeeded();
        }
        // Relayed when it succeeded, or when the skill needs no target; a missed targeted skill is
        // not broadcast, though the state updates below still are.
        if (actionRequest.isSuccess() || !targetRequired) {
            sendToAll(actionRequest);
        }

        // Each target entry holds the character id in slot 0; ids that no longer resolve to a
        // character are skipped.
        for (int[] targets : actionRequest.getTargetList()) {
            GameCharacter target = gameManager.getGameCharacter(targets[0]);
            if (target != null) {
                sr.set(target);
                sendToAll(sr);
            }
        }
        // The user's state goes out last, even when no target was hit.
        sr.set(user);
        sendToAll(sr);
    }

    @Override
    public void processReset(HostedConnection source, ResetRequest request) {
    }

    /**
     * Applies a client's state to the character with the request's id, which messageReceived set
     * to the sender, then relays it to everyone but the sender, ready or not.
     */
    @Override
    public void processStateUpdate(HostedConnection source, StateUpdateRequest request) {
        request.applyData(gameManager.getGameCharacter(request.getId()));
        sendToAllButOne(source, request);
    }

    /**
     * Position sync: the character is looked up on the network thread, but the data is applied on
     * the application thread through enqueue.
     */
    @Override
    public void processNSyncRequest(final HostedConnection source, NSyncRequest request) {
        final NSyncPlayerRequest sr = (NSyncPlayerRequest) request;
        final GameCharacter g = gameManager.getGameCharacter(((NSyncPlayerRequest) sr).getId());
        app.enqueue(new Callable() {

            public Object call() throws Exception {
                if (g != null) {
                    sr.applyData(g);
                    // The location is forced only when the character has a move control and that
                    // control is disabled.
                    if (g.getMoveControl() != null && !g.getMoveControl().isEnabled()) {
                        g.setLoc(sr.getLocation());
                    }
                } else {
                    // An unknown id is logged together with the whole player list.
                    tl("execute() : Player not found " + sr, Level.WARNING);
                    tl(gameManager.getPlayerList());
                }
                return null;
            }
        });
    }

    /**
     * Answers "/loginAcceptance A B" before creating the player: "0 0" when the account is already
     * in play, "1 0" on acceptance followed by loginClient, "0 1" when the mod refuses client
     * logins.
     */
    @Override
    public synchronized void processLogin(HostedConnection source, LoginRequest request) {
        tl("processLogin() : recieved public login request !");
        tl("processLogin() : " + request.getCharacterData());

        // An account id already held by any logged-in player is rejected.
        if (!checkLogAccount(request.getAccountId(), request.getCharId())) {
            sendToOne(source, new MessageRequest("/loginAcceptance 0 0"));
            return;
        }

        if (GameManager.mod.isClientLoginAccepted()) {
            sendToOne(source, new MessageRequest("/loginAcceptance 1 0"));
            loginClient(source, (LoginRequest) request, new Account("public_Acc_" + source.getId(), "0000", source, request.getAccountId(), request.getCharId()));
        } else {
            sendToOne(source, new MessageRequest("/loginAcceptance 0 1"));
        }
    }

    @Override
    public void processAggro(HostedConnection source, AggroRequest request) {
    }

    /**
     * Applies the sender's character data update, logs the resulting stats, and relays the request
     * to all other connections.
     */
    @Override
    public void processCharacterDataUpdateRequest(HostedConnection source, CharacterDataUpdateRequest request) {
        tl("processDataUpdate() : " + request, Level.FINE);
        GameCharacter user = gameManager.getGameCharacter(source.getId());
        request.applyData(user);
        tl("processDataUpdate() : " + user.getLogName() + " data sets to " + user.getClonedStats(), Level.WARNING);
        sendToAllButOne(source, request);
    }

    /**
     * Applies a LanneTiaUpdateRequest to the sender's player skill manager; the update stays on
     * the server and nothing is relayed.
     */
    public void processLanneTiaUpdate(HostedConnection source, LanneTiaUpdateRequest request) {
        Player p = (Player) getGameManager().getPlayerList().get(source.getId());
        if (p != null) {
            request.applyData(p.getSkillManager());
            tl("processLanneTiaUpdate() : " + p.getName() + " - " + p.getSkillManager().printSpe(), Level.FINE);
        } else {
            tl("processLanneTiaUpdate() : player not found (" + source.getId() + ")", Level.WARNING);
        }
    }

    /**
     * Drives a two-party trade. A request with serial -1 and status 0 opens a slot; later requests
     * carry the slot's serial and a status for the sender's side. Both the user and target
     * connections must still exist, or the request is dropped.
     */
    @Override
    public synchronized void processTradeEvent(HostedConnection source, TradeRequest request) {
        tl("processTradeEvent() : " + request, Level.FINER);
        tl("processTradeEvent() : " + tradePool, Level.FINER);

        HostedConnection target = myServer.getConnection(request.getTargetClientId());
        HostedConnection user = myServer.getConnection(request.getUserClientId());

        if (target == null) {
            return;
        }
        if (user == null) {
            return;
        }

        // Opening is refused when the target already appears in any open slot, and the requester
        // is told the target is busy.
        if (request.getSerial() == -1 && request.getStatus() == 0) {
            for (TradeSlot t : tradePool.values()) {
                if (t.contains(request.getTargetClientId())) {
                    source.send(new MessageRequest(getGameManager().getGameCharacter(request.getTargetClientId()).getName() + " is busy !"));
                    return;
                }
            }

            // Both sides of the new slot start as separate requests with status 1 and the same
            // user, target and trade id; the third trade opened gets id 3.
            tradeId++;
            tradePool.put(tradeId, new TradeSlot(new TradeRequest(request.getUserClientId(), request.getTargetClientId(), tradeId, 1), new TradeRequest(request.getUserClientId(), request.getTargetClientId(), tradeId, 1)));
            // Target and requester both receive the user's side of the new slot.
            target.send(tradePool.get(tradeId).getTradeRequest(request.getUserClientId()));
            source.send(tradePool.get(tradeId).getTradeRequest(request.getUserClientId()));

        } else {

            TradeSlot t;
            TradeRequest re;
            try {
                // An unknown serial leaves t null, so the next line throws and the request is
                // dropped after the stack trace is printed.
                t = tradePool.get(request.getSerial());
                re = t.getTradeRequest(source.getId());
                // The sender's own side takes the items and status from the incoming request.
                re.setItemList(request.getItemList());
                re.setStatus(Integer.valueOf(request.getStatus()));
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            // status: 3 validated, 2 validation cancelled, 5 aborted
            //validation for userId
            if (source.getId() == re.getUserClientId()) {
                // Status 3 validates the user's side, 2 clears validation on both sides so both
                // must validate again, 5 aborts.
                if (request.getStatus() == 3) {
                    t.setValidatedByUser(true);
                } else if (request.getStatus() == 2) {
                    t.setValidatedByUser(false);
                    t.setValidatedByTarget(false);
                } else if (request.getStatus() == 5) {
                    tl("processTradeEvent() : " + source.getId() + " aborted the trade", Level.FINER);

                    // On abort the sender's side is marked 5 and sent to the other party before
                    // the slot is dropped.
                    re.setStatus(Byte.valueOf((byte) 5));
                    tl("processTradeEvent() : send to " + target.getId(), Level.FINER);
                    target.send(re);

                    tradePool.remove(re.getSerial());

                    tl("processTradeEvent() : aborting request " + tradePool, Level.FINER);
                    return;
                }

                // When the slot reports validated, it is accepted and each party receives the
                // other party's side, then the slot is removed; otherwise the other party just
                // sees the sender's updated side.
                if (t.isValidated()) {
                    t.setAccepted();
                    user.send(t.getTradeRequest(target.getId()));
                    target.send(t.getTradeRequest(user.getId()));
                    tradePool.remove(re.getSerial());
                    tl("processTradeEvent() : accepted request " + re, Level.FINER);
                } else {
                    target.send(re);
                }

                //validation for targetId
            } else if (source.getId() == re.getTargetClientId()) {
                // Mirror of the user branch for the target side: same status meanings, with the
                // user as the party who is notified.
                if (request.getStatus() == 3) {
                    t.setValidatedByTarget(true);
                } else if (request.getStatus() == 2) {
                    t.setValidatedByUser(false);
                    t.setValidatedByTarget(false);
                } else if (request.getStatus() == 5) {
                    tl("processTradeEvent() : " + source.getId() + " aborted the trade", Level.FINER);

                    re.setStatus(Byte.valueOf((byte) 5));
                    tl("processTradeEvent() : send to " + user.getId(), Level.FINER);
                    user.send(re);

                    tradePool.remove(re.getSerial());

                    tl("processTradeEvent() : aborting request " + tradePool, Level.FINER);
                    return;
                }

                if (t.isValidated()) {
                    t.setAccepted();
                    user.send(t.getTradeRequest(target.getId()));
                    target.send(t.getTradeRequest(user.getId()));
                    tradePool.remove(re.getSerial());
                    tl("processTradeEvent() : accepted request " + re, Level.FINER);
                } else {
                    user.send(re);
                }
            }
        }
    }

    @Override
    public void processEffectChangeRequest(HostedConnection source, EffectChangeRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void processGroupDataSynchroRequest(HostedConnection source, GroupDataSynchroRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void processScoreUpdateRequest(HostedConnection source, ScoreUpdateRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void processScriptedEventRequest(HostedConnection source, ScriptedEventRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Creates the player for an accepted login and brings the new client up to date. The player is
     * bound to the game before the catch-up loop, so the loop sees it and skips its own id; the
     * account's logWith runs last.
     */
    private synchronized void loginClient(HostedConnection source, LoginRequest request, Account acc) {
        String newName = request.getCharName();
        int i = 0;
        // A taken name gets the lowest free numeric suffix, compared case-insensitively against
        // logged players: if "Hero" and "Hero1" exist, the new player becomes "Hero2". Each try
        // appends the counter to the original name, so suffixes never pile up.
        while (checkCharAlreadyLogged(source, newName)) {
            i++;
            newName = request.getCharName() + i;
        }

        if (i > 0) {
            request.setCharName(newName);
        }

        Player g = new Player(request);
        g.setId(source.getId());
        g.setAccount(acc);
        g.initSkill();
        g.getSkillManager().setWithNetworkData(request.getSpe());
        Vector3f pos;

        // A client whose saved serial matches the current game resumes at its last location;
        // otherwise it starts at the TOWN instance start location.
        if (request.getGameSerial().equals(GameManager.GAME_SERIAL)) {
            pos = new Vector3f(request.getLastLoc()[0], request.getLastLoc()[1], request.getLastLoc()[2]);
        } else {
            pos = gameManager.instanceList.get("TOWN").getStartLoc();
        }

        // Levels are initialised for every mod except ClassicMod, which only does so when the
        // serial does not match.
        if (!(GameManager.mod instanceof ClassicMod)) {//initialise lvl when not classic
            GameManager.mod.initialisePlayerLvl(g);
        } else {
            if (!request.getGameSerial().equals(GameManager.GAME_SERIAL)) {
                GameManager.mod.initialisePlayerLvl(g);
            }
        }

        gameManager.bindToGame(g, false, false, false, false, pos);

        GameManager.teamManager.add(g);
        // A player arriving dead is restored to full hp and mp.
        if (!g.isAlive()) {
            g.setHp(g.getMaxHp());
            g.setMp(g.getMaxMp());
        }

        tl("login() : new player : " + g, Level.FINE);
        tl("login() : getGameCharactertList : " + gameManager.getPlayerList(), Level.FINE);
        // The others learn of the newcomer, by announcement and character creation, before the
        // newcomer receives the world.
        sendToAllButOne(source, new MessageRequest(g.getName() + " just join the Game !"));

        sendToAllButOne(source, new CreatePlayerCharacterRequest(
                g.getName(), g.getId(), g.getLoc(), g.getWalkDirection(),
                g.getRace().getName(),
                g.getTemplate().getName(),
                g.getFaction().getName(),
                g.getLvl(),
                g.getXp(),
                g.getModelName()));

        //send env request
        if (gameManager.getBuilder().getPlan() != null) {
            // When the builder has a plan, its exported matrix goes along with the serial;
            // otherwise only the serial is sent.
            String[][][] exportedMatrix = gameManager.getBuilder().getPlan().getExportedMatrix();
            sendToOne(source, new EnvLoadRequest(exportedMatrix, GameManager.GAME_SERIAL));
        } else {
            sendToOne(source, new EnvLoadRequest(GameManager.GAME_SERIAL));
        }

        GameManager.mod.manageModLoginEvent(source, true);

        //sending other client data
        StateUpdateRequest st = new StateUpdateRequest();
        // Catch-up: every character except the newcomer is created on the new client, followed by
        // its state from the reused StateUpdateRequest, which is set at the top of each pass.
        for (GameCharacter g2 : gameManager.getGameCharactertList().values()) {
            st.set(g2);
            if (g2.isHuman()) {
                if (g2.getId() != g.getId()) {
                    sendToOne(source, new CreatePlayerCharacterRequest(
                            g2.getName(), g2.getId(), g2.getLoc(), g2.getWalkDirection(),
                            g2.getRace().getName(),
                            g2.getTemplate().getName(),
                            g2.getFaction().getName(),
                            g2.getLvl(),
                            g2.getXp(),
                            g2.getModelName()));
                    sendToOne(source, st);
                }
            } else {
                // Dead NPCs are not sent.
                if (g2.isAlive()) {
                    // A failure for one NPC is logged and skipped so the remaining characters
                    // still reach the client.
                    try {
                        CreateCharacterRequest cch = new CreateCharacterRequest(g2.getName(), g2.getId(), g2.getLoc(), g2.getWalkDirection(), g2.getLvl(), -1);
                        Npc n = (Npc) g2;
                        // Aura id stays -1 unless the NPC is a champion with an aura, in which
                        // case it is that aura's skill ordinal.
                        cch.setAuraId(-1);
                        if (g2.getNpcEnum().isChampion() && n.getChampionAura() != null) {
                            cch.setAuraId(n.getChampionAura().getSkillEnum().ordinal());
                        }

                        // Enemy NPCs with a quest item carry their additional info and the item's
                        // ordinal, separated by a space.
                        if (FactionEnum.isAnEnnemy(n)) {
                            if (n.getQuestItemEnum() != null) {
                                cch.setAdditionalInfo("" + n.getAdditionalInfo() + " " + n.getQuestItemEnum().ordinal());
                            }
                        }
                        sendToOne(source, cch);
                        sendToOne(source, st);
                    } catch (Exception ex) {
                        LoggerManager.tle(ex);
                    }
                }
            }
        }

        //send all world objects
        for (AbstractGameWorldObject o2 : getWorldManager().getGameWorldObjectList().values()) {
            CreateGWObjectRequest obj;
            // Openable objects carry their key serial as a byte plus open and broken flags; a
            // chest holding an artefact also carries its additional info as an Integer.
            if (o2 instanceof AbstractGameWorldOpenableObject) {
                AbstractGameWorldOpenableObject o = (AbstractGameWorldOpenableObject) o2;
                obj = new CreateGWObjectRequest(o.getId(), o.getModel().getLocalTranslation(), o.getModel().getLocalRotation(), o.getMapRotation(), o.getMap().getId(), (byte) o.getKeySerial(), o.getObjectClassId(), o.isOpen(), o.isBroken());
                if (o2 instanceof GameChest) {
                    GameChest c = (GameChest) o;
                    if (c.isContainsArtefact()) {
                        obj.setAdditionalInfo((Integer) c.getAdditionalInfo());
                    }
                }
            } else {
                // Other objects are sent with key serial 0 and both flags false.
                obj = new CreateGWObjectRequest(o2.getId(), o2.getModel().getLocalTranslation(), o2.getModel().getLocalRotation(), o2.getMapRotation(), o2.getMap().getId(), (byte) 0, o2.getObjectClassId(), false, false);
            }
            sendToOne(source, obj);
        }

        //send all powerups
        CreatePowerUpRequest cpur = new CreatePowerUpRequest();
        // Power-ups reuse one request, refilled before each send.
        for (PowerUp p : gameManager.dynamicObjectManager.values()) {
            cpur.set(p);
            sendToOne(source, cpur);
        }

        // The account is tied to the connection and player only after the client has been sent
        // everything above.
        acc.logWith(source, g);
    }

    /**
     * Case-insensitive name match against logged players; every entry is cast to Player.
     */
    private boolean checkCharAlreadyLogged(HostedConnection source, String charName) {
        for (GameCharacter g : getGameManager().getPlayerList().values()) {
            Player c = (Player) g;
            if (c.getName().equalsIgnoreCase(charName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false as soon as any logged player's account id equals accountId; only the account
     * id takes part in the comparison.
     */
    private boolean checkLogAccount(String accountId, String charId) {
        for (GameCharacter g : getGameManager().getPlayerList().values()) {
            Player c = (Player) g;
            String id = c.getAccount().getAccountId();
            String currCharId = c.getAccount().getCharId();
            if (accountId.equals(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null connection is logged instead of sent to.
     */
    private void sendToOne(HostedConnection source, AbstractMessage message) {
        if (source != null) {
            source.send(message);
        } else {
            tl("sendToOne() : source is null !", Level.WARNING);
        }
    }

    /**
     * Sends a request back to the connection whose id it carries.
     */
    @Override
    public void sendRequest(Request r) {
        sendToOne(myServer.getConnection(r.getId()), r);
    }

    public void sendToOne(int id, AbstractMessage message) {
        sendToOne(myServer.getConnection(id), message);
    }

    /**
     * Reaches every connection except source through the server filter, with no ready check.
     */
    public void sendToAllButOne(HostedConnection source, AbstractMessage message) {
        myServer.broadcast(Filters.notEqualTo(source), message);
    }

    /**
     * Broadcasts to all connections, ready or not.
     */
    public void broadCast(AbstractMessage message) {
        myServer.broadcast(message);
    }

    /**
     * Sends to each connection whose "ready" attribute equals Integer 1, logging the skipped ones;
     * the connections collection is locked while iterating.
     */
    @Override
    public void sendToAll(AbstractMessage message) {
        if (myServer.getConnections() != null) {
            synchronized (myServer.getConnections()) {
                for (HostedConnection con : (Collection<HostedConnection>) myServer.getConnections()) {
                    if (new Integer(1).equals(con.getAttribute("ready"))) {
                        sendToOne(con, message);
                    } else {
                        tl("sendToAll() : " + con.getId() + " is not ready : " + message.getClass().getSimpleName() + " ignored");
                    }
                }
            }
        }
    }

    /**
     * Closes the first open trade involving the leaver: the partner's side is marked 5 (aborted)
     * and sent to the partner, then the slot is removed. Only the first matching slot is handled.
     */
    private void clearGhostTradeSlot(HostedConnection source) {
        for (TradeSlot t : tradePool.values()) {
            if (t.contains(source.getId())) {
                TradeRequest t2 = t.getOtherTradeRequest(source.getId());
                t2.setStatus(Byte.valueOf((byte) 5));
                sendToOne(t.getOtherTraderID(source.getId()), t2);
                tradePool.remove(t2.getSerial());
                return;
            }
        }
    }

    public void setGameManager(ServerSideGameManager gameManager) {
        this.gameManager = gameManager;
    }

    public Server getMyServer() {
        return myServer;
    }

    public void setMyServer(Server myServer) {
        this.myServer = myServer;
    }

    @Override
    public Console getConsole() {
        return console;
    }
}
