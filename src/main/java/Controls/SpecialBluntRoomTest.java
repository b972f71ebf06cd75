package Controls;

import java.util.Scanner;

public class SpecialBluntRoomTest {

    public static final ScriptManager scManager = new ScriptManager();
    public Scanner console;

    /**
     * starts the script controls and reads console commands in a separate thread.
     */
    public static void main(String[] args) {
        final SpecialBluntRoomTest app = new SpecialBluntRoomTest();
        app.start();
        // Console input is read on its own thread so reading lines never blocks the main thread.
        Thread mainLogicThread = new Thread(new Runnable() {

            public void run() {
                while (true) {
                    // The loop never ends; a closed input makes nextLine() throw and ends this
                    // thread.
                    app.parseLine(app.console.nextLine());
                }
            }
        });
        // Set before the reader thread starts so console is never null when that thread first
        // reads it.
        app.console = new Scanner(System.in);
        mainLogicThread.start();
    }

    public void parseLine(String line) {
        //the blunt room control is the second registered control
        SpecialBluntRoomScriptControl scriptControl = (SpecialBluntRoomScriptControl) scManager.getScriptControl(1);

        // contains() matches the command anywhere in the line, and "/start" is checked before
        // "/open".
        if (line.contains("/start")) {
            scriptControl.setEnabled(true);
        } else if (line.contains("/open")) {
            scriptControl.switchToNextAction();
        }
    }

    /**
     * registers the swarm and blunt room script controls
     */
    public void start() {
        //registers the 2 first threads
        scManager.registerScriptControl(new SwarmScriptControl("SCRIPT_SWARM_SHADOW", 1000, 5000, 10000));
        scManager.registerScriptControl(new SpecialBluntRoomScriptControl());
    }

    /**
     * Return the result <code>value</code> clamped to the inclusive range of
     * <code>min</code> and <code>max</code> limit.<br>
     * <br>
     *
     * @param value The value to clamp
     * @param min The minimum value
     * @param max The maximum value
     * @return The clamped value
     */
    public static final long clamp(long value, long min, long max) {
        long result = value;
        if (value < min) {
            result = min;
        }
        // With min greater than max, max wins because it is checked last.
        if (value > max) {
            result = max;
        }
        return result;
    }
}
