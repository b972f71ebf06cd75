/*
 * While loading is true, each frame update increments frameId, enqueues callableLoad on the
 * application and sleeps pauseTime milliseconds (300 by default). callableLoad is queued again
 * every frame until setLoading(false). Messages logged through tl at CONFIG level replace the
 * loadMessage text instead of reaching the logger.
 */
package ScreenController;

import com.jme3.app.SimpleApplication;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.controls.Controller;
import de.lessvoid.nifty.controls.Parameters;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.input.NiftyInputEvent;
import de.lessvoid.nifty.screen.Screen;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractLoadScreenController extends AbstractCustomScreenController implements Controller {

    public boolean loading = false;
    public float frameId = 0;
    public Callable<Void> callableLoad;
    public final long pauseTime;

    public AbstractLoadScreenController(SimpleApplication app) {
        this(app, 300);
    }

    public AbstractLoadScreenController(SimpleApplication app, long pauseTime) {
        super(app);
        this.pauseTime = pauseTime;
    }

    @Override
    public void bind(Nifty nifty, Screen screen, Element elmnt, Parameters prmtrs) {
    }

    @Override
    public void init(Parameters prmtrs) {
    }

    @Override
    public void update(float tpf) {
        if (loading) {

            frameId++;

            if (callableLoad != null) {
                app.enqueue(callableLoad);
            } else {
                // At CONFIG, this text ends up in loadMessage through the tl override below.
                tl("nothing to load !", Level.CONFIG);
            }
            try {

                if (pauseTime > 0) {
                    // Sleeps on whichever thread calls update, once per loading frame; zero or a
                    // negative value skips the sleep.
                    Thread.sleep(pauseTime);
                }

            } catch (InterruptedException e) {
                Logger.getLogger(LoadScreenController.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    @Override
    public void onFocus(boolean getFocus) {
    }

    @Override
    public boolean inputEvent(NiftyInputEvent nie) {
        return false;
    }

    /**
     * Needs a bound screen that has an element named loadMessage.
     */
    public void setMessage(String message) {
        ((TextRenderer) screen.findElementByName("loadMessage").getRenderer(TextRenderer.class)).setText(message);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    @Override
    public void tl(Object logInput, Level logLevel) {
        if (logLevel.equals(Level.CONFIG)) {
            setMessage(logInput.toString());
        } else {
            super.tl(logInput, logLevel);
        }
    }
}
