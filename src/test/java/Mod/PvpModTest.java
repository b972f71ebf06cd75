/*
 * Drives PvpMod on a server built over FakeNet. Players are registered straight into the event
 * manager, console lines are fed through RequestManager.messageReceived, and replies are read back
 * from what FakeNet recorded for each connection. Two tests also build a headless client from
 * NetWorkManager, ClientSideGameManager and a client PvpMod to check the client's part: group
 * commands turned into server lines, group synchronisation applied to the local player, and the
 * score tab filled from a ScoreUpdateRequest. The PvP groups are enum constants shared across
 * games, so they are emptied before and after each test, and tearDown restores the console
 * registry and the replaced statics.
 */
package Mod;

import Entity.GameCharacter;
import Entity.Npc;
import Entity.Player;

import Enum.NpcEnum;
import Enum.RealmEnum;

import GUI.HeadlessNifty;
import GUI.NiftyModule;

import Main.Storage;

import Manager.ClientSideGameManager;
import Manager.Console;
import Manager.FakeNet;
import Manager.GameManager;
import Manager.NetWorkManager;
import Manager.RequestManager;
import Manager.ServerSideGameManager;

import Requests.ActionRequest;
import Requests.GroupDataSynchroRequest;
import Requests.MessageRequest;
import Requests.RewardRequest;
import Requests.ScoreUpdateRequest;

import com.jme3.app.SimpleApplication;
import com.jme3.network.Message;
import com.jme3.scene.Node;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.LayerBuilder;
import de.lessvoid.nifty.builder.ScreenBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The arena: PvP groups joined and left through the server console and handed to the
 * clients, friendly fire by group, kill rewards, the match cycle and the score tab.
 */
class PvpModTest {

    /**
     * Records the messages and texts sent on each connection; say and last read their results from
     * it.
     */
    private final FakeNet net = new FakeNet();
    private final HeadlessNifty.App app = HeadlessNifty.app();
    private ServerSideGameManager game;
    private RequestManager server;
    private final AbstractMod savedMod = GameManager.mod;
    private final SimpleApplication savedApp = Storage.app;
    private PvpMod mod;

    @BeforeEach
    void setUp() {
        // gameServer installs a PvpMod built by the given factory as GameManager.mod, which the
        // cast relies on.
        game = net.gameServer(app, PvpMod::new);
        mod = (PvpMod) GameManager.mod;
        server = app.getStateManager().getState(RequestManager.class);
        // The groups start empty, so the member lists and counts checked below are exact.
        resetGroups();
    }

    @AfterEach
    void tearDown() {
        resetGroups();
        // The command registry is static and is rebuilt by say and clientLine; clearing it keeps
        // one side's commands out of the next test.
        Console.commandList.clear();
        GameManager.isClient = false;
        GameManager.mod = savedMod;
        Storage.app = savedApp;
    }

    private static void resetGroups() {
        // the groups are enum constants: their members outlive a game
        for (RealmEnum group : RealmEnum.pvpList) {
            group.getPvpTeamIdList().clear();
        }
    }

    /** A player logged on the server on connection id, standing in the arena (tier 1). */
    private Player join(int id, NpcEnum template) {
        // The connection is opened and flagged ready before the player exists; the player's id
        // equals the connection id, which is how say and last find its messages.
        net.connect(id).setAttribute("ready", 1);
        Player player = new Player("P" + id, template);
        player.setId(id);
        player.initSkill();
        player.setModel(new Node("" + id));
        player.setModelLoc(id, -1000, 0);
        game.eventManager.addObject(id, player);
        return player;
    }

    /** A line a client sends, run by the server console as RequestManager.messageReceived does. */
    private List<String> say(int id, String line) {
        // Clearing and rebuilding registers the server's commands, so a client registry left
        // behind by clientLine is not used.
        Console.commandList.clear();
        server.buildConsoleCommand();
        // Only texts sent after this point count: with 3 earlier texts and one reply, the returned
        // sublist holds just that reply.
        int before = net.textsTo(net.connections.get(id)).size();
        server.messageReceived(net.connections.get(id), new MessageRequest(line));
        List<String> texts = net.textsTo(net.connections.get(id));
        return texts.subList(before, texts.size());
    }

    /** A line the HUD hands to the client console (the client has its own command registry). */
    private static void clientLine(NetWorkManager network, PvpMod clientMod, String line) {
        Console.commandList.clear();
        // The client commands are registered on the network manager's console, and processCommand
        // gets a null connection.
        clientMod.buildConsoleModClientCommand(network.getConsole());
        network.processCommand(null, new MessageRequest(line));
    }

    private <T extends Message> T last(Class<T> type, int id) {
        List<Message> sent = net.sentTo(net.connections.get(id));
        // Scans from the newest message backwards, so the latest of the type wins; null if none of
        // that type was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) {
                return type.cast(sent.get(i));
            }
        }
        return null;
    }

    @Test
    void aGroupChosenOnTheClientIsJoinedOnTheServerAndHandedBackToEveryClient() {
        Player ann = join(1, NpcEnum.Warrior);
        Player bob = join(2, NpcEnum.Priest);
        join(3, NpcEnum.Guardian);

        // the client of Ann, in town, clicks group 2 of the group tab
        HeadlessNifty.App clientApp = HeadlessNifty.app();
        NetWorkManager network = new NetWorkManager(clientApp);
        network.client = net.client;
        ClientSideGameManager client = new ClientSideGameManager(clientApp, null);
        clientApp.getStateManager().attach(network);
        clientApp.getStateManager().attach(client);
        Player me = new Player("P1", NpcEnum.Warrior);
        me.setId(1);
        me.setModel(new Node("me"));
        Storage.setPlayer(me);
        PvpMod clientMod = new PvpMod(clientApp);
        clientLine(network, clientMod, "/gpvp 2");
        // The client only forwards a server command with the number unchanged: "/gpvp 2" becomes
        // "/groupJoin 2".
        assertEquals(List.of("/groupJoin 2"), net.textsTo(net.client));

        assertEquals(List.of("You join the group #2."), say(1, net.textsTo(net.client).get(0)));
        assertEquals(List.of("You join the group #2."), say(2, "/groupJoin 2"));
        // Group #2 as typed is index 1 inside: the faction group id is 0-based, and PVP1 holds
        // group #2's members in join order.
        assertEquals(1, ann.getFaction().getGroupId());
        assertEquals(List.of(1, 2), RealmEnum.PVP1.getPvpTeamIdList());
        assertFalse(mod.isEnnemy(ann, bob));

        // each second the server sends the groups to everyone; Ann's client takes her group id
        mod.manageModEvent();
        GroupDataSynchroRequest sync = last(GroupDataSynchroRequest.class, 3);
        // Rows are indexed by group id, each with four slots and -1 for a free one: row 1 holds
        // players 1 and 2.
        assertArrayEquals(new byte[]{1, 2, -1, -1}, sync.getIdList()[1]);
        for (int i = 0; i < 6; i++) {
            // All six rows are given to the client so it can find the local player's id among
            // them.
            client.updatePlayerGroupSlot(sync.getIdList()[i], i);
        }
        assertEquals(1, me.getFaction().getGroupId());

        // leaving: the client quits its group in town, and the server frees the slot
        clientLine(network, clientMod, "/gquit");
        assertEquals("/gquit", net.textsTo(net.client).get(1));
        // The client drops its own group at once, before the server has handled the line.
        assertEquals(-1, me.getFaction().getGroupId());
        assertEquals(List.of("You just leave your group."), say(1, "/gquit"));
        assertEquals(-1, ann.getFaction().getGroupId());
        assertEquals(List.of(2), RealmEnum.PVP1.getPvpTeamIdList());
        assertTrue(mod.isEnnemy(ann, bob));
    }

    @Test
    void aGroupRefusesUnknownNumbersRepeatsAFifthMemberAndTheWholeServer() {
        join(1, NpcEnum.Warrior);
        join(2, NpcEnum.Priest);
        // Groups run from #1 to #6, so 0 and 7 are both out of range.
        assertEquals(List.of("The group #0 does not exist."), say(1, "/groupJoin 0"));
        assertEquals(List.of("The group #7 does not exist."), say(1, "/groupJoin 7"));
        say(1, "/groupJoin 1");
        assertEquals(List.of("You are already registered to this group."), say(1, "/groupJoin 1"));
        // With only two players logged in, Bob joining Ann's group would leave nobody outside it,
        // so he is refused.
        assertEquals(List.of("All players can't be in the same group !"), say(2, "/groupJoin 1"));
        // Players 3 to 6 fill the four slots of group #3, so Bob is then refused as a fifth
        // member.
        for (int id = 3; id <= 6; id++) {
            join(id, NpcEnum.Guardian);
            say(id, "/groupJoin 3");
        }
        assertEquals(List.of("The group #3 is full."), say(2, "/groupJoin 3"));
        // a member changing group frees its old slot
        say(1, "/groupJoin 4");
        assertTrue(RealmEnum.PVP0.isGroupEmpty());
        assertEquals(List.of(1), RealmEnum.PVP3.getPvpTeamIdList());
        assertEquals(3, game.getGameCharacter(1).getFaction().getGroupId());

        // the members of a closed connection are dropped from the next synchronisation
        net.connections.remove(4);
        mod.manageModEvent();
        GroupDataSynchroRequest sync = last(GroupDataSynchroRequest.class, 2);
        assertArrayEquals(new byte[]{3, 5, 6, -1}, sync.getIdList()[2]);
        // The arena has not opened yet, so the timing field holds the remaining cooldown cut to a
        // short.
        assertEquals((short) mod.coolDownTime, sync.getTiming(), "a closed arena sends the time till it opens");
    }

    @Test
    void friendlyFireFollowsTheGroupsAndAKillPaysTheKillersGroupOnce() {
        Player ann = join(1, NpcEnum.Guardian);
        Player bob = join(2, NpcEnum.Priest);
        Player cid = join(3, NpcEnum.Warrior);
        Player dan = join(4, NpcEnum.Warrior);
        say(1, "/groupJoin 2");
        say(2, "/groupJoin 2");

        float bobHp = bob.getHp();
        hit(ann, bob);
        assertEquals(bobHp, bob.getHp(), "no damage inside a group");
        // With one hit point left, Ann's hit kills Cid.
        cid.setHp(1);
        hit(ann, cid);
        assertFalse(cid.isAlive());

        // the victory points of the kill are shared, rounded up, by the killer's group
        int share = (int) Math.ceil((3 + (int) cid.getSkillManager().getBookLvl()) / 2f);
        assertEquals(share, last(RewardRequest.class, 1).getXpGain());
        assertEquals(share, last(RewardRequest.class, 2).getXpGain());
        // Dan shares no group with Ann, so he gets no reward.
        assertNull(last(RewardRequest.class, 4));
        assertEquals(share, ann.getTraceValue("VP"));
        assertEquals(share, bob.getTraceValue("VP"));
        assertEquals(1, ann.getTraceValue("KL"));
        assertEquals(1, cid.getTraceValue("DT"));
        // Paying the already dead Cid again as Dan's kill gives nothing and does not count a
        // second death.
        mod.manageXpReward(0, dan, cid);
        assertEquals(0, dan.getTraceValue("VP"), "a death pays once");
        assertEquals(1, cid.getTraceValue("DT"));

        // target lists of a client: friends are the group, enemies all the others
        Storage.setPlayer(ann);
        // Ann's friends are her group, herself included, and her enemies are everyone else; the
        // keys are expected in ascending id order.
        assertEquals(List.of(1, 2), new ArrayList<>(mod.buildTargetList(true).keySet()));
        assertEquals(List.of(3, 4), new ArrayList<>(mod.buildTargetList(false).keySet()));
        Storage.setPlayer(dan);
        // Without a group, Dan's only friend is himself.
        assertEquals(List.of(4), new ArrayList<>(mod.buildTargetList(true).keySet()));
        // a Merals npc, or oneself, is nobody's enemy
        Npc guard = new Npc(NpcEnum.Guard_of_Fort_Merals);
        assertFalse(mod.isEnnemy(dan, guard) || mod.isEnnemy(guard, dan) || mod.isEnnemy(dan, dan));
    }

    /** A primary skill hit from behind: never blocked, so no defense roll. */
    private void hit(Player attacker, GameCharacter target) {
        ActionRequest action = new ActionRequest();
        action.setWith(attacker, attacker.getSkillManager().getSkill(0), new int[][]{{target.getId(), 0, 0, 0}},
            attacker.getLoc());
        action.setPositionalId(GameCharacter.POS_BACK);
        // The cast and then the impact run straight on the server game manager, so damage, death
        // and rewards are already applied when the call returns.
        game.computeCast(action);
        game.computeImpact(action);
    }

    @Test
    void theArenaOpensAfterItsCooldownAndItsEndCrownsTheChampion() {
        Player ann = join(1, NpcEnum.Guardian);
        Player bob = join(2, NpcEnum.Priest);
        ann.addTraceValue("KL", 4);
        // Six seconds are not enough for the arena to open; by thirteen seconds in total it has.
        mod.update(6);
        assertFalse(mod.isModOnGoing());
        mod.update(6);
        mod.update(1);
        assertTrue(mod.isModOnGoing());
        List<String> texts = net.textsTo(net.connections.get(2));
        assertTrue(texts.containsAll(List.of("/arenaEnabled true", "The Arena is now available for 15 min 0.0 sec !")),
            texts.toString());
        // Opening resets the trace counts, so the 4 kills added before the match are gone.
        assertEquals(0, ann.getTraceValue("KL"), "the counts start again with the match");

        ann.addTraceValue("DD", 50);
        ann.addTraceValue("KL", 2);
        ann.addTraceValue("VP", 10);
        bob.addTraceValue("HD", 20);
        bob.addTraceValue("VP", 4);
        mod.scoreNextTime = 0;
        // 900 seconds is the announced 15 minutes; the extra second passes the end of the match.
        mod.update(900);
        mod.update(1);
        assertFalse(mod.isModOnGoing());
        texts = net.textsTo(net.connections.get(2));
        assertTrue(texts.containsAll(List.of("/arenaEnabled false", "Congratulations to our new Champion P1 !", "/exitArena 0")),
            texts.toString());
        // the reward share shrinks with the rank: all of the winner's points, half of the second's
        assertEquals(20, ann.getTraceValue("VP"));
        assertEquals(6, bob.getTraceValue("VP"));
        assertEquals(180f, mod.coolDownTime, "three minutes till the next match");

        // a match without kills is a draw
        mod.manageModCoolDownTimeEnded(0);
        mod.manageModRunTimeEnded(0);
        assertTrue(net.textsTo(net.connections.get(1)).contains("The match is a draw !"));
    }

    @Test
    void theScoreTabShowsEveryPlayerOfTheArenaBestFirst() {
        List<Player> players = new ArrayList<>();
        for (int id = 1; id <= 6; id++) {
            Player player = join(id, NpcEnum.Warrior);
            // Player n has power n*10 and n kills, so best first lists P6 down to P1.
            player.addTraceValue("DD", id * 10);
            player.addTraceValue("KL", id);
            players.add(player);
        }
        // The server builds the scores; the copy sent to connection 1 is handed to the client
        // below.
        mod.manageScoreUpdate(0);
        ScoreUpdateRequest scores = last(ScoreUpdateRequest.class, 1);

        HeadlessNifty.App clientApp = HeadlessNifty.app();
        Storage.app = clientApp;
        ClientSideGameManager client = new ClientSideGameManager(clientApp, null);
        clientApp.getStateManager().attach(client);
        for (Player player : players) {
            // Each player is registered on the client under the same id the request carries.
            client.eventManager.addObject(player.getId(), player);
        }
        NetWorkManager network = new NetWorkManager(clientApp);
        Nifty nifty = HeadlessNifty.create();
        NiftyModule.nifty = nifty;
        // addGuiModule on a client PvpMod sets up NiftyModule.scoreTab before the screen below
        // places it.
        GameManager.mod = new PvpMod(clientApp);
        GameManager.mod.addGuiModule();
        new ScreenBuilder("HudScreen") {{
            layer(new LayerBuilder() {{
                childLayoutAbsolute();
                panel(NiftyModule.scoreTab);
            }});
        }}.build(nifty);
        HeadlessNifty.goTo(nifty, "HudScreen");
        // Binding to the current screen after goTo lets getText reach the tab's cells.
        NiftyModule.scoreTab.customBind(nifty, nifty.getCurrentScreen());

        network.processScoreUpdateRequest(null, scores);
        for (int row = 0; row < 6; row++) {
            // Row 0 holds P6 with 60 power and 6 kills, down to row 5 with P1.
            assertEquals("P" + (6 - row), NiftyModule.scoreTab.getText(row, "Player").getOriginalText());
            assertEquals("" + (6 - row) * 10, NiftyModule.scoreTab.getText(row, "Power").getOriginalText());
            assertEquals("" + (6 - row), NiftyModule.scoreTab.getText(row, "Kill").getOriginalText());
        }
    }
}
