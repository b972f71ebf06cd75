/*
 * Base Nifty panel builder for clickable elements: a centred, fixed-size panel that receives mouse
 * events. It also forwards log calls to LoggerManager, at FINEST unless a level is given.
 */
package GUI;

import Logger.LoggerManager;

import de.lessvoid.nifty.builder.PanelBuilder;

import java.util.logging.Level;

public abstract class AbstractNiftyClickable extends PanelBuilder {

    public AbstractNiftyClickable(String id, String width, String height) {

        super(id);
        this.childLayoutCenter();
        this.width(width);
        this.height(height);
        this.alignCenter();
        this.valignCenter();
        this.visibleToMouse(true);
        // Hovering calls resetFocusAndEvents() on the screen's controller.
        this.interactOnMouseOver("resetFocusAndEvents()");
    }

    public void tl(Object o) {
        LoggerManager.tl(o, Level.FINEST);
    }

    public void tl(Object o, Level level) {
        LoggerManager.tl(o, level);
    }
}
