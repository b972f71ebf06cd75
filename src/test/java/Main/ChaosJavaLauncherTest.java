/*
 * Drives the server launcher window through its Swing components, then checks the static
 * GameManager fields and the recorded server start after each click. The test swaps
 * ServerMain.server for an anonymous subclass that only records the context type it is started
 * with, so no engine runs. tearDown puts back the saved server and the default mode, difficulty
 * and permadeath, because these fields are static and other tests read them. Buttons are found by
 * type in the content pane and clicked on the Swing event thread, and each assertion runs only
 * after that click has finished.
 */
package Main;

import Manager.GameManager;

import Server.ServerMain;

import com.jme3.system.JmeContext;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The server launcher, clicked as a user would, sets GameManager's mode, difficulty and
 * permadeath, and RUN locks the choices and starts ServerMain.server in its context.
 */
class ChaosJavaLauncherTest {

    private ChaosJavaLauncher launcher;
    /**
     * Read when JUnit builds the test instance, before the test replaces ServerMain.server, so
     * tearDown can put back whatever was there.
     */
    private final ServerMain savedServer = ServerMain.server;

    @AfterEach
    void tearDown() throws Exception {
        if (launcher != null) {
            // Disposed on the event thread; invokeAndWait returns only once the frame is gone, so
            // the next test does not inherit this window.
            SwingUtilities.invokeAndWait(launcher::dispose);
        }
        ServerMain.server = savedServer;
        GameManager.GAME_MODE = GameManager.GAME_PVE;
        GameManager.GAME_DIFFICULTY = GameManager.GAME_NORMAL;
        GameManager.GAME_HARDCORE = false;
    }

    @Test
    void choicesReachGameManagerAndRunStartsTheServer() throws Exception {
        // Known starting values, so the two checks after the launcher is built show that the
        // constructor itself wrote the PvE / Normal defaults.
        GameManager.GAME_MODE = -1;
        GameManager.GAME_DIFFICULTY = 0;
        GameManager.GAME_HARDCORE = false;
        // Stand-in for the jME app: RUN calls ServerMain.server.start(context), recorded here.
        List<JmeContext.Type> started = new ArrayList<>();
        ServerMain.server = new ServerMain() {
            @Override
            public void start(JmeContext.Type contextType) {
                started.add(contextType);
            }
        };
        launcher = new ChaosJavaLauncher("Chaos v3.2 - Server settings");

        // Radio buttons top to bottom: PvE, Defense, PvP, then Normal, Hard, Nightmare.
        List<JRadioButton> radios = new ArrayList<>();
        JCheckBox permadeath = null;
        JButton run = null;
        for (Component c : launcher.getContentPane().getComponents()) {
            if (c instanceof JRadioButton) radios.add((JRadioButton) c);
            else if (c instanceof JCheckBox) permadeath = (JCheckBox) c;
            else if (c instanceof JButton && "RUN".equals(((JButton) c).getText())) run = (JButton) c;
        }
        // Sorting by getY turns screen position into the index the click tables below use,
        // whatever order the pane holds its children in; for example, index 2 is PvP and index 5
        // is Nightmare.
        radios.sort(Comparator.comparingInt(Component::getY));
        assertEquals(6, radios.size());
        assertNotNull(permadeath);
        assertNotNull(run);
        // The window opens on PvE / Normal.
        assertEquals(GameManager.GAME_PVE, GameManager.GAME_MODE);
        assertEquals(GameManager.GAME_NORMAL, GameManager.GAME_DIFFICULTY);

        // Each row is {radio index, expected GAME_MODE}. Clicking out of order (PvP, then PvE,
        // then Defense) shows that each click overwrites the last, so the mode ends on Defense.
        int[][] clicksAndModes = {{2, GameManager.GAME_PVP}, {0, GameManager.GAME_PVE}, {1, GameManager.GAME_DEF}};
        for (int[] click : clicksAndModes) {
            click(radios.get(click[0]));
            assertEquals(click[1], GameManager.GAME_MODE);
        }
        // The same for difficulty, ending on index 5 (Nightmare), which the launcher stores as
        // GAME_HELL.
        int[][] clicksAndDifficulties = {{4, GameManager.GAME_HARD}, {3, GameManager.GAME_NORMAL}, {5, GameManager.GAME_HELL}};
        for (int[] click : clicksAndDifficulties) {
            click(radios.get(click[0]));
            assertEquals(click[1], GameManager.GAME_DIFFICULTY);
        }
        click(permadeath);
        // Choosing settings alone must not start anything; the recorded list stays empty until
        // RUN.
        assertTrue(started.isEmpty());

        click(run);
        assertTrue(GameManager.GAME_HARDCORE);
        assertEquals(GameManager.GAME_DEF, GameManager.GAME_MODE);
        assertEquals(GameManager.GAME_HELL, GameManager.GAME_DIFFICULTY);
        // Exactly one start, with ServerMain.serverContext as its context type.
        assertEquals(List.of(ServerMain.serverContext), started);
        assertFalse(launcher.isEnabled());
        assertFalse(permadeath.isEnabled());
        for (JRadioButton radio : radios) {
            assertFalse(radio.isEnabled());
        }
    }

    private static void click(AbstractButton button) throws Exception {
        // doClick fires the button's listeners as a mouse click would. Running it through
        // invokeAndWait keeps Swing work on the event thread and makes the next assertion see its
        // result.
        SwingUtilities.invokeAndWait(button::doClick);
    }
}
