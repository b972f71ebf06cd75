/*
 * Starts and runs the game server as a jMonkeyEngine application. main reads command-line flags
 * into GameManager's static settings, sets up logging and the app settings, and opens the launcher
 * frame that shows loading progress. simpleInitApp then builds the physics state and the game,
 * world and request managers in a fixed order, loads the dungeon and town instances, starts the
 * network server and sync control, and closes the launcher. Each frame, simpleUpdate refreshes an
 * on-screen status text, in display mode only. A system tray icon can close the server and, with
 * -admin, open a command console whose text goes to the request manager's console.
 */
package Server;

import Controls.MonsterMakerObject;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Main.ChaosJavaLauncher;
import Main.Storage;

import Manager.GameManager;
import Manager.RequestManager;
import Manager.ServerSideGameManager;
import Manager.WorldManager;

import Mod.ClassicMod;

import Tools.Tools_2;

import com.jme3.app.SimpleApplication;
import com.jme3.bullet.BulletAppState;
import com.jme3.font.BitmapText;
import com.jme3.light.AmbientLight;
import com.jme3.math.Vector3f;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ServerMain extends SimpleApplication implements LoggerUser {

    public RequestManager requestManager;
    public ServerSideGameManager gameManager;
    public BulletAppState bulletAppState;
    public WorldManager worldManager;
    private TrayIcon trayIcon;
    public BitmapText guiLoc;
    public static final JmeContext.Type CONTEXT_HEADLESS = JmeContext.Type.Headless;
    public static final JmeContext.Type CONTEXT_DISPLAY = JmeContext.Type.Display;
    /**
     * Chosen render mode, read again by simpleInitApp and simpleUpdate. main switches it to
     * headless unless lightServer is true, so with the default false the server runs headless.
     */
    public static JmeContext.Type serverContext = CONTEXT_DISPLAY;
    public boolean isReady = true;
    /**
     * Loading window that receives progress through updateProgressBar and is disposed at the end
     * of simpleInitApp when showGUI is true.
     */
    public static ChaosJavaLauncher chaosLauncherFrame;
    public static ServerMain server;
    public static boolean lightServer = false;
    /**
     * Gates every use of chaosLauncherFrame in this class: the progress updates and the final
     * dispose.
     */
    public static boolean showGUI = true;
    /**
     * Set by the -admin flag; only then does the tray menu offer the Console item.
     */
    public static boolean useConsole = false;

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        //Params
        if (args.length > 0) {
            // Each argument is matched case-insensitively against every flag group, and unknown
            // arguments are ignored. Later arguments override earlier ones: -pdm -def ends with
            // hardcore off, while -def -pdm ends with it on.
            for (String arg : args) {
                //Admin Console
                if (arg.equalsIgnoreCase("-admin")) {
                    useConsole = true;
                }
                //PDM
                if (arg.equalsIgnoreCase("-pdm")) {
                    GameManager.GAME_HARDCORE = true;
                }
                //Difficulty
                if (arg.equalsIgnoreCase("-d1")) {
                    GameManager.GAME_DIFFICULTY = GameManager.GAME_NORMAL;
                } else if (arg.equalsIgnoreCase("-d2")) {
                    GameManager.GAME_DIFFICULTY = GameManager.GAME_HARD;
                } else if (arg.equalsIgnoreCase("-d3")) {
                    GameManager.GAME_DIFFICULTY = GameManager.GAME_HELL;
                }
                //game mode
                if (arg.equalsIgnoreCase("-pvp")) {
                    GameManager.GAME_MODE = GameManager.GAME_PVP;
                } else if (arg.equalsIgnoreCase("-def")) {
                    GameManager.GAME_MODE = GameManager.GAME_DEF;
                    GameManager.GAME_HARDCORE = false;
                } else if (arg.equalsIgnoreCase("-pve")) {
                    GameManager.GAME_MODE = GameManager.GAME_PVE;
                }
            }
        }

        // Silences the root java.util.logging logger, whose level is inherited by loggers that
        // have none of their own, before LoggerManager sets up the server log file at FINE.
        Logger.getLogger("").setLevel(Level.OFF);
        LoggerManager.initialiseLogger(Level.FINE, "LogFile_Server", true);
        server = new ServerMain();
        server.setPauseOnLostFocus(false);
        AppSettings settings = new AppSettings(true);
        // With lightServer false, the context is forced to headless, so the window settings below
        // apply only when lightServer has been set to true.
        if (!lightServer) {
            serverContext = CONTEXT_HEADLESS;
        }
        if (serverContext.equals(CONTEXT_DISPLAY)) {
            settings.setResolution(800, 600);
            settings.setFullscreen(false);
            settings.setTitle("CHAOS - v3.2");
            // Skips the engine's settings dialog, so the fixed resolution above is used as is.
            server.setShowSettings(false);
        }
        server.setSettings(settings);

        try {
            // The launcher frame has to exist before simpleInitApp runs, because updateProgressBar
            // calls it whenever showGUI is true. A headless or IO failure here is only logged.
            chaosLauncherFrame = new ChaosJavaLauncher("Chaos v3.2 - Server settings");

        } catch (HeadlessException ex) {
            LoggerManager.tle(ex);
        } catch (IOException ex) {
            LoggerManager.tle(ex);
        }
    }

    @Override
    public void simpleInitApp() {
        flyCam.setMoveSpeed(100);
        // Storage.app is set before any manager is built, so setup code that reaches the app
        // through Storage finds it.
        Storage.app = this;
        // The mod is loaded first because GameManager.mod is used below for the team manager,
        // initialisation, power-ups and state attachment.
        GameManager.loadMod();
        tl("GAME PVP = " + (GameManager.GAME_MODE == GameManager.GAME_PVP), Level.FINE);
        tl("GAME HARDCORE = " + GameManager.GAME_HARDCORE, Level.FINE);
        bulletAppState = new BulletAppState();
        stateManager.attach(bulletAppState);
        // Sets the physics step to 0.08 seconds, about 12.5 steps per second, which is coarser
        // than the engine's default of 1/60.
        bulletAppState.getPhysicsSpace().setAccuracy(0.08f);
        updateProgressBar(10);
        GameManager.mod.prepareTeamManager();
        gameManager = new ServerSideGameManager(this);
        updateProgressBar(15);
        gameManager.initialise();
        stateManager.attach(gameManager);
        GameManager.mod.initialise();
        worldManager = new WorldManager(this, false);
        stateManager.attach(worldManager);
        gameManager.setUseDynlight(false);

        updateProgressBar(20);
        // Instances are created first; the DUNGEON and TOWN entries of instanceList are then
        // loaded in that order.
        gameManager.createInstance(GameManager.mod.isTownOnly());
        updateProgressBar(40);
        gameManager.loadInstance(gameManager.instanceList.get("DUNGEON"), false, false);
        updateProgressBar(60);
        gameManager.loadInstance(gameManager.instanceList.get("TOWN"), false, false);
        // The world node is attached only after both instances are loaded, and one ambient light
        // lights the whole scene.
        rootNode.attachChild(getWorldManager().worldNode);
        rootNode.addLight(new AmbientLight());
        updateProgressBar(70);
        worldManager.loadEmitters(gameManager.getGameMapList());
        updateProgressBar(80);
        // The request manager is built once the maps and emitters exist, and it is wired to the
        // game manager before being attached. MonsterMakerObject then gets it as its network
        // interface, together with the game's character map.
        requestManager = new RequestManager(this);
        gameManager.generatedGameSerial();
        requestManager.setGameManager(gameManager);
        stateManager.attach(requestManager);
        MonsterMakerObject.setNetWorkInterface(this.getRequestManager());
        MonsterMakerObject.setObjectMap(gameManager.getGameCharactertList());
        updateProgressBar(85);
        gameManager.loadEntity();
        updateProgressBar(90);
        GameManager.mod.createPowerUp();
        // Quest items are managed only when the loaded mod is a ClassicMod or a subclass of it.
        if (GameManager.mod instanceof ClassicMod) {
            worldManager.manageQuestItem();
        }
        gameManager.setRequestManager(requestManager);

        updateProgressBar(95);
        // In headless mode the camera is parked above the origin looking down, with its far plane
        // cut to 1 unit, so almost nothing falls inside the view. Display mode keeps a 500-unit
        // view and places the status text at the top-left corner.
        if (serverContext.equals(CONTEXT_HEADLESS)) {
            cam.setLocation(new Vector3f(0, 35, 50));
            cam.lookAt(new Vector3f(0, -1, 0), Vector3f.UNIT_Y);
            flyCam.setEnabled(false);
            cam.setFrustumFar(1f);
        } else {
            cam.setFrustumFar(500);
            guiLoc = new BitmapText(guiFont);
            guiLoc.setSize(15);
            guiLoc.setLocalTranslation(0, settings.getHeight(), 0);
            guiNode.attachChild(guiLoc);
            gameManager.displayThreadCount(settings.getWidth() / 2, 1, 0);
            flyCam.setDragToRotate(true);
        }
        updateProgressBar(95);
        // The network server starts and sync control begins only after the whole world is ready.
        // The mod is attached as an app state last, so its updates begin with everything in place.
        requestManager.runServer();
        gameManager.startSyncControl();
        stateManager.attach(GameManager.mod);
        addToSysTray("Chaos Server v3.2", null);
        updateProgressBar(100);
        if (showGUI) {
            // The dispose call is queued on the Swing event thread, because simpleInitApp runs on
            // the engine's render thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    chaosLauncherFrame.dispose();
                }
            });
        }
    }

    @Override
    public void simpleUpdate(float tpf) {

        // guiLoc exists only in display mode, so the text is refreshed only then. It shows the
        // camera position truncated to whole units, the number of connected clients, and the TD,
        // spot and NPC counters.
        if (serverContext.equals(CONTEXT_DISPLAY)) {
            guiLoc.setText((int) cam.getLocation().x + ", " + (int) cam.getLocation().y + ", " + (int) cam.getLocation().z
                    + System.lineSeparator()
                    + "Connected Client : " + requestManager.getMyServer().getConnections().size()
                    + System.lineSeparator()
                    + "Created TD : " + gameManager.getBuilder().getCreatedTD()
                    + System.lineSeparator()
                    + "Created Spot : " + GameManager.nbSpot
                    + System.lineSeparator()
                    + "Created Npc : " + (GameManager.nbMob));
        }
    }

    /**
     * Removes the tray icon, then exits the JVM with status 0.
     */
    public void closeServer() {
        SystemTray.getSystemTray().remove(trayIcon);
        System.exit(0);
    }

    /**
     * Does nothing unless showGUI is true. The value is a percentage; simpleInitApp passes
     * non-decreasing steps from 10 to 100.
     */
    public void updateProgressBar(int progress) {
        if (showGUI) {
            chaosLauncherFrame.updateProgressBar(progress);
        }
    }

    /**
     * Generate Administration console ( If running server without graphic
     * context <br>
     *
     * @param title the title of the system Tray
     * @param caption the caption for the system tray
     */
    public void addToSysTray(String title, String caption) {

        // The console frame is placed relative to the screen centre: on a 1920x1080 screen its
        // top-left corner lands at 885, 540.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int w = (int) screenSize.getWidth();
        int h = (int) screenSize.getHeight();

        PopupMenu menu = new PopupMenu();
        final JFrame consoleFrame = new JFrame("Chaos 3.2 - Server CommandLine");
        consoleFrame.setLocation(w / 2 - 75, h / 2);
        final JTextField txt = new JTextField();
        JButton button = new JButton("Execute");
        // Execute logs the command and passes it to the request manager's console with -1 as the
        // second argument. When parse returns false the field text is replaced with fail;
        // otherwise the typed command stays.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tl("commandLine :" + txt.getText(), Level.FINE);
                if (!Storage.getGameManager().getRequestManager().getConsole().parse(txt.getText(), -1)) {
                    txt.setText("fail");
                }
            }
        });
        consoleFrame.getContentPane().add(txt, BorderLayout.CENTER);
        consoleFrame.getContentPane().add(button, BorderLayout.EAST);
        consoleFrame.setSize(new Dimension(300, 75));
        MenuItem action1Item = new MenuItem("Console");
        // Each Console click flips the frame between shown and hidden.
        action1Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleConsole(consoleFrame);
            }
        });
        MenuItem action2Item = new MenuItem("Close Server");
        MenuItem action3Item = new MenuItem("Reload Server");

        action2Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeServer();
            }
        });
        action3Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int conf = Tools_2.promptDialog("Chaos Server, Reload Sequence",
                        "This action will log out all players and reset in-game progress."
                        + "Continue ?");
                if (conf == 0) {
                    Storage.getGameManager().restart();
                }
            }
        });
        // The Console item is added only with -admin, while Close Server is always in the menu.
        if (useConsole) {
            menu.add(action1Item);
            menu.addSeparator();
        }
        menu.add(action2Item);

        try {
            // The icon is read relative to the working directory. If reading fails or anything
            // else throws, the error is logged and no icon is added; on systems without tray
            // support, no icon is added either.
            BufferedImage image = ImageIO.read(new File("SysTrayIco.png"));
            if (SystemTray.isSupported()) {
                // get the SystemTray instance
                SystemTray tray = SystemTray.getSystemTray();

                trayIcon = new TrayIcon(image, title, menu);
                trayIcon.setImageAutoSize(true);
                tray.add(trayIcon);
            }
        } catch (Exception e) {
            Tools_2.exceptionToLogger(e);
        }
    }

    public void toggleConsole(JFrame frame) {
        frame.setVisible(!frame.isVisible());
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public BulletAppState getBulletAppState() {
        return bulletAppState;
    }

    public void setBulletAppState(BulletAppState bulletAppState) {
        this.bulletAppState = bulletAppState;
    }

    /**
     * @return the worldManager
     */
    public WorldManager getWorldManager() {
        return worldManager;
    }

    /**
     * @param worldManager the worldManager to set
     */
    public void setWorldManager(WorldManager worldManager) {
        this.worldManager = worldManager;
    }

    @Override
    public void tl(Object toLog) {
        // Messages logged without a level are written at FINEST.
        tl(toLog, Level.FINEST);
    }

    @Override
    public void tl(Object toLog, Level level) {
        LoggerManager.tl(toLog, level);
    }

}
