/*
 * Runs the client's ClientSideGameManager on an application that is never started, with a
 * NetWorkManager attached and an input manager whose keyboard raises only the keys the test
 * queues. The tests write the game's real files at GameManager.CFG_FULLPATH and
 * DataManager.pathChar + "players.kob". setUp therefore moves any existing copies to temporary
 * files, and tearDown deletes what the test wrote and moves the copies back. Chat lines go through
 * preParse exactly as typed. Key effects are checked by polling the input manager and then reading
 * the player's movement flag. Saves are checked by loading players.kob back through
 * DataManager.loadAcount.
 */
package Manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Entity.Player;

import Enum.AmbientEnum;
import Enum.GeneralRessourceEnum;
import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.RankEnum;
import Enum.StuffEnum;

import GUI.NiftyModule;

import Item.Weapon;

import Main.Storage;

import Mod.ClassicMod;

import Serialization.SavableAccount;
import Serialization.SavablePlayer;

import Tools.DataManager;

import Trigger.InstanceObject;

import com.jme3.app.SimpleApplication;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The client's own jobs behind the chat commands and the autosave: /kbind rewriting
 * ChaosKeyBindings.cfg and the live key, /stuck, and savePlayer writing players.kob.
 */
class ClientCommandsTest {

    /**
     * These are the paths the game itself reads, not temporary ones, hence the backup and restore
     * around each test.
     */
    private final File cfgFile = new File(GameManager.CFG_FULLPATH);
    private final File accountFile = new File(DataManager.pathChar + "players.kob");
    private Path cfgBackup, accountBackup;
    private SimpleApplication app;
    private ClientSideGameManager game;
    private Player player;
    /**
     * Shared by press and the keyboard device: press appends an event, and the device empties the
     * list each time it is polled.
     */
    private final List<KeyInputEvent> pressed = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        cfgBackup = backup(cfgFile);
        accountBackup = backup(accountFile);
        // The command registry is static; clearing it lets the managers built below register their
        // commands afresh.
        Console.commandList.clear();
        // an application that is never started, with an input manager on devices that read nothing
        app = new SimpleApplication() {
            {
                // Mouse and keyboard come from device(); the joystick and touch inputs are left
                // null.
                inputManager = new InputManager(device(MouseInput.class), device(KeyInput.class), null, null);
            }

            @Override
            public void simpleInitApp() {
            }
        };
        // The managers built next read these statics, so they are set first.
        Storage.app = app;
        GameManager.mod = new ClassicMod(app);
        app.getStateManager().attach(new NetWorkManager(app));
        game = new ClientSideGameManager(app, null);
        app.getStateManager().attach(game);
        player = new Player("Bob", NpcEnum.Guardian);
        player.initSkill();
        player.setModel(new Node("Bob"));
        // Makes Bob the player that /kbind key actions, /stuck and savePlayer act on.
        Storage.setPlayer(player);
    }

    @AfterEach
    void tearDown() throws Exception {
        Console.commandList.clear();
        // The /stuck cooldown is static; without this reset, one test's use would block /stuck in
        // a later test.
        ClientSideGameManager.stuckCoolDown = 0;
        restore(cfgFile, cfgBackup);
        restore(accountFile, accountBackup);
    }

    /** The key bindings as the client joins them once the world is loaded (LoadScreenController). */
    private void setUpKeys() {
        // Reads the file that the test has just written.
        CfgManager cfg = new CfgManager(app, GameManager.CFG_FULLPATH);
        app.getStateManager().attach(cfg);
        Storage.onActionManager = new OnActionManager(app);
        game.setInputManager(app.getInputManager());
        game.setupKeys(cfg);
        game.setEnabled(true);
    }

    /** A key press, raised by the keyboard when the input manager polls it. */
    private void press(int keyCode) {
        pressed.add(new KeyInputEvent(keyCode, ' ', true, false));
        // Queuing the event does nothing on its own; update polls the devices, which hands the
        // event to the listener and on to the key mappings.
        app.getInputManager().update(0.01f);
    }

    @Test
    void kbindRewritesTheCfgFileAndMovesTheActionToTheNewKey() throws Exception {
        // The first line has no '#', so it is not a binding and must come back unchanged.
        Files.write(cfgFile.toPath(), List.of("Chaos key bindings", "#FORWARD = Z", "#JUMP = V"));
        setUpKeys();

        // Name and key are typed in lower case but are written upper-case to the file, as
        // "#FORWARD = X".
        game.preParse("/kbind #forward x");
        press(KeyInput.KEY_Z);
        // Z was FORWARD's key; after the rebind it no longer sets player.up, and X does.
        assertFalse(player.up, "Z no longer moves forward");
        press(KeyInput.KEY_X);
        assertTrue(player.up);
        assertEquals(List.of("Chaos key bindings", "#FORWARD = X", "#JUMP = V"), Files.readAllLines(cfgFile.toPath()));
        // A fresh CfgManager reads the rewritten file, proving the change was saved and not only
        // applied in memory.
        assertEquals("X", new CfgManager(null, cfgFile.getPath()).getKeyChar("FORWARD"));
    }

    @Test
    void kbindWritesOnlyTheBindsOwnLineAndRefusesUnknownBinds() throws Exception {
        Files.write(cfgFile.toPath(), List.of("#INTERACT = BUTTON_RIGHT", "#INTERACT_WITH = U"));
        setUpKeys();

        // Only INTERACT's own line may change, not INTERACT_WITH, whose name begins the same way.
        // JUMP has no line, so one is appended. FLY is not a binding, so it is refused and leaves
        // no line and no mapping.
        game.preParse("/kbind #interact x");
        game.preParse("/kbind #jump a");
        game.preParse("/kbind #fly f");
        assertEquals(List.of("#INTERACT = X", "#INTERACT_WITH = U", "#JUMP = A"), Files.readAllLines(cfgFile.toPath()));
        CfgManager reloaded = new CfgManager(null, cfgFile.getPath());
        assertEquals("X", reloaded.getKeyChar("INTERACT"));
        assertEquals("U", reloaded.getKeyChar("INTERACT_WITH"));
        assertEquals("A", reloaded.getKeyChar("JUMP"));
        assertFalse(app.getInputManager().hasMapping("FLY"));
    }

    @Test
    void stuckSendsToTownOnceAnHourAndNeverInCombat() {
        Node town = new Node("TOWN");
        Node releaseLoc = new Node("releaseLoc");
        releaseLoc.setLocalTranslation(7, 1, 9);
        town.attachChild(releaseLoc);
        // The town instance has a releaseLoc child at (7, 1, 9), which is where /stuck must send
        // the player.
        game.instanceList.put("TOWN", new InstanceObject("TOWN", town, AmbientEnum.TOWN, Vector3f.ZERO));
        player.setLoc(new Vector3f(100, -1050, 100));

        // While in combat, /stuck is refused and the player stays put.
        player.setAggro();
        game.preParse("/stuck");
        assertEquals(new Vector3f(100, -1050, 100), player.getLoc(), "not in combat");
        player.setNormalState();
        game.preParse("/stuck");
        assertEquals(new Vector3f(7, 1, 9), player.getLoc());
        // A successful use sets the cooldown to stuckCycle.
        assertEquals(ClientSideGameManager.stuckCycle, ClientSideGameManager.stuckCoolDown);

        player.setLoc(new Vector3f(100, -1050, 100));
        // With the cooldown running, a second /stuck leaves the player where he is.
        game.preParse("/stuck");
        assertEquals(new Vector3f(100, -1050, 100), player.getLoc(), "one hour between two uses");
    }

    @Test
    void autosaveWritesThePlayerAndTheVaultToTheAccountFile() throws Exception {
        // Fresh account and vault statics, so the saved file holds only what this test puts in.
        NiftyModule.savableAccount = new SavableAccount();
        NiftyModule.chestManager = new ChestManager(NiftyModule.NB_CHEST_MIN_INDEX, NiftyModule.NB_CHEST_MAX_INDEX);
        NiftyModule.chestManager.add(new Weapon(StuffEnum.SWORD, 0f, 10, RankEnum.ORANGE));
        NiftyModule.chestManager.setGold(250);
        player.getItemManager().add(new Weapon(StuffEnum.AXE, 0f, 5));
        player.getRessource().setRessource(GeneralRessourceEnum.VP, 12);
        // The fractional x is there to show rounding: (10.9, 1020, -4) is saved as the shorts (10,
        // 1020, -4).
        player.setLoc(new Vector3f(10.9f, 1020, -4));
        // set by loadAmbiance once the world is loaded
        Field ambient = ClientSideGameManager.class.getDeclaredField("currentAmbient");
        ambient.setAccessible(true);
        ambient.set(game, AmbientEnum.DUNGEON_T1);

        game.savePlayer();
        SavableAccount saved = DataManager.loadAcount();
        SavablePlayer bob = saved.getPlayers().get("Bob");
        assertEquals(GameManager.GAME_SERIAL, bob.getGameSerial());
        assertEquals(AmbientEnum.DUNGEON_T1.name(), bob.getLastAmbient());
        assertEquals(List.of((short) 10, (short) 1020, (short) -4), List.of(bob.getLastLoc()[0], bob.getLastLoc()[1], bob.getLastLoc()[2]));
        assertEquals(12, bob.getPp());
        assertEquals(1, bob.getInventory().getInventory().size());
        // the vault comes back as LoadScreenController loads it
        ChestManager vault = new ChestManager(NiftyModule.NB_CHEST_MIN_INDEX, NiftyModule.NB_CHEST_MAX_INDEX);
        // The vault is read back for the current permadeath setting, the same key under which it
        // is read at login.
        vault.setWith(player, saved.getChest(GameManager.GAME_HARDCORE), true);
        assertEquals(250, vault.getGold());
        assertEquals("Sword", ((Weapon) vault.getItem(0)).getStuffEnum().getName());

        // a dead player is saved in town, healed
        game.instanceList.put("TOWN", new InstanceObject("TOWN", new Node("TOWN"), AmbientEnum.TOWN, new Vector3f(3, 2, 1)));
        player.setHp(0);
        game.savePlayer();
        bob = DataManager.loadAcount().getPlayers().get("Bob");
        assertEquals(GameManager.mod.getModTownAmbient().name(), bob.getLastAmbient());
        assertEquals(List.of((short) 3, (short) 2, (short) 1), List.of(bob.getLastLoc()[0], bob.getLastLoc()[1], bob.getLastLoc()[2]));
        // The saved HP is the full maximum, not the zero the player died with.
        assertEquals(player.getMaxHp(), bob.getValue(ObjectStateEnum.HP.name()));
    }

    private static Path backup(File file) throws Exception {
        // The file is moved, not copied, so each test starts without it; null means there was
        // nothing to keep.
        return file.exists() ? Files.move(file.toPath(), Files.createTempFile("backup", file.getName()), StandardCopyOption.REPLACE_EXISTING) : null;
    }

    private static void restore(File file, Path backup) throws Exception {
        // What the test wrote is always deleted; with no backup, the file is simply left absent.
        file.delete();
        if (backup != null) {
            Files.move(backup, file.toPath());
        }
    }

    /** An input device that raises the pressed keys when it is polled, and nothing else. */
    @SuppressWarnings("unchecked")
    private <T> T device(Class<T> type) {
        // A one-element array, so that the lambda can keep the listener that InputManager hands
        // over after the proxy is built.
        RawInputListener[] listener = new RawInputListener[1];
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getName().equals("setInputListener")) {
                listener[0] = (RawInputListener) args[0];
            } else if (m.getName().equals("update") && type == KeyInput.class) {
                pressed.forEach(listener[0]::onKeyEvent);
                pressed.clear();
            }
            // A null returned for a primitive return type would fail on unboxing, so boolean calls
            // get false and long calls get 0L; every other call gets null.
            return m.getReturnType() == boolean.class ? false : m.getReturnType() == long.class ? 0L : null;
        });
    }
}
