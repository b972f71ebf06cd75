/*
 * Each test builds a RequestManager over FakeNet's server and a ServerSideGameManager on one
 * headless app, with ClassicMod as the static GameManager mod. logIn reproduces what
 * connectionAdded and a successful login leave: a marked connection, a human Player in the event
 * manager and an Account logged with it. The tests check the loginAcceptance reply texts, each
 * mod's player cap, and the attributes and QuitRequest a leaving connection produces.
 */
package Manager;

import Entity.Account;
import Entity.Player;

import GUI.HeadlessNifty;

import Mod.AbstractMod;
import Mod.ClassicMod;
import Mod.DefenseMod;
import Mod.PvpMod;

import Requests.LoginRequest;
import Requests.QuitRequest;

import Serialization.SavableAccount;
import Serialization.SavablePlayer;

import com.jme3.app.SimpleApplication;
import com.jme3.network.HostedConnection;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Login acceptance on the server (RequestManager.processLogin, the mods' player caps) and the
 * logged state an Account keeps on its connection until the player quits.
 */
class LoginTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own fake network, app and
     * managers; only GameManager.mod is static and is reset in setUp.
     */
    private final FakeNet net = new FakeNet();
    private final SimpleApplication app = HeadlessNifty.app();
    private final ServerSideGameManager game = new ServerSideGameManager(app);
    private final RequestManager server = new RequestManager(app);

    @BeforeEach
    void setUp() {
        app.getStateManager().attach(game);
        server.setGameManager(game);
        server.setMyServer(net.server);
        GameManager.mod = new ClassicMod(app);
    }

    /** A connection as RequestManager.connectionAdded marks it, and a player logged on it. */
    private Player logIn(int id, String accountId) {
        HostedConnection conn = net.connect(id);
        server.connectionAdded(net.server, conn);
        Player player = new Player();
        player.setIsHuman(true);
        player.setId(id);
        // The account id passed in is what processLogin compares to spot an account that is
        // already logged.
        Account account = new Account("public_Acc_" + id, "0000", conn, accountId, "char" + id);
        player.setAccount(account);
        game.eventManager.addObject(id, player);
        // The player is in the event manager before logWith, so the player count the mod caps
        // reads includes him.
        account.logWith(conn, player);
        return player;
    }

    @Test
    void loginIsRefusedToALoggedAccountAndOverTheModsCap() {
        SavableAccount account = new SavableAccount();
        logIn(1, account.getUUID());

        // the same account with another character
        HostedConnection again = net.connect(2);
        // The first test reply is the refusal for an account already logged in: its second number
        // is 0, where the cap refusal below has 1.
        server.processLogin(again, new LoginRequest(new SavablePlayer("Other"), account));
        assertEquals(List.of("/loginAcceptance 0 0"), net.textsTo(again));

        logIn(3, "acc3");
        logIn(4, "acc4");
        logIn(5, "acc5");
        HostedConnection fifth = net.connect(6);
        server.processLogin(fifth, new LoginRequest(new SavablePlayer("Late"), new SavableAccount()));
        // Players on connections 1, 3, 4 and 5 make four, ClassicMod's cap, so connection 6 is
        // refused with reason 1; connection 2 never got a player.
        assertEquals(List.of("/loginAcceptance 0 1"), net.textsTo(fifth));
        // Neither refused login added a player.
        assertEquals(4, game.getPlayerList().size());
    }

    @Test
    void eachModAcceptsPlayersUpToItsCap() {
        AbstractMod[] mods = {new ClassicMod(app), new DefenseMod(app), new PvpMod(app)};
        int[] caps = {4, 4, 12};
        for (int m = 0; m < mods.length; m++) {
            // Clearing the objects starts each mod at zero players; connection ids are reused, so
            // connect replaces the earlier proxies.
            game.eventManager.getObjectList().clear();
            // For a cap of 4, ids 1 to 3 make three players and login is still accepted; id 4
            // reaches the cap. For PvpMod, 11 players then the twelfth.
            for (int id = 1; id < caps[m]; id++) {
                logIn(id, "acc" + id);
            }
            // The mod's class name is the failure message, telling which mod broke.
            assertTrue(mods[m].isClientLoginAccepted(), mods[m].getClass().getSimpleName());
            logIn(caps[m], "last");
            assertFalse(mods[m].isClientLoginAccepted(), mods[m].getClass().getSimpleName());
        }
    }

    @Test
    void leavingTakesTheLoggedPlayerOutAndTellsTheOthers() {
        Player leaver = logIn(1, "acc1");
        Player other = logIn(2, "acc2");
        HostedConnection conn = net.connections.get(1);
        // connectionAdded and logWith leave both attributes at 1; connectionRemoved must set them
        // back to 0.
        assertEquals(1, (int) conn.getAttribute("logged"));
        assertEquals(1, (int) conn.getAttribute("ready"));

        server.connectionRemoved(net.server, conn);

        assertTrue(leaver.isOutOfGame());
        assertFalse(other.isOutOfGame());
        assertEquals(0, (int) conn.getAttribute("logged"));
        assertEquals(0, (int) conn.getAttribute("ready"));
        // The leaver gets nothing, and the remaining player's first message is the QuitRequest
        // naming the leaver's id.
        assertTrue(net.sentTo(conn).isEmpty());
        QuitRequest told = (QuitRequest) net.sentTo(net.connections.get(2)).get(0);
        assertEquals(1, told.getLeaverId());
    }
}
