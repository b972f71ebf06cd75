/*
 * Handles the start screen's actions: hosting or joining a game, quitting, opening the game's web
 * page, and making sure a saved account exists. Both hosting and joining connect through the
 * network manager on port 5050. Hosting first launches the server executable and stores runExe's
 * result in the shared static NetWorkManager.serverIsRunning flag. That flag blocks a second host
 * and makes quit warn that the server keeps running.
 */
package ScreenController;

import GUI.NiftyModule;

import Main.Client;
import Main.Storage;

import Manager.NetWorkManager;

import Serialization.SavableAccount;

import Tools.DataManager;
import Tools.Tools_2;

import com.jme3.app.SimpleApplication;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.controls.TextField;
import de.lessvoid.nifty.screen.Screen;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StartScreenController extends AbstractCustomScreenController {

    public StartScreenController(SimpleApplication app) {
        super(app);
    }

	/**
	 * Only the string true, in any letter case, selects dedicated mode. A null argument throws
	 * inside the try and, like any other failure, is only logged.
	 */
	public void host(String dedicatedMode) {
		if (NetWorkManager.serverIsRunning) {
			tl("A server is already running !");
			return;
		}
		
		try {
			if (dedicatedMode.equalsIgnoreCase("true")) {
				tl("Running server in Dedicated Mode");
				// Dedicated mode launches the server with no arguments and then quits, which ends
				// the JVM.
				NetWorkManager.serverIsRunning = DataManager.runExe("server", "");
				quit();
			} else {
				tl("Running server in Normal Mode");
				// Normal mode passes -hl and then connects this client to localhost on the same
				// port that connect uses.
				NetWorkManager.serverIsRunning = DataManager.runExe("server", "-hl");
				getNetWorkManager().run("localhost", 5050);
			}
		} catch (Exception ex) {
			Logger.getLogger(StartScreenController.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void connect() throws Exception {
		// Reads the address from the IP text field, and any failure to connect propagates to the
		// caller.
		String ip = ((TextField) screen.findNiftyControl("IP", TextField.class)).getText();
		getNetWorkManager().run(ip, 5050);
	}

	public void quit() {
		tl("Quitting the game");
		if(NetWorkManager.serverIsRunning) {
			Tools_2.promptInfo("Leaving the Game", "Server will still be active after quitting the game");
		}
		((Client)Storage.app).quitGame();
		// Runs after quitGame, so quit never returns.
		System.exit(0);
	}
        
        public void webSite() {
		try {
			this.openWebpage(new URL("http://www.game-site.example"));
		} catch (Exception ex) {
                    Logger.getLogger(StartScreenController.class.getName()).log(Level.SEVERE, null, ex);
                }
	}

        private void openWebpage(URI uri) throws IOException {
            // Does nothing, without any message, when the platform has no desktop or cannot
            // browse.
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(uri);
            }
        }

        private void openWebpage(URL url) throws IOException, URISyntaxException {
            openWebpage(url.toURI());
        }
        
    public void cancel() {
        this.getNetWorkManager().closeNetWork(true);
        nifty.gotoScreen("StartScreen");
    }

	public void setFocus(String controlID) {
		screen.findElementByName(controlID).setFocus();
	}

	@Override
	public void customBind(Nifty nifty, Screen screen) {
		
	}

    public void onStartScreen() {
		// A null result is treated as no saved account: a fresh one is created and saved so that
		// the next load finds it.
		NiftyModule.savableAccount = DataManager.loadAcount();
		if(NiftyModule.savableAccount == null ) {
			NiftyModule.savableAccount = new SavableAccount();
			DataManager.saveAccount( NiftyModule.savableAccount );
		}

	}
	
	public void onEndScreen() {
	}

    @Override
    public void updateInteractMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
