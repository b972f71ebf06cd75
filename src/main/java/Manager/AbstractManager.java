/*
 * Base class for the game's app states. It keeps the SimpleApplication, finds sibling managers by
 * class through the app's state manager, and sends log text to LoggerManager. Each getter returns
 * null until its state is attached.
 */
package Manager;

import Logger.LoggerManager;
import Logger.LoggerUser;

import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AbstractAppState;
import com.jme3.bullet.BulletAppState;

import de.lessvoid.nifty.tools.Color;

import java.util.logging.Level;

public abstract class AbstractManager extends AbstractAppState implements LoggerUser{

    public SimpleApplication app;
    /**
     * Being static, this flag is shared by every manager in the JVM. Client sets it to true in
     * simpleInitApp before creating any manager.
     */
    public static boolean isClient = false;
    
    public AbstractManager(SimpleApplication app){
        this.app = app;
    }

    public SimpleApplication getApp() {
        return app;
    }

    public void setApp(SimpleApplication app) {
        this.app = app;
    }
   
    
    public NiftyManager getNiftyManager(){
        return app.getStateManager().getState(NiftyManager.class);
    }
    
    public GameManager getGameManager(){
        return app.getStateManager().getState(GameManager.class);
    }
    
    public ClientSideGameManager getClientSideGameManager(){
        // The cast throws ClassCastException if the attached GameManager is not the client-side
        // subclass.
        return (ClientSideGameManager) app.getStateManager().getState(GameManager.class);
    }
    
    public BulletAppState getBulletAppState(){
            return app.getStateManager().getState(BulletAppState.class);
    }
	
    public WorldManager getWorldManager(){
            return app.getStateManager().getState(WorldManager.class);
    }
    
    public NetWorkManager getNetWorkManager(){
            return app.getStateManager().getState(NetWorkManager.class);
    }
    
    public RequestManager getRequestManager(){
            return app.getStateManager().getState(RequestManager.class);
    }
    
    public SoundsManager getSoundsManager(){
            return app.getStateManager().getState(SoundsManager.class);
    }
    public CfgManager getCfgManager(){
            return app.getStateManager().getState(CfgManager.class);
    }

    /**
     * This prints straight to standard output and skips LoggerManager.
     */
    public void tlSys(Object txt){
        System.out.println(txt);
    }
    
    public void tl(Object txt){
        tl(txt, Level.FINEST);
    }
    
    public void tl(Object txt, Level level){
        tl(txt, level, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }
    
    public void tl(Object txt, Level level, Color col){
    	LoggerManager.tl(txt, level, col);
        
        // CONFIG messages are also shown on screen. If nMod does not exist yet, a FINEST line is
        // logged instead, and since that is not CONFIG it cannot loop.
        if(level.equals(Level.CONFIG)){
            if(NiftyManager.nMod != null){
                NiftyManager.nMod.displayMsg(txt);
            }else{
                tl("nmod == null");
            }
        }
    }
}
