/*
 * setUp builds the server through FakeNet.gameServer with ClassicMod, initialises it, takes the
 * RequestManager attached there, and adds connections 1 and 2 through connectionAdded. Only logIn,
 * or a direct logWith, logs connection 1; connection 2 stays not logged throughout. place spawns
 * characters at y -1000 with a box body, Bob 10 units along z from mobs at z 0. Tests call update
 * and updateEntity directly, or start the sync thread, and poll with sleeps for work done on the
 * executor; tearDown shuts that executor down.
 */
package Manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AI.AiControl;

import Controls.MoveControl;

import Entity.Account;
import Entity.GameCharacter;
import Entity.Npc;
import Entity.Player;

import Enum.NpcEnum;

import GUI.HeadlessNifty;

import Mod.ClassicMod;

import Requests.ActionRequest;
import Requests.NSyncPlayerRequest;
import Requests.SnapShotRequest;
import Requests.StateUpdateRequest;

import com.jme3.math.Vector3f;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The server's game loop (ServerSideGameManager.update and startSyncControl): mobs that see a
 * player pull him and cast on him, snapshots for logged connections, and characters leaving the
 * game.
 */
class ServerGameLoopTest {

    private final FakeNet net = new FakeNet();
    private HeadlessNifty.App app;
    private ServerSideGameManager server;
    private RequestManager requests;
    private HostedConnection bobsLine;
    private HostedConnection otherLine;

    @BeforeEach
    void setUp() {
        app = HeadlessNifty.app();
        server = net.gameServer(app, ClassicMod::new);
        server.initialise();
        requests = app.getStateManager().getState(RequestManager.class);
        bobsLine = net.connect(1);
        otherLine = net.connect(2);
        requests.connectionAdded(net.server, bobsLine);
        requests.connectionAdded(net.server, otherLine);
    }

    @AfterEach
    void tearDown() {
        // shutdownNow interrupts running sync and cast tasks, so none outlives its test.
        server.getExecutor().shutdownNow();
        server.setExecutor(null);
    }

    @Test
    void aMobPullsAPlayerItSeesThenCastsOnHimAndWaitsOutItsGlobalCooldown() throws Exception {
        Player bob = logIn();
        // his defense is cooling down: the mob's hit can't be blocked, so no defense roll
        bob.getTemplate().getDefenseSkill().setCoolDown(true);
        Npc fallen = place(new Npc(NpcEnum.Fallen), 0);
        AiControl ai = new AiControl(fallen);
        // The mob's AI target location is its own spawn spot.
        ai.setTargetLoc(fallen.getSpawnLoc());
        fallen.setAiControl(ai);
        // The first update lets the mob see Bob 10 units away and pull him: both are aggro, and a
        // StateUpdateRequest goes to Bob's logged connection only.
        server.update(1f);

        assertSame(bob, fallen.getTarget());
        assertTrue(fallen.isAggro() && bob.isAggro());
        assertEquals(bob.getId(), fallen.getMaxAggroCharacterId());
        assertTrue(net.sentTo(bobsLine).stream().anyMatch(m -> m instanceof StateUpdateRequest));
        assertTrue(net.sentTo(otherLine).isEmpty(), "nothing for a connection not logged in");

        float hp = bob.getHp();
        // The second update casts: an ActionRequest is sent, the global cooldown starts, and
        // timerUpdate gives no action while it runs.
        server.update(1f);
        assertTrue(net.sentTo(bobsLine).stream().anyMatch(m -> m instanceof ActionRequest));
        assertTrue(fallen.isGlobalCoolDownDRunning());
        assertNull(ai.timerUpdate(), "no new action during the global cooldown");
        // The damage lands on another thread after the cast time, so HP is polled up to 40 times
        // 100 ms, 4 s at most.
        for (int i = 0; i < 40 && bob.getHp() == hp; i++) {
            Thread.sleep(100);
        }
        assertTrue(bob.getHp() < hp, "the cast lands after its cast time");
    }

    @Test
    void snapshotsOfSpawnedCharactersGoOnlyToReadyConnections() throws Exception {
        Player bob = bob();
        // The mob is added but not spawned, so it must not appear in any snapshot.
        place(new Npc(NpcEnum.Fallen), 0).setSpawn(false);
        server.startSyncControl();
        // The sync thread runs for 1.3 s while no connection is ready.
        Thread.sleep(1300);
        assertTrue(net.sentTo(bobsLine).isEmpty(), "no snapshot while nobody is ready");

        // logWith marks connection 1 ready; snapshots are then polled for up to 60 times 50 ms, 3
        // s.
        new Account("pub", "0000", bobsLine, "acc1", "Bob").logWith(bobsLine, bob);
        for (int i = 0; i < 60 && net.sentTo(bobsLine).stream().noneMatch(m -> m instanceof SnapShotRequest); i++) {
            Thread.sleep(50);
        }
        List<Message> snaps = net.sentTo(bobsLine).stream().filter(m -> m instanceof SnapShotRequest).collect(Collectors.toList());
        assertFalse(snaps.isEmpty());
        NSyncPlayerRequest[] rows = ((SnapShotRequest) snaps.get(0)).getSyncMatrix();
        // Only Bob, id 1, is in the snapshot rows.
        assertArrayEquals(new int[]{1}, Arrays.stream(rows).mapToInt(r -> r.getId()).toArray());
        assertTrue(net.sentTo(otherLine).isEmpty());
    }

    @Test
    void aLoggedOutPlayerLeavesTheWorldAndTheTeams() {
        Player bob = logIn();
        Npc fallen = place(new Npc(NpcEnum.Fallen), 0);
        // updateEntity attaches each spawned character's model to the root node.
        server.updateEntity(1f);
        assertTrue(app.getRootNode().hasChild(bob.getModel()));

        bob.getAccount().logOut();
        // After the logout, one update takes Bob out of the event manager, the scene and his
        // team's friends, while the mob stays.
        server.updateEntity(1f);
        assertNull(server.getGameCharacter(bob.getId()));
        assertFalse(app.getRootNode().hasChild(bob.getModel()));
        assertFalse(GameManager.teamManager.getPlayers().getFriends().containsValue(bob));
        assertSame(fallen, server.getGameCharacter(fallen.getId()));
        assertTrue(app.getRootNode().hasChild(fallen.getModel()));
    }

    /** Bob on connection 1, as RequestManager's login leaves him. */
    private Player logIn() {
        Player bob = bob();
        Account account = new Account("pub", "0000", bobsLine, "acc1", "Bob");
        bob.setAccount(account);
        account.logWith(bobsLine, bob);
        // Adding Bob to the team manager is what the test after logout expects to be undone.
        GameManager.teamManager.add(bob);
        return bob;
    }

    /** Bob, the player of connection 1, 10 units from the mobs. */
    private Player bob() {
        Player bob = new Player("Bob", NpcEnum.Guardian);
        bob.setId(1);
        return place(bob, 10);
    }

    /** A spawned character in the dungeon, with a body the line of sight can meet. */
    private <T extends GameCharacter> T place(T character, int z) {
        // Skills are initialised first, as the mob's cast needs them.
        character.initSkill();
        // The box has half extents 1, 2 and 1, a 2 by 4 by 2 body for line of sight rays to hit.
        Node model = new Node("" + character.getId());
        model.attachChild(new Geometry("body", new Box(1, 2, 1)));
        character.setModel(model);
        // y -1000 is in the dungeon rather than the town; z sets the distance, 10 units between
        // Bob and a mob at 0.
        Vector3f spot = new Vector3f(0, -1000, z);
        character.setModelLoc(spot);
        // The spawn location is given its own copy of the spot.
        character.setSpawnLoc(spot.clone());
        character.setMoveControl(new MoveControl(character));
        character.setSpawn(true);
        server.eventManager.addObject(character.getId(), character);
        return character;
    }
}
