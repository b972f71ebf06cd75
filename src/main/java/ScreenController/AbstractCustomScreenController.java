/*
 * Base for Nifty screen controllers that are also jME app states and observers. bind stores the
 * Nifty and screen, binds the shared confirm popup, then calls the subclass's customBind, so the
 * element lookups here work only after binding. Markup actions such as window toggles, chat paging
 * and interaction modes act on static NiftyModule state shared by every controller, and a static
 * flag gates focus resets for all of them. A caller arms a confirmation with setDelayedAction and
 * then showPopup, and closePopup runs that action on the application thread only for choice 0.
 */
package ScreenController;

import GUI.NiftyModule;
import GUI.NiftyPopup;
import GUI.NiftyWindow;

import Logger.LoggerManager;

import Main.Storage;

import Manager.NetWorkManager;
import Manager.NiftyManager;

import Tools.Tools_2;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.scene.Node;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.screen.ScreenController;
import de.lessvoid.nifty.tools.Color;
import de.lessvoid.nifty.tools.SizeValue;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public abstract class AbstractCustomScreenController extends AbstractAppState implements ScreenController, Observer {

    protected Nifty nifty;
    protected Screen screen;
    protected SimpleApplication app;
    protected Node guiSceneNode = new Node("3dNode");
    protected Callable delayedAction;
    protected NiftyPopup popupPanel;
    /**
     * Static, so setEnableResetFocusAndElements on any controller turns focus and event resets on
     * or off for all of them.
     */
    protected static boolean enableResetFocusAndElements = true;
    protected final String defaultClickSoundName = "button_click";
    /**
     * Defaults to false, so playSound does nothing until a subclass sets it.
     */
    protected boolean soundElligible;

    public AbstractCustomScreenController(SimpleApplication app) {
        this.app = app;
        popupPanel = new NiftyPopup();
    }

    /**
     * The popup is bound before customBind so subclasses can already use it there.
     */
    @Override
    public void bind(Nifty nifty, Screen screen) {
        this.nifty = nifty;
        this.screen = screen;
        popupPanel.customBind(nifty, screen);
        customBind(nifty, screen);
    }

    public abstract void customBind(Nifty nifty, Screen screen);

    @Override
    public void update(Observable o, Object arg) {
    }

    public void gotoNextScreen(String nextScreen) {
        nifty.gotoScreen(nextScreen);
    }

    public void helloWorld(String name) {
        tl("hello from " + name);
    }

    public void showPopup(String message) {


        // Needs bind to have run; the message goes into the popup's text_popup child.
        Element elementMessagePopup = popupPanel.getElement().findElementById("text_popup");

        ((TextRenderer) elementMessagePopup.getRenderer(TextRenderer.class)).setText(message);

        // Lays out the text, then the whole popup, so the panel fits the new message before it is
        // shown.
        elementMessagePopup.layoutElements();
        popupPanel.getElement().layoutElements();
        popupPanel.getElement().show();
    }

    /**
     * actionIndex is a numeric string from the markup. Only "0" queues the pending action onto the
     * application thread, and any other number just dismisses. A non-numeric string throws
     * NumberFormatException after hiding but before delayedAction is cleared.
     */
    public void closePopup(String actionIndex) {
        popupPanel.getElement().hide();
        if (Integer.valueOf(actionIndex) == 0) {
            try {
                app.enqueue(delayedAction);
            } catch (Exception exc) {
                Tools_2.exceptionToLogger(exc);
            }
        }
        // Cleared on every close so a later popup cannot re-run an older action.
        delayedAction = null;
    }

    public void displayInfoLine(String toDisplay, Color textColor) {
        // Looks up through NiftyModule's Nifty on whichever screen is current, not necessarily
        // this controller's screen.
        Element screenLine = NiftyModule.nifty.getCurrentScreen().findElementByName("screenLine");

        if (screenLine != null) {

            ((TextRenderer) screenLine.getRenderer(TextRenderer.class)).setColor(textColor);
            ((TextRenderer) screenLine.getRenderer(TextRenderer.class)).setText(toDisplay);
            screenLine.startEffect(EffectEventId.onCustom);

        } else {
            // Messages that arrive before the current screen has a screenLine are only logged, not
            // kept.
            tl("displayInfoLine() : ignored msg " + toDisplay + ", screenLine not initialized yet", Level.WARNING);
        }
    }

    public void toggleChatFilter() {

        NiftyModule.chat.toggleChatFilter();

        if (!NiftyModule.chat.isEmpty()) {
            NiftyModule.chat.redraw();
        }
    }

    public void chatLineStart() {
        if (!NiftyModule.chat.isEmpty()) {
            NiftyModule.chat.setUserIndexToStart();
            NiftyModule.chat.redraw();
        }
    }

    /**
     * Next moves the user index down and Prev moves it up; both are skipped while the chat is
     * empty.
     */
    public void chatLineNext() {
        if (!NiftyModule.chat.isEmpty()) {
            NiftyModule.chat.decrementUserIndex();
            NiftyModule.chat.redraw();
        }
    }

    public void chatLinePrev() {
        if (!NiftyModule.chat.isEmpty()) {
            NiftyModule.chat.incrementUserIndex();
            NiftyModule.chat.redraw();
        }
    }

    public void chatLineEnd() {
        if (!NiftyModule.chat.isEmpty()) {
            NiftyModule.chat.setUserIndexToEnd();
            NiftyModule.chat.redraw();
        }
    }

    public Element getElement(String elementName) {
        return nifty.getCurrentScreen().findElementByName(elementName);
    }

    public PanelBuilder getPopupPanel() {
        return popupPanel;
    }

    public boolean isCompatible(Object o) {
        return true;
    }

    /**
     * A window registered in igWindowList runs its own close action; otherwise the default close
     * sound plays. The element is hidden only if the current screen has it.
     */
    public void closeWindow(String windowName) {
        NiftyWindow igWindow = NiftyModule.igWindowList.get(windowName);
        if (igWindow != null) {
            igWindow.closeAction();
        } else {
            playSound("window_default_close");
        }
        if (getElement(windowName) != null) {
            getElement(windowName).hide();
        }

    }

    /**
     * Unlike closeWindow, this needs the element to exist on the current screen, since show() is
     * called on the lookup result directly.
     */
    public void openWindow(String windowName) {
        getElement(windowName).show();
        NiftyWindow igWindow = NiftyModule.igWindowList.get(windowName);
        if (igWindow != null) {
            igWindow.openAction();
        } else {
            playSound("window_default_open");
        }

    }

    public void toggleWindow(String windowName) {
        toggleWindowWithCompatibility(windowName, "true");
    }

    /**
     * An unknown name only logs a warning. Otherwise the interaction mode is reset to normal
     * before visibility flips, and any failure is printed rather than rethrown.
     */
    public void toggleWindowWithCompatibility(String windowName, String enable) {
        try {

            Element element = getElement(windowName);
            if (element == null) {
                tl(
                        "toggleWindowWithCompatibility() : " + windowName + " not found in NiftyManager", Level.WARNING);
                return;
            }
            NiftyModule.interactMode = NiftyModule.NORMALMODE;
            updateInteractMode();

            if (element.isVisible()) {
                closeWindow(windowName);
            } else {

                openWindow(windowName);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    /**
     * Choosing the active mode again returns to normal: with mode 2 active, "2" gives NORMALMODE,
     * while "3" switches to 3.
     */
    public void interactMode(String newInteractMode) {

        if (NiftyModule.interactMode == Integer.valueOf(newInteractMode).intValue()) {
            NiftyModule.interactMode = NiftyModule.NORMALMODE;
        } else {
            NiftyModule.interactMode = Integer.valueOf(newInteractMode);
        }

        playSound(defaultClickSoundName);
        updateInteractMode();
    }

    public abstract void updateInteractMode();

    public void gotoScreen(String selectedScreen) {
        nifty.gotoScreen(selectedScreen);
    }

    public void resetEvents() {
        nifty.resetMouseInputEvents();
    }

    public void resetFocus() {
        screen.getFocusHandler().resetFocusElements();
    }

    public void resetFocusAndEvents() {
        // Both resets are skipped while the shared static flag is off.
        if (isEnableResetFocusAndElements()) {
            resetFocus();
            resetEvents();
        }
    }

    /**
     * Blocks the calling thread until answered and returns YES_OPTION (0), NO_OPTION (1) or
     * CLOSED_OPTION (-1).
     */
    public int promptDialog(String title, String msg) {
        return JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION);
    }

    public void playSound(String name) {
        if (this.soundElligible) {
            Storage.getSoundsManager().playSoundFromList(name);
        }
    }

    /**
     * Width is maxValue times value, truncated to whole pixels: 0.25 with 200 gives "50px", and
     * 0.999 with 10 gives "9px". The parent is laid out again so the new constraint applies.
     */
    public void setValueW(Element element, float value, float maxValue) {

        String width = ((int) (maxValue * value)) + "px";
        element.setConstraintWidth(new SizeValue(width));
        element.getParent().layoutElements();

    }

    @Override
    public void initialize(AppStateManager stateManager, Application application) {
        super.initialize(stateManager, application);
    }

    @Override
    public void update(float tpf) {
    }

    public Node getGuiSceneNode() {
        return guiSceneNode;
    }

    public void setDelayedAction(Callable delayedAction) {
        this.delayedAction = delayedAction;
    }

    public Callable getDelayedAction() {
        return delayedAction;
    }

    public Nifty getNifty() {
        return nifty;
    }

    public void setNifty(Nifty nifty) {
        this.nifty = nifty;
    }

    public Screen getScreen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    /**
     * Returns null when no NetWorkManager state is attached to the application.
     */
    public NetWorkManager getNetWorkManager() {
        return (NetWorkManager) app.getStateManager().getState(NetWorkManager.class);
    }

    public boolean isEnableResetFocusAndElements() {
        return enableResetFocusAndElements;
    }

    public void setEnableResetFocusAndElements(boolean enableResetFocusAndElements) {
        AbstractCustomScreenController.enableResetFocusAndElements = enableResetFocusAndElements;
    }

    public void tl(Object logInput) {
        tl(logInput, Level.FINEST);
    }

    public void tl(Object logInput, Level logLevel) {
        tl(logInput, logLevel, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    /**
     * CONFIG messages are also shown on screen through NiftyManager.nMod. The fallback logs at
     * FINEST, so it cannot loop back into this branch.
     */
    public void tl(Object logInput, Level logLevel, Color logColor) {
        LoggerManager.tl(logInput, logLevel, logColor);
        if (logLevel.equals(Level.CONFIG)) {
            if (NiftyManager.nMod != null) {
                NiftyManager.nMod.displayMsg(logInput);
            } else {
                tl("nmod == null");
            }
        }
    }
}
