/*
 * Static front over a java.util.logging Logger. initialiseLogger sets the level, creates the log
 * directory, attaches a file handler with MyFormatter, then resets the elapsed-time origin. Every
 * tl overload ends in toLog, which refills one shared LoggerEntry and logs either its full message
 * or only the object's text. INFO entries are also copied to the Nifty chat when one exists.
 * initialiseLogger must run first for output to reach the file, and showLogWindow shows
 * buildLogFile's text in a Swing window.
 */
package Logger;

import GUI.NiftyModule;

import Manager.GameManager;

import Tools.Tools_2;

import de.lessvoid.nifty.tools.Color;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LoggerManager {
    /**
     * Each constant parses its color string once, when the enum loads, and getColor hands back
     * that same Color instance.
     */
    public enum LOG_COLOR {
        DEFAULT_COLOR("#888f"),
        GUILD_COLOR("#0f0f"),
        SYSTEM_COLOR("#ff0f"),
        COMBAT_COLOR("#f80f"),
        IMPORTANT_COLOR("#a4af"),
        ERROR_COLOR("#f00f"),
        PRIVATE_COLOR("#0fff"),
        COMBAT_SPECIAL_COLOR("#f40f"),
        HUD_COLOR("#0fff"),
        HUD_DIALOGUE_COLOR("#ff0f"),
        MSG_COLOR("#ffff"),
        PRIVATE_MSG_COLOR("#0fff");

        private final Color color;

        LOG_COLOR(String s) {
            this.color = new Color(s);
        }

        public Color getColor() {
            return this.color;
        }
    }

    private final static Logger logger = Logger.getLogger(LoggerManager.class.getSimpleName());
    private final static ConsoleHandler consoleHandler = new ConsoleHandler();
    private final static MyFormatter formatter = new MyFormatter();
    /**
     * Null until initialiseLogger creates the file handler.
     */
    private static FileHandler fh;

    private final static JFrame logWindow = new JFrame("Logger window");
    private final static JTextArea txt = new JTextArea();
    private final static JScrollPane sc = new JScrollPane(txt);

    private static Level managerLogLevel = Level.ALL;
    private static boolean DEBUG = false;
    /**
     * Origin for the elapsed times in entries; it is reset at the end of initialiseLogger, so the
     * two start-up messages are measured from class load.
     */
    private static long startExecTime = System.currentTimeMillis();
    /**
     * One entry reused by every toLog call; anything that keeps it past the call must copy it, as
     * the chat hand-off does.
     */
    private static LoggerEntry entry = new LoggerEntry();

    public static void showLogWindow(boolean printTime) {
        // Clearing first keeps repeated calls from stacking old text.
        txt.setText("");
        txt.append(LoggerManager.buildLogFile(printTime));
        logWindow.add(sc);
        logWindow.setSize(new Dimension(800, 600));
        logWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        logWindow.setVisible(true);
    }

    public static String buildLogFile(boolean printTime) {
        String res = "";
        // The text is only the current time from Tools_2.nowP followed by a line break.
        res += Tools_2.nowP() + System.lineSeparator();
        return res;
    }

    public static void initialiseLogger(Level minLogLevel, boolean DEBUG) {
        LoggerManager.initialiseLogger(minLogLevel, "LogFile", DEBUG);
    }

    /**
     * path is the file's base name: the file is RELATIVE_PATH/LogFile/<path>.log, so the
     * two-argument overload writes LogFile/LogFile.log.
     */
    public static void initialiseLogger(Level minLogLevel, String path, boolean DEBUG) {
        LoggerManager.DEBUG = DEBUG;
        LoggerManager.setManagerLogLevel(minLogLevel);
        logger.setLevel(minLogLevel);

        try {
            // Create the log directory if it does not exist :
            File dir = new File((GameManager.RELATIVE_PATH + "/LogFile"));
            if (!Files.exists(dir.toPath())) {
                // Files.createDirectory creates only the last level, so RELATIVE_PATH must already
                // exist; otherwise the IOException is logged below and no file handler is
                // attached.
                Files.createDirectory(dir.toPath());
            }

            // Creating a new log File :
            fh = new FileHandler((GameManager.RELATIVE_PATH + "/LogFile/" + path + ".log"));

            LoggerManager.logger.addHandler(LoggerManager.fh);
            LoggerManager.fh.setFormatter(formatter);
        } catch (IOException ex) {
            // Failures are logged, not thrown, so start-up goes on without file output.
            LoggerManager.logger.log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            LoggerManager.logger.log(Level.SEVERE, null, ex);
        }
        {
            // Level.ALL is the lowest level value, so these messages are logged only when
            // minLogLevel is ALL.
            tl("initialiseLogger() : Logger has been initialized", Level.ALL);
            tl("initialiseLogger() : Logger Print Level sets to [Level_" + LoggerManager.getManagerLogLevel() + "]", Level.ALL);
            LoggerManager.startExecTime = System.currentTimeMillis();
        }
    }

    public static void setDEBUGSystemLogger(boolean DEBUG) {
    }

    public static Level getManagerLogLevel() {
        return managerLogLevel;
    }

    public static void setManagerLogLevel(Level managerLogLevel) {
        LoggerManager.managerLogLevel = managerLogLevel;
    }

    /**
     * execTime becomes milliseconds since startExecTime. With DEBUG off only o.toString() is
     * logged, so o must be non-null.
     */
    public static void toLog(Object o, Level level, Color color, long timetag) {
        // We define all the information to write in the entry :
        LoggerManager.entry.setLvl(level);
        LoggerManager.entry.setColor(color);
        LoggerManager.entry.setObject(o);
        LoggerManager.entry.setTimeTag(timetag);
        LoggerManager.entry.setExecTime(System.currentTimeMillis() - startExecTime);

        if(DEBUG) {
            LoggerManager.logger.log(level, LoggerManager.entry.getFullMsg(true));
        } else {
            LoggerManager.logger.log(level, o.toString());
        }
        if(level.equals(Level.INFO)) {
            if(NiftyModule.chat!=null){
                // Only INFO goes to the chat. A copy is sent because the shared entry changes on
                // the next call; the copy gets its own id and timestamps.
                NiftyModule.chat.addMsg(new LoggerEntry(LoggerManager.entry));
            }
        }
    }

    public static void tl(Object o) {
        // Defaults to FINEST and the default color.
        tl(o, Level.FINEST);
    }

    public static void tl(Object o, Level level) {
        tl(o, level, LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    public static void tl(Object o, Level level, Color color) {
        toLog(o, level, color, System.currentTimeMillis());
    }

    public static void tle(Throwable t) {
        // Logs the throwable at SEVERE with a null message.
        logger.log(Level.SEVERE, null, t);
    }
}
