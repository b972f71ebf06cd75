/*
 * Joins a server-side RequestManager to a ServerSideGameManager and to the FakeNet server, then
 * hands it lines as MessageRequests from fake connections and reads back what FakeNet recorded
 * being sent. The client side is checked by building NetWorkManagers and feeding them messages
 * through processMessage, or chat lines through ClientSideGameManager.preParse. The last test runs
 * no commands; for each mod it checks that every line one side sends parses against a command the
 * other side registered. The statics these tests change are reset after each test: the command
 * registry, mode, difficulty, permadeath, the cheat flag and the game-mode wait flag.
 */
package Manager;

import Entity.Player;

import GUI.HeadlessNifty;

import Main.Storage;

import Mod.AbstractMod;
import Mod.ClassicMod;
import Mod.DefenseMod;
import Mod.PvpMod;

import Requests.MessageRequest;

import com.jme3.app.SimpleApplication;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Console commands: a line from a chat or from the other side, through Console.parse, to the
 * command's process().
 */
class ConsoleTest {

    private final FakeNet net = new FakeNet();
    private final SimpleApplication app = HeadlessNifty.app();
    /**
     * JUnit builds a new test instance for each test, so each test gets its own game manager,
     * attached in setUp.
     */
    private final ServerSideGameManager gameManager = new ServerSideGameManager(app);
    private RequestManager server;

    @BeforeEach
    void setUp() {
        // The command registry is static and shared by every Console.
        Console.commandList.clear();
        // check() relies on buildConsoleCommand also registering the current mod's server
        // commands, so the mod is set before the build.
        GameManager.mod = new ClassicMod(app);
        app.getStateManager().attach(gameManager);
        server = new RequestManager(app);
        server.setGameManager(gameManager);
        server.setMyServer(net.server);
        // as RequestManager.runServer joins them
        server.buildConsoleCommand();
        server.getConsole().addObserver(server);
    }

    @AfterEach
    void tearDown() {
        Console.commandList.clear();
        NetWorkManager.waitingForGameModeRequest = true;
        ClientSideGameManager.cheatEnabled = false;
        GameManager.GAME_HARDCORE = false;
        GameManager.GAME_MODE = GameManager.GAME_PVE;
        GameManager.GAME_DIFFICULTY = GameManager.GAME_NORMAL;
    }

    @Test
    void gameModeHandshakeRunsFromServerCommandToClientCommands() {
        // The values the server must report in its handshake replies.
        GameManager.GAME_HARDCORE = true;
        GameManager.GAME_MODE = GameManager.GAME_DEF;
        GameManager.GAME_DIFFICULTY = GameManager.GAME_HELL;
        HostedConnection conn = net.connect(3);

        server.messageReceived(conn, new MessageRequest("/gameModeRequest"));
        // The replies come in this order; Defense goes over the wire as 2 and Hell as 3.
        assertEquals(List.of("/permaDeath true", "/gameMode 2", "/gameDifficulty 3"), net.textsTo(conn));

        // Put back to the defaults before the replay, so the values checked below can only come
        // from the client handling the replies.
        GameManager.GAME_HARDCORE = false;
        GameManager.GAME_MODE = GameManager.GAME_PVE;
        GameManager.GAME_DIFFICULTY = GameManager.GAME_NORMAL;
        NetWorkManager client = new NetWorkManager(app);
        // Without an application /gameMode stops after loading the mod, before attaching its GUI.
        SimpleApplication running = Storage.app;
        Storage.app = null;
        try {
            // The replies are handed to the client in the order the server sent them.
            for (Message reply : net.sentTo(conn)) {
                client.processMessage(null, (MessageRequest) reply);
            }
        } finally {
            Storage.app = running;
        }
        assertTrue(GameManager.GAME_HARDCORE);
        assertEquals(GameManager.GAME_HELL, GameManager.GAME_DIFFICULTY);
        assertFalse(NetWorkManager.waitingForGameModeRequest, "/gameMode ends the client's wait loop");
        assertEquals(GameManager.GAME_DEF, GameManager.GAME_MODE);
        assertInstanceOf(DefenseMod.class, GameManager.mod);
    }

    @Test
    void aDroppedConnectionMakesTheNextLoginWaitForTheGameModeAgain() {
        SimpleApplication clientApp = HeadlessNifty.app();
        NetWorkManager client = new NetWorkManager(clientApp);
        clientApp.getStateManager().attach(new ClientSideGameManager(clientApp, null));
        // As after a finished handshake, so that the disconnect's reset to true can be seen.
        NetWorkManager.waitingForGameModeRequest = false;

        client.clientDisconnected(null, null);
        assertTrue(NetWorkManager.waitingForGameModeRequest);
    }

    @Test
    void chatLineIsSaidToAllOrRunAsAnUnrestrictedClientCommand() {
        SimpleApplication clientApp = HeadlessNifty.app();
        NetWorkManager network = new NetWorkManager(clientApp);
        // The client's connection is FakeNet's, so every line it sends is recorded.
        network.client = net.client;
        ClientSideGameManager game = new ClientSideGameManager(clientApp, null);
        clientApp.getStateManager().attach(network);
        clientApp.getStateManager().attach(game);
        Storage.setPlayer(new Player());

        game.preParse("hello all");
        game.preParse("/DHM");
        // restricted (only the server may send it) and unknown commands are refused
        game.preParse("/gameDifficulty 3");
        game.preParse("/nope");
        // Plain text is sent as "/say ...", and "/DHM" goes out lower-cased. The restricted and
        // unknown commands are never sent, and the difficulty stays unchanged.
        assertEquals(List.of("/say hello all", "/dhm"), net.textsTo(net.client));
        assertEquals(GameManager.GAME_NORMAL, GameManager.GAME_DIFFICULTY);

        // The relayed line reaches the server as if from connection 5, whose player Bob, also id
        // 5, supplies the name in "Bob : hello all".
        HostedConnection conn = net.connect(5);
        conn.setAttribute("ready", 1);
        Player bob = new Player();
        bob.setName("Bob");
        bob.setIsHuman(true);
        bob.setId(5);
        gameManager.eventManager.addObject(5, bob);
        server.messageReceived(conn, net.sentTo(net.client).get(0));
        assertEquals(List.of("Bob : hello all"), net.textsTo(conn));
    }

    @Test
    void unknownCommandsBadUsageAndWrongArgumentCountsAreRefused() {
        HostedConnection conn = net.connect(4);
        conn.setAttribute("ready", 1);

        server.messageReceived(conn, new MessageRequest("/nope"));
        // /send declares two String arguments, so a single argument gets the usage reply.
        server.messageReceived(conn, new MessageRequest("/send Bob"));
        // command names are matched whatever their case, as the HUD sends "/activateTP"
        server.messageReceived(conn, new MessageRequest("/activateTP 3"));
        // "/activateTP" is found although the reply it produces is spelled "/activateTp".
        assertEquals(List.of("unknown command /nope", "Command usage [/send String String]", "/activateTp 3"), net.textsTo(conn));

        NetWorkManager client = new NetWorkManager(app);
        GameManager.GAME_DIFFICULTY = GameManager.GAME_NORMAL;
        // No argument, too many arguments and a non-number are each refused, leaving the
        // difficulty at Normal.
        client.processMessage(null, new MessageRequest("/gameDifficulty"));
        client.processMessage(null, new MessageRequest("/gameDifficulty 2 3"));
        client.processMessage(null, new MessageRequest("/gameDifficulty x"));
        assertEquals(GameManager.GAME_NORMAL, GameManager.GAME_DIFFICULTY);
        client.processMessage(null, new MessageRequest("/gameDifficulty 2"));
        assertEquals(GameManager.GAME_HARD, GameManager.GAME_DIFFICULTY);
    }

    @Test
    void everyLineOneSideSendsFitsTheOtherSidesCommand() {
        // sent by clients, then typed in the server's tray console
        String[] serverCommon = {"/gameModeRequest", "/say hello there", "/send Bob see you", "/pLvl 5", "/sbLvl 3",
            "/sbLvlUp 4", "/god", "/dhm", "/resEffect", "/toggleSkill Barrier", "/fallingDmg 25", "/interact 4",
            "/activateTP 3", "/powerUp 7", "/mStay 4 1.5f#2.0f#3.0f", "/mAttack 4", "/mProtect 4", "/mFollow -1",
            "/genSerial", "/testFade", "/frag 3", "/mobList", "/stl hello all", "/createNpc Crystal"};
        // sent by the server, then typed in the chat (cheats included)
        String[] clientCommon = {"/loginAcceptance 1 0", "/loginAcceptance 0 1", "/permaDeath true", "/gameMode 2",
            "/gameDifficulty 3", "/powerLvlAccept 5", "/runSbLvlFX 3", "/activateTp 1#3", "/powerUp 7", "/interact 4",
            "/release town", "/send Bob see you", "/r see you soon", "/dhm", "/vol m 50", "/kbind #JUMP SPACE",
            "/admin 1", "/gprp 100 5", "/sbLvl 3", "/pLvl 5", "/god", "/addItem r 1", "/goto 3", "/qaqd"};
        // Each call gives a mod, the shared lines, then the lines only that mod's server accepts
        // and the lines only its client accepts.
        check(new ClassicMod(app), serverCommon, clientCommon,
            new String[]{"/release bind", "/sharedQuestEvent 3 0 1", "/startAvatar", "/sqe 3 0 1"},
            new String[]{"/fireQuestEvent 3 0 1"});
        check(new DefenseMod(app), serverCommon, clientCommon,
            new String[]{"/release town", "/resetMod", "/mBuy 1 -1", "/mUpdate 0"},
            new String[]{"/ud 12", "/endMod", "/mUpdate 0", "/mBuy 2", "/mAttack", "/mFollow", "/mProtect", "/mStay"});
        check(new PvpMod(app), serverCommon, clientCommon,
            new String[]{"/release bind", "/groupJoin 2", "/gquit", "/leaveArena"},
            new String[]{"/exitArena 300", "/arenaEnabled true", "/gpvp 2", "/gquit", "/leaveArena"});
    }

    private void check(AbstractMod mod, String[] serverCommon, String[] clientCommon, String[] serverMod, String[] clientMod) {
        String name = mod.getClass().getSimpleName() + ": ";
        // Both sides use the one static registry keyed by lower-cased name, so it is emptied
        // before each side builds its commands.
        Console.commandList.clear();
        GameManager.mod = mod;
        server.buildConsoleCommand();
        for (String line : serverCommon) assertFits(name, line);
        for (String line : serverMod) assertFits(name, line);

        Console.commandList.clear();
        // Cheat commands such as /god and /addItem are registered only while the flag is on during
        // construction, so it is switched off right after.
        ClientSideGameManager.cheatEnabled = true;
        NetWorkManager client = new NetWorkManager(app);
        ClientSideGameManager.cheatEnabled = false;
        // The mod's client commands are added to the client console explicitly.
        mod.buildConsoleModClientCommand(client.getConsole());
        for (String line : clientCommon) assertFits(name, line);
        for (String line : clientMod) assertFits(name, line);
    }

    /** The steps of Console.parse up to ConsoleCommand.run's argument count check. */
    private static void assertFits(String side, String line) {
        String[] tokens = line.split(" ");
        // The key is the lower-cased first token; for example, "/activateTP" is looked up as
        // "/activatetp".
        ConsoleCommand command = Console.commandList.get(tokens[0].toLowerCase());
        assertNotNull(command, side + "no command for " + line);
        // Command objects are reused from line to line, so state left by the previous parse is
        // cleared first.
        command.reset();
        command.setTempTokens(tokens);
        // For example, "/send Bob see you" has four tokens but must give exactly two arguments,
        // matching the usage [/send String String].
        assertTrue(command.parseLine(line) && command.getArgs().size() == command.getClassArgs().size(),
            side + line + " does not fit " + command.help() + " (args " + command.getArgs() + ")");
    }
}
