/*
 * Static holder that gives code outside the app states access to the running client. Client fills
 * app and settings, and each getter looks up an attached app state by class through app's state
 * manager. A getter returns null until its state is attached, and every getter throws if app is
 * still unset. player is a plain static field set through setPlayer.
 */
package Main;

import Entity.Player;

import Manager.CfgManager;
import Manager.ClientSideGameManager;
import Manager.GameManager;
import Manager.NetWorkManager;
import Manager.NiftyManager;
import Manager.OnActionManager;
import Manager.RequestManager;
import Manager.SoundsManager;
import Manager.WorldManager;

import com.jme3.app.SimpleApplication;
import com.jme3.bullet.BulletAppState;
import com.jme3.system.AppSettings;

public class Storage {

	
	public static SimpleApplication app;
	public static AppSettings settings;
	public static OnActionManager onActionManager;
	public static Player player;
	
	public static NiftyManager getNiftyManager(){
		return app.getStateManager().getState(NiftyManager.class);
	}
	
	public static GameManager getGameManager(){
		return app.getStateManager().getState(GameManager.class);
	}
	
	public static BulletAppState getBulletAppState(){
            return app.getStateManager().getState(BulletAppState.class);
	}
	
	public static WorldManager getWorldManager(){
		return app.getStateManager().getState(WorldManager.class);
	}
	
	public static NetWorkManager getNetWorkManager(){
		return app.getStateManager().getState(NetWorkManager.class);
	}
	
	public static ClientSideGameManager getClientSideGameManager(){
		// The cast assumes the attached GameManager is the client-side subclass; any other
		// subclass makes it throw ClassCastException.
		return (ClientSideGameManager) app.getStateManager().getState(GameManager.class);
	}
	
	public static RequestManager getRequestManager(){
		return app.getStateManager().getState(RequestManager.class);
	}
        
        public static SoundsManager getSoundsManager(){
		return app.getStateManager().getState(SoundsManager.class);
	}
        public static CfgManager getCfgManager(){
		return app.getStateManager().getState(CfgManager.class);
	}
        
        public static Player getPlayer() {
            return player;
        }

        public static void setPlayer(Player aplayer) {
            player = aplayer;
        }

    
}
