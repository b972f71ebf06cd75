/*
 * Runnable base for Nifty actions that carries the window element an action is linked to and the
 * element that triggered it. Both are set through the setters before run is invoked.
 */
package GUI;

import de.lessvoid.nifty.elements.Element;

public class NiftyAction implements Runnable {

    //elment linked to action
    protected Element window;
    //element that triggered action
    protected Element triggered;

    public Element getTriggered() {
        return triggered;
    }

    public void setTriggered(Element triggered) {
        this.triggered = triggered;
    }

    public Element getWindow() {
        return window;
    }

    public void setWindow(Element window) {
        this.window = window;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
