/*
 * Tests the client's handling of server-sent world objects on a SimpleApplication that is never
 * started. setUp gives that application a model loader that returns a one-box mesh, a fixed
 * 1280x720 camera and proxy input devices. It then attaches physics, world, network and client
 * game states, and puts the app, mod, map and player in the static Storage and GameManager fields.
 * Each test makes objects with create, which feeds a CreateGWObjectRequest to the client game
 * manager and reads the object back from the WorldManager. rightClick then aims the camera at the
 * object and sends an INTERACT press and release, so selection goes through a real pick. FakeNet
 * records the texts on the client connection, and the assertions compare them with what the server
 * should have been asked.
 */
package Entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AI.AiControl;
import Controls.CharacterAnimationControl;
import Controls.WorldObjectAnimationControl;
import Enum.KeyTypeEnum;
import Enum.NpcEnum;
import Enum.StuffEnum;

import GUI.NiftyModule;

import Item.Weapon;

import Main.Storage;

import Manager.ClientSideGameManager;
import Manager.Console;
import Manager.FakeNet;
import Manager.GameManager;
import Manager.NetWorkManager;
import Manager.SoundsManager;
import Manager.WorldManager;

import Map.GameMap;

import Mod.ClassicMod;

import Requests.CreateGWObjectRequest;
import Requests.MessageRequest;

import ScreenController.HudScreenController;

import Skill.GhostCollisionHelper;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.bullet.BulletAppState;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.control.Control;
import com.jme3.scene.shape.Box;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The world objects the server sends (CreateGWObjectRequest), as the client makes them
 * (createGWObjectFromRequest, WorldManager.createGWO), picks them with a right click
 * (selectTarget reads the id from the name of the node the pick box hangs under) and uses them.
 */
class GameWorldObjectTest {

    /**
     * Records the messages that pass over net.client, which setUp hands to the NetWorkManager, so
     * a test can list what the client sent without a socket.
     */
    private final FakeNet net = new FakeNet();
    private SimpleApplication app;
    private ClientSideGameManager game;
    private WorldManager world;
    private NetWorkManager network;
    private GameMap map;
    private Player player;

    @BeforeEach
    void setUp() {
        // Console.commandList is static, so it is emptied before this test's managers are built
        // and again in tearDown.
        Console.commandList.clear();
        // a never started application whose models are a one-box mesh, its cursor in the middle
        app = new SimpleApplication() {
            {
                // Any model name loads as a fresh Node named after it, holding a 0.3 half-extent
                // box, so every object has a pickable geometry and no model file is read.
                assetManager = new DesktopAssetManager(true) {
                    @Override
                    public Spatial loadModel(String name) {
                        Node mesh = new Node(name);
                        mesh.attachChild(new Geometry("mesh", new Box(.3f, .3f, .3f)));
                        return mesh;
                    }
                };
                // The screen centre is 640,360, the point the proxy mouse reports, so a pick from
                // the cursor runs straight along the camera's view direction.
                cam = new Camera(1280, 720);
                inputManager = new InputManager(device(MouseInput.class), device(KeyInput.class), null, null);
                // One update polls the proxy mouse, which fires the motion event that moves the
                // cursor to the centre before any click.
                inputManager.update(0);
            }

            @Override
            public void simpleInitApp() {
            }
        };
        Storage.app = app;
        // no inventory window: the key counts it shows are not part of these jobs
        NiftyModule.inventory = null;
        GameManager.mod = new ClassicMod(app);
        BulletAppState bullet = new BulletAppState();
        app.getStateManager().attach(bullet);
        // The application's loop never runs, so the state is never initialised by it; the physics
        // space is started here by hand.
        bullet.startPhysics();
        world = new WorldManager(app, false);
        app.getStateManager().attach(world);
        network = new NetWorkManager(app);
        // Swapping in FakeNet's client makes every request the client sends end up in net's
        // record.
        network.client = net.client;
        app.getStateManager().attach(network);
        game = new ClientSideGameManager(app, null);
        app.getStateManager().attach(game);
        game.setInputManager(app.getInputManager());
        game.collisionHelper = new GhostCollisionHelper(app);
        game.setEnabled(true);

        // The map is registered under its id so requests naming map.getId() find it, and its model
        // hangs under the root so objects placed on it are in the scene and can be picked.
        map = new GameMap("T10D001");
        game.gameMapList.put(map.getId(), map);
        app.getRootNode().attachChild(map.getModel());
        player = new Player("Bob", NpcEnum.Guardian);
        // A bare Node is enough for the player, whose location (the origin) is what the tests read
        // and move.
        player.setModel(new Node("Bob"));
        player.setLoc(new Vector3f(0, 0, 0));
        Storage.setPlayer(player);
    }

    @AfterEach
    void tearDown() {
        Console.commandList.clear();
    }

    /** What the client does with the server's CreateGWObjectRequest for one object. */
    private AbstractGameWorldObject create(int id, AbstractGameWorldObject.ObjectClassId kind, KeyTypeEnum key, Vector3f loc) {
        // The object kind and key type travel as byte ordinals, and both rotations are identity.
        // The result is whatever the WorldManager then holds under the id, or null if nothing was
        // made.
        game.createGWObjectFromRequest(new CreateGWObjectRequest(id, loc, new Quaternion(), new Quaternion(), map.getId(),
            (byte) key.ordinal(), (byte) kind.ordinal(), false, false));
        return world.getGWObject(id);
    }

    /** A right click (INTERACT pressed and released) with the camera aimed at the object. */
    private void rightClick(AbstractGameWorldObject gwo) {
        // World bounds must be brought up to date first, or lookAt would aim at a stale centre.
        // From (0,3,-6) the camera looks at an object at z=5 or beyond, and the pick ray from the
        // screen centre hits it.
        app.getRootNode().updateGeometricState();
        app.getCamera().setLocation(new Vector3f(0, 3, -6));
        app.getCamera().lookAt(gwo.getModel().getWorldBound().getCenter(), Vector3f.UNIT_Y);
        app.getCamera().update();
        game.onAction("INTERACT", true, 0);
        game.onAction("INTERACT", false, 0);
    }

    @Test
    void aCopiedModelGetsItsOwnCopyOfEachControl() {
        GameChest chest = (GameChest) create(40, AbstractGameWorldObject.ObjectClassId.CHEST, KeyTypeEnum.COMMON, new Vector3f(0, 0, 5));
        Npc fallen = new Npc(NpcEnum.Fallen);
        Node mob = new Node("Fallen");
        mob.addControl(new CharacterAnimationControl(fallen));
        mob.addControl(new AiControl(fallen));
        for (AbstractControl control : List.of(chest.getMeshModel().getControl(WorldObjectAnimationControl.class),
                mob.getControl(CharacterAnimationControl.class), mob.getControl(AiControl.class))) {
            Spatial original = control.getSpatial();
            Node copy = new Node("copy");
            Control copied = control.cloneForSpatial(copy);
            assertNotSame(control, copied);
            assertSame(copied, copy.getControl(control.getClass()));
            assertSame(original, control.getSpatial());
        }
        AiControl ai = mob.getControl(AiControl.class);
        assertNotSame(ai.getAggroList(), ai.cloneForSpatial(new Node("copy")).getAggroList());
    }

    @Test
    void aMapRotatedAgainTakesTheNewCoefficient() {
        // The second call replaces the first: the coefficient is 2, with a Y rotation of -PI,
        // rather than both turns added.
        map.rotate(1);
        map.rotate(2);
        assertEquals(2, map.getRotationCoef());
        assertEquals(new Quaternion().fromAngles(0, -FastMath.PI, 0), map.getModel().getLocalRotation());
    }

    @Test
    void aChestTheServerSendsIsPickedByAClickAndEmptiedIntoTheBag() {
        GameChest chest = (GameChest) create(40, AbstractGameWorldObject.ObjectClassId.CHEST, KeyTypeEnum.COMMON, new Vector3f(0, 0, 5));
        // A chest hangs under the map model, and its mesh node is named with the id "40" that
        // selectTarget reads back on a click.
        assertEquals(map.getModel(), chest.getModel().getParent());
        assertEquals("40", chest.getMeshModel().getName());
        assertEquals(2, chest.getMeshModel().getQuantity(), "the mesh and the pick box");

        // One click opens the chest and moves its item to the bag. The opened-chest map records 0
        // left for id 40, the chest is disabled, and nothing goes to the server.
        rightClick(chest);
        assertTrue(chest.isOpen());
        assertEquals(1, player.getItemManager().getItemList().size());
        assertEquals(0, player.getOpenedChest().get(40));
        assertFalse(chest.isEnabled());
        assertEquals(List.of(), net.textsTo(net.client), "a chest is the player's own");

        rightClick(chest);
        assertEquals(1, player.getItemManager().getItemList().size(), "an emptied chest gives nothing more");
    }

    @Test
    void aRareChestNeedsAKeyAndAFullBagLeavesTheRestInside() {
        GameChest chest = (GameChest) create(41, AbstractGameWorldObject.ObjectClassId.CHEST, KeyTypeEnum.RARE, new Vector3f(0, 0, 5));
        // Without a rare key the click does nothing.
        rightClick(chest);
        assertFalse(chest.isOpen(), "no rare key");

        player.getRessource().loadKey(KeyTypeEnum.RARE, 1);
        // The bag is filled until one slot is free, so only one of the chest's two items fits.
        while (player.getItemManager().getFreeSpace() > 1) {
            player.getItemManager().add(new Weapon(StuffEnum.AXE, 0f, 5));
        }
        // This click uses the single rare key (1 to 0) and takes one item, leaving 1 recorded for
        // id 41. The chest stays enabled while something is left.
        rightClick(chest);
        assertTrue(chest.isOpen());
        assertEquals(0, player.getRessource().getRareKeyCount());
        assertTrue(player.getItemManager().isFull());
        assertEquals(1, player.getOpenedChest().get(41), "one of its two items is left");
        assertTrue(chest.isEnabled());

        // Removing any one item frees the slot, and the next click takes the last item and
        // disables the chest.
        player.getItemManager().remove(player.getItemManager().getItemList().keySet().iterator().next());
        rightClick(chest);
        assertEquals(0, player.getOpenedChest().get(41));
        assertFalse(chest.isEnabled());
    }

    @Test
    void aChestOpenedInAnEarlierGameComesBackAsThePlayerLeftIt() {
        // the counts left, saved in players.kob and given back at login (solo)
        player.getOpenedChest().put(45, 1);
        player.getOpenedChest().put(46, 0);
        // The creation of chest 45 runs under a ten second limit, so a call that does not return
        // fails the test instead of hanging it.
        GameChest halfTaken = (GameChest) assertTimeoutPreemptively(Duration.ofSeconds(10),
            () -> create(45, AbstractGameWorldObject.ObjectClassId.CHEST, KeyTypeEnum.RARE, new Vector3f(0, 0, 5)));
        GameChest emptied = (GameChest) create(46, AbstractGameWorldObject.ObjectClassId.CHEST, KeyTypeEnum.RARE, new Vector3f(4, 0, 5));
        assertTrue(halfTaken.isOpen() && emptied.isOpen());
        assertFalse(emptied.isEnabled());

        // A chest that is already open needs no key: no key was loaded, the count stays 0, and the
        // one remaining item is taken.
        rightClick(halfTaken);
        assertEquals(1, player.getItemManager().getItemList().size(), "one of two items was left, no key needed");
        assertEquals(0, player.getRessource().getRareKeyCount());
        assertFalse(halfTaken.isEnabled());
    }

    @Test
    void aLootBagDroppedBesideAFullBagIsPickedUpAndThenLeavesTheWorld() {
        // The bag is filled until one free slot remains, so of the loot bag's two weapons only one
        // fits at first.
        while (player.getItemManager().getFreeSpace() > 1) {
            player.getItemManager().add(new Weapon(StuffEnum.AXE, 0f, 5));
        }
        GameManager.mod.lootBagProcess(new Vector3f(0, 0, 5), new Weapon(StuffEnum.SWORD, 0f, 5), new Weapon(StuffEnum.DAGGER, 0f, 5));
        // setUp creates no world objects, so the only entry in the list is the bag lootBagProcess
        // just made.
        GameLootBag bag = (GameLootBag) world.getGameWorldObjectList().values().iterator().next();
        rightClick(bag);
        assertTrue(player.getItemManager().isFull());
        assertEquals(1, bag.getItemList().size());
        // Unlike a chest, the loot bag hangs directly under the root node. Once emptied, it is
        // detached entirely (parent null).
        assertEquals(app.getRootNode(), bag.getModel().getParent());

        player.getItemManager().remove(player.getItemManager().getItemList().keySet().iterator().next());
        rightClick(bag);
        assertTrue(bag.isEmpty());
        assertEquals(null, bag.getModel().getParent());
    }

    @Test
    void aDoorOpensForAllThroughTheServerAndABindCrystalBindsAtOnce() {
        GameDoor door = (GameDoor) create(42, AbstractGameWorldObject.ObjectClassId.DOOR, KeyTypeEnum.COMMON, new Vector3f(0, 0, 5));
        // Two clicks send only one "/interact 42", and the door stays shut because only the
        // server's answer opens it.
        rightClick(door);
        rightClick(door);
        assertEquals(List.of("/interact 42"), net.textsTo(net.client), "asked once");
        assertFalse(door.isOpen(), "until the server says so");
        // the server opens its door and tells every client
        network.processMessage(null, new MessageRequest("/interact 42"));
        assertTrue(door.isOpen());
        assertEquals(null, door.getCapsule(), "an open door no longer blocks");

        // The open door is taken out of the scene so the crystal, at the same spot, is what the
        // next pick hits.
        door.getModel().removeFromParent();
        player.setLoc(new Vector3f(1, 0, 2));
        AbstractGameWorldObject crystal = create(43, AbstractGameWorldObject.ObjectClassId.BIND_CRYSTAL, KeyTypeEnum.COMMON, new Vector3f(0, 0, 5));
        // The crystal binds to where the player stands, (1,0,2), at once, and adds no message to
        // the server.
        rightClick(crystal);
        assertEquals(new Vector3f(1, 0, 2), player.getBindLoc());
        assertEquals(List.of("/interact 42"), net.textsTo(net.client));
    }

    /** An input device that reads nothing; the mouse puts the cursor in the middle of the screen. */
    @SuppressWarnings("unchecked")
    private static <T> T device(Class<T> type) {
        // A one-slot array holds the listener the InputManager registers, because the lambda can
        // only capture an effectively final variable.
        RawInputListener[] listener = new RawInputListener[1];
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getName().equals("setInputListener")) {
                listener[0] = (RawInputListener) args[0];
            } else if (m.getName().equals("update") && type == MouseInput.class) {
                // Each poll of the mouse reports the cursor at 640,360, the centre of the 1280x720
                // camera.
                listener[0].onMouseMotionEvent(new MouseMotionEvent(640, 360, 0, 0, 0, 0));
            }
            // Methods returning boolean get false and those returning long get 0; all others, void
            // included, get null.
            return m.getReturnType() == boolean.class ? false : m.getReturnType() == long.class ? 0L : null;
        });
    }

    @Test
    void recallFromTheSettingsMenuTakesTheLivingPlayerBackToHisBindSpot() {
        app.getStateManager().attach(new SoundsManager(app));
        HudScreenController hud = new HudScreenController(app);
        // Before any binding, the recall sends nothing.
        hud.releaseToBind();
        assertEquals(List.of(), net.textsTo(net.client), "no soul bound yet");

        player.setLoc(new Vector3f(1, 0, 2));
        rightClick(create(44, AbstractGameWorldObject.ObjectClassId.BIND_CRYSTAL, KeyTypeEnum.COMMON, new Vector3f(0, 0, 5)));
        player.setLoc(new Vector3f(50, 0, 50));
        // After the bind at (1,0,2) and a move to (50,0,50), both recall requests go out in order.
        hud.releaseToBind();
        hud.releaseToTown();
        assertEquals(List.of("/release bind", "/release town"), net.textsTo(net.client));
        // the server's answers: a living player is only ever sent to his bind spot
        network.processMessage(null, new MessageRequest("/release town"));
        assertEquals(new Vector3f(50, 0, 50), player.getLoc());
        network.processMessage(null, new MessageRequest("/release bind"));
        assertEquals(new Vector3f(1, 2, 2), player.getLoc());
    }
}
