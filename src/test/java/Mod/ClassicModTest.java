/*
 * Runs the server start-up five times in PvE at normal difficulty and checks each randomly built
 * dungeon plan against the maps loaded from it. The client flag, current mod and application are
 * captured when the test instance is created and written back after the test, because the test
 * overwrites these shared statics. For every module that has exits, its name is split into model
 * and rotation, its exits are checked against grid neighbours through exitStep, and the GameMap
 * stored under its id is compared with it.
 */
package Mod;

import Enum.MapEnum;

import Main.Storage;

import Manager.GameManager;
import Manager.ServerSideGameManager;

import Map.GameMap;
import Map.GameMapModule;
import Map.MapMatrix;

import Server.ServerMain;

import com.jme3.app.SimpleApplication;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The PvE dungeon plan, built as ServerMain.simpleInitApp builds it (loadMod, the server
 * game manager, ClassicMod.initialise), and the maps loadPlan makes from it.
 */
class ClassicModTest {

    /**
     * Read when JUnit creates the test instance, before the test body changes the statics, so
     * tearDown can put the earlier values back.
     */
    private final boolean wasClient = GameManager.isClient;
    private final AbstractMod savedMod = GameManager.mod;
    private final SimpleApplication savedApp = Storage.app;

    @AfterEach
    void tearDown() {
        GameManager.isClient = wasClient;
        GameManager.mod = savedMod;
        Storage.app = savedApp;
    }

    @Test
    void initialiseBuildsAThreeFloorPlanOfKnownMapsAndLoadsIt() {
        Set<String> models = new HashSet<>();
        for (MapEnum map : MapEnum.values()) {
            models.add(map.getModelName());
        }
        // Server side in PvE: under these settings loadMod is expected to choose ClassicMod, which
        // the assertion below checks.
        GameManager.isClient = false;
        GameManager.GAME_MODE = GameManager.GAME_PVE;
        GameManager.GAME_DIFFICULTY = GameManager.GAME_NORMAL;
        // The plan is random: a few plans, each from a fresh server start.
        for (int run = 0; run < 5; run++) {
            // Each run builds a new application and game manager, so every iteration checks a
            // separately generated plan.
            ServerMain app = new ServerMain();
            Storage.app = app;
            GameManager.loadMod();
            assertTrue(GameManager.mod instanceof ClassicMod);
            ServerSideGameManager gameManager = new ServerSideGameManager(app);
            // The game manager is attached before initialise, in the order the class comment
            // gives; the plan and the map list are read from this manager afterwards.
            app.getStateManager().attach(gameManager);
            GameManager.mod.initialise();

            MapMatrix plan = gameManager.builder.getPlan();
            assertEquals(4, plan.getRow());
            assertEquals(4, plan.getCol());
            assertEquals(3, plan.getLevel());
            // Three floors of ten levels each: floor z must hold spot levels in (10z, 10z+10], so
            // floor 1 takes levels 11 to 20.
            assertEquals(30, GameManager.GAME_MAX_LVL);
            int used = 0;
            for (int z = 0; z < 3; z++) {
                int onFloor = 0, starts = 0, ends = 0;
                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 4; c++) {
                        GameMapModule module = plan.getGameMapModule(r, c, z);
                        String name = module.getName();
                        // A module without exits is an unused grid cell and must carry no map
                        // name.
                        if (module.getExits().isEmpty()) {
                            assertNull(name);
                            continue;
                        }
                        onFloor++;
                        // "<model>R<rotation>": a known map whose type digit is its number of exits.
                        assertTrue(models.contains(name.substring(0, 7)), name);
                        assertEquals("R" + module.getRotationCoef(), name.substring(7), name);
                        assertEquals(name.charAt(1) - '0', module.getExits().size(), name);
                        if (module.getExits().size() == 2) {
                            // Two exits on one axis make the straight piece T20, others a corner T21.
                            Integer[] codes = module.getExits().keySet().toArray(new Integer[0]);
                            // Opposite steps make a straight piece: codes 1000 and 10 give (-1,0)
                            // and (1,0), which cancel out, while 1000 and 100 give (-1,0) and
                            // (0,1), a corner.
                            boolean straight = exitStep(codes[0])[0] == -exitStep(codes[1])[0]
                                    && exitStep(codes[0])[1] == -exitStep(codes[1])[1];
                            assertEquals(straight ? "T20" : "T21", name.substring(0, 3), name);
                        }
                        if (module.isStart()) {
                            starts++;
                            // Start and end pieces are tied to their floor through the digit z+1,
                            // so floor 0 needs a start name beginning "T11D001".
                            assertTrue(name.startsWith("T11D00" + (z + 1)), name);
                        }
                        if (module.isEnd()) {
                            ends++;
                            assertTrue(name.startsWith("T13D00" + (z + 1)), name);
                        }
                        assertTrue(module.getSpotLvl() > z * 10 && module.getSpotLvl() <= z * 10 + 10, module.toString());
                        // Exits join grid neighbours on the same floor, both ways.
                        for (Map.Entry<Integer, GameMapModule> exit : module.getExits().entrySet()) {
                            GameMapModule other = exit.getValue();
                            int[] step = exitStep(exit.getKey());
                            assertEquals(r + step[0], other.getR());
                            assertEquals(c + step[1], other.getC());
                            // assertSame checks identity, so the neighbour must be the very object
                            // stored in that cell, not a copy with the same coordinates.
                            assertSame(other, plan.getGameMapModule(other.getR(), other.getC(), z));
                            assertTrue(other.getExits().containsValue(module));
                        }
                        // loadPlan made one map of this module, on its floor.
                        GameMap map = gameManager.getGameMapList().get(module.getId());
                        assertNotNull(map, name);
                        assertEquals(name.substring(0, 7), map.getName());
                        assertEquals(z, map.getMatrixFloor());
                        assertEquals(module.isStart(), map.isStartMap());
                        assertEquals(module.isEnd(), map.isMainExit());
                        assertEquals(module.getStepId(), map.getStepId());
                    }
                }
                assertEquals(1, starts);
                assertEquals(1, ends);
                // Six modules on each floor's path, plus at most one extra dead end in the plan.
                assertTrue(onFloor == 6 || onFloor == 7, "floor " + z + ": " + onFloor);
                used += onFloor;
            }
            // One floor alone may hold 6 or 7 modules, but the plan as a whole has at most one
            // extra, so the total is 18 or 19 and never up to 21.
            assertTrue(used == 18 || used == 19, "modules: " + used);
            // Each used module gave exactly one map, and no empty cell produced a map.
            assertEquals(used, gameManager.getGameMapList().size());
        }
    }

    /** Row and column step of an exit code: 1000 up a row, 10 down, 100 right, 1 left. */
    private static int[] exitStep(int code) {
        switch (code) {
            case 1000: return new int[]{-1, 0};
            case 10: return new int[]{1, 0};
            case 100: return new int[]{0, 1};
            case 1: return new int[]{0, -1};
            // An unknown code fails the test instead of returning a wrong step.
            default: throw new AssertionError("exit code " + code);
        }
    }
}
