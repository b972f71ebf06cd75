/*
 * Starts a jME application that builds one MngManager from GameManager.masterMng_T1 and the app
 * settings, initializes it once, then updates it on every frame.
 */
package PathFinding;

import Manager.GameManager;

import com.jme3.app.SimpleApplication;

public class Main_2 extends SimpleApplication {

    private MngManager wpm;

    public static void main(String[] args) {
        Main_2 app = new Main_2();
        app.start();
    }

    @Override
    public void simpleInitApp() {
        wpm = new MngManager(this, GameManager.masterMng_T1, settings);
        wpm.initialize();
    }

    @Override
    public void simpleUpdate(float tpf) {
        wpm.update();
    }

    /**
     * Calls System.exit after the engine shuts down so that the JVM ends even if other threads are
     * still running.
     */
    @Override
    public void destroy() {
        super.destroy();
        System.exit(0);
    }
}
