/*
 * Launches the game client. main sets up logging and the window settings, then start() leads jME3
 * to call simpleInitApp. simpleInitApp registers this app in the static Storage holder, attaches
 * the screenshot, physics and game manager app states, then starts the GUI and the theme music. On
 * shutdown, destroy calls quitGame to stop the running game and close the network before the JVM
 * exits. On each frame, simpleUpdate moves the audio listener to the camera.
 */
package Main;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Manager.AbstractManager;
import Manager.CfgManager;
import Manager.ClientSideGameManager;
import Manager.GameManager;
import Manager.NetWorkManager;
import Manager.NiftyManager;
import Manager.OnActionManager;
import Manager.SoundsManager;
import Manager.WorldManager;

import Tools.Tools_2;

import com.jme3.app.SimpleApplication;
import com.jme3.app.state.ScreenshotAppState;
import com.jme3.bullet.BulletAppState;
import com.jme3.font.BitmapText;
import com.jme3.system.AppSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class Client extends SimpleApplication implements LoggerUser{

    /**
     * These hold the app states that simpleInitApp creates, so they stay null until it has run.
     */
    public NetWorkManager netWorkManager;
    public ClientSideGameManager gameManager;
    public NiftyManager niftyManager;
    public WorldManager worldManager;
    public ScreenshotAppState screenShotManager;
    public CfgManager cfgManager;
    public SoundsManager soundsManager;
    public BulletAppState bulletAppState;
    public static BitmapText debugText;
    public BitmapText guiLoc;
    

    
    //Main
    public static void main(String[] args) {
        try {
            // The root logger is raised to WARNING so that library output below warnings is
            // dropped before LoggerManager opens the client log file.
            Logger.getLogger("").setLevel( Level.WARNING );
            LoggerManager.initialiseLogger(Level.WARNING, "LogFile_Client", true);

            Client app;
            app = new Client();
            AppSettings settings = new AppSettings(true); // Pour avoir un appSettings limité à l'application :-D
            // The settings are shared through Storage before start so that managers built later
            // can reach them.
            Storage.settings = settings;
            // Icons are read from disk relative to GameManager.RELATIVE_PATH. A missing file makes
            // ImageIO.read throw, the catch below logs it, and the app is never started.
            settings.setIcons(new BufferedImage[]
                    {
                        ImageIO.read(new File(GameManager.RELATIVE_PATH+GameManager.GOOD_SLASH+"Ressources"+GameManager.GOOD_SLASH+"Icons"+GameManager.GOOD_SLASH+"SysTrayIco_128.png"))
                    ,   ImageIO.read(new File(GameManager.RELATIVE_PATH+GameManager.GOOD_SLASH+"Ressources"+GameManager.GOOD_SLASH+"Icons"+GameManager.GOOD_SLASH+"SysTrayIco_64.png"))
                    ,   ImageIO.read(new File(GameManager.RELATIVE_PATH+GameManager.GOOD_SLASH+"Ressources"+GameManager.GOOD_SLASH+"Icons"+GameManager.GOOD_SLASH+"SysTrayIco_32.png"))
                    ,   ImageIO.read(new File(GameManager.RELATIVE_PATH+GameManager.GOOD_SLASH+"Ressources"+GameManager.GOOD_SLASH+"Icons"+GameManager.GOOD_SLASH+"SysTrayIco_16.png"))
                    });
            settings.setTitle("CHAOS - v3.2");
            settings.setSettingsDialogImage("/Interface/Gui/CHAOS-logo-NextGen.jpg");
            app.setSettings(settings);
            // Turning pause-on-focus-loss off keeps the update loop and networking running while
            // the window is in the background.
            app.setPauseOnLostFocus(false);
            app.setDisplayStatView(false);
            app.setDisplayFps(false);
            app.setShowSettings(true);
            // start() creates the context and then calls simpleInitApp, so none of the manager
            // fields exist before this point.
            app.start();
            
        }  catch (Exception ex) {
        	ex.printStackTrace();
            LoggerManager.tle(ex);
        }
        
    }

    @Override
    public void simpleInitApp() {

        /* pour que les getGame...() n'genre pas, ne pas oublié de préciser si on
         * instancie un client ou un serveur !
         */
        Storage.app = this;
        // Storage.app, set just above, and this flag must both be in place before any manager is
        // built, because Storage's getters and the managers resolve each other through the app.
        AbstractManager.isClient = true;
        
        screenShotManager = new ScreenshotAppState();
        this.stateManager.attach(screenShotManager);
       
        bulletAppState = new BulletAppState();
        this.stateManager.attach(bulletAppState);
       
        bulletAppState.setDebugEnabled(false);

        // The game manager has to be built before the world manager, whose constructor reads
        // gameManager.isUseDynlight().
        gameManager = new ClientSideGameManager(this, settings);
        stateManager.attach(gameManager);

        worldManager = new WorldManager(this, gameManager.isUseDynlight());
        stateManager.attach(worldManager);

        netWorkManager = new NetWorkManager(this);
        stateManager.attach(netWorkManager);

        soundsManager = new SoundsManager(this);
        stateManager.attach(soundsManager);

        niftyManager = new NiftyManager(this, settings, guiFont);
        stateManager.attach(niftyManager);
        
        

        gameManager.setInputManager(inputManager);

        cfgManager = new CfgManager(this, GameManager.CFG_FULLPATH);
        stateManager.attach(cfgManager);

        // OnActionManager is kept in Storage rather than attached as an app state, so getState
        // lookups cannot find it.
        Storage.onActionManager = new OnActionManager(this);
        
        gameManager.setUpCamForGUI();
        
        // initialisation de nifty on peut donc lancer l'appli :
        NiftyManager.nMod.start();
        
        // The theme starts only after the GUI has been launched on the line above.
        soundsManager.playChaosTheme();
        
    }

    @Override
    public void destroy() {
        
        // quitGame runs while the app states are still attached. System.exit then ends the JVM
        // even if other threads are still alive.
        quitGame();
        
        super.destroy();
        System.exit(0);

    }
  
    public void quitGame(){
    	try{
	        // An enabled game manager is taken to mean that a game is running and needs stopping.
	        if(gameManager.isEnabled()){ // if currentInstance is here
                    gameManager.stop();
	        }
	
	        if(netWorkManager.started){
	            netWorkManager.closeNetWork(true);
	        }  
    	}catch (Exception e) {
            // Shutdown errors are only logged, so destroy still goes on to exit.
            Tools_2.exceptionToLogger(e);
        }
    }
    
    

    
    /**
     * Main game loop.
     *
     * @param tpf
     */
    @Override
    public void simpleUpdate(float tpf) {
    	// Copying the camera pose to the audio listener each frame keeps positional sound matched
    	// to the view.
    	listener.setLocation(cam.getLocation());
        listener.setRotation(cam.getRotation());
    }

    @Override
    public void tl(Object txt) {
        // Messages without a level are logged at FINEST.
        tl(txt, Level.FINEST);
    }

    @Override
    public void tl(Object txt, Level level) {
        LoggerManager.tl(txt, level);
    }

    

    

}
