/*
 * Builds the shared layout of a game GUI window as a Nifty panel builder, and gives subclasses
 * helpers for once the window exists on a screen. The constructors only describe panels. The built
 * elements are reached later through the screen field, so screen must be set before isVisible or
 * the sound helpers are called. Subclasses pick up their elements in customBind, and the open and
 * close actions play sounds through the screen's controller. Messages go through LoggerManager,
 * and CONFIG-level ones are also shown to the player.
 */
package GUI;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Manager.NiftyManager;

import ScreenController.AbstractCustomScreenController;

import com.jme3.math.Vector3f;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.effects.Effect;
import de.lessvoid.nifty.effects.impl.Hint;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.util.ArrayList;
import java.util.logging.Level;

public abstract class NiftyWindow extends PanelBuilder implements LoggerUser {

    /**
     * Screen that holds the built window; it stays null until assigned, and isVisible treats null
     * as hidden.
     */
    protected Screen screen;
    protected Nifty nifty;
    protected PanelBuilder main; //defines the centerPane of the window
    protected PanelBuilder bot; //defines the bottomPane of the window
    protected Element title1;
    protected Element title2;
    protected Element dialog;
    protected String id;
    protected NiftyButton closeButton;
    /**
     * World location the window was opened from; closeAction resets it to null.
     */
    protected Vector3f interactedLoc;
    protected ArrayList<WindowTagEnum> windowCompatibility;
    protected WindowTagEnum tag;

    //base window
    public NiftyWindow(String id, final String windowTitle, final String title, String extra, String x, String y) {
        super(id);
        this.id = id;
        childLayoutAbsolute();
        width("360");
        height("499");
        x(x);
        y(y);
        visible(false);
        //close button
        panel(new NiftyButton("closeButton_" + id, "toggleWindow(" + id + ")", 3, "328px", "6px", "26px", "26px"));

        // With a null title the whole title block is skipped, windowTitle included.
        if (title != null) {
            //text
            panel(new PanelBuilder() {
                {
                    childLayoutVertical();
                    height("35px");
                    width("258px");
                    x("85px");
                    y("28px");
                    // Each text takes half of the 35px block, so windowTitle sits on the upper
                    // line in gold and title sits below it.
                    text(new TextBuilder("text_title1_" + id) {
                        {
                            text(windowTitle);
                            font("Interface/Fonts/ChaosDialog.fnt");
                            wrap(true);
                            color("#ffcc00");
                            height("50%");
                            width("100%");
                            textHAlignLeft();
                        }
                    });

                    text(new TextBuilder("text_title2_" + id) {
                        {
                            text(title);
                            font("Interface/Fonts/ChaosDialog.fnt");
                            wrap(true);
                            height("50%");
                            color("#ffff");
                            width("100%");
                            textHAlignLeft();
                        }
                    });
                }
            });
        }

        //a box inside centered to main panel to display the dialog element
        main = new PanelBuilder("mainPanel_" + id) {
            {
                childLayoutCenter();
                height("345px");
                width("300px");
                x("29px");
                y("90px");
            }
        };

        bot = new PanelBuilder() {
            {
                childLayoutHorizontal();
                valignCenter();
                alignCenter();
                height("45px");
                width("300px");
                x("31px");
                y("430px");
            }
        };
        // main and bot are kept in fields as well as added, so subclasses can still reach both
        // panels.
        panel(main);
        panel(bot);
    }

    //base window without close button
    public NiftyWindow(String id, String x, String y) {
        super(id);
        this.id = id;
        x(x);
        y(y);
        childLayoutAbsolute();
    }

    //base window with custom button
    public NiftyWindow(String id, String x, String y, String buttonX, String buttonY) {
        super(id);
        this.id = id;
        x(x);
        y(y);
        childLayoutAbsolute();
        //close button
        panel(new NiftyButton("closeButton_" + id, "toggleWindow(" + id + ")", 3, buttonX, buttonY, "26px", "26px"));
    }

    /**
     * Receives the live Nifty and screen so the subclass can look up and keep the elements it
     * built.
     */
    public abstract void customBind(Nifty nifty, Screen screen);

    /**
     * Writes the hintText parameter of the first onHover Hint effect on the element; the element
     * must have such an effect, otherwise get(0) throws.
     */
    public void updateToolTip(Element element, String text) {
        ((Effect) element.getEffectManager().getEffects(EffectEventId.onHover, Hint.class).get(0)).getParameters()
                .put("hintText", text);
    }

    public void updateNiftyBackedItemToolTip(NiftyBackedItem item, String text) {
        updateToolTip(item.getImageElement(), text);
    }

    public void closeAction() {
        runSoundFromController("window_default_close");
        interactedLoc = null;
    }

    public void openAction() {
        runSoundFromController("window_default_open");
    }

    /**
     * Requires screen to be set and its controller to be an AbstractCustomScreenController,
     * otherwise the cast or the call fails.
     */
    public void runSoundFromController(String soundName) {
        ((AbstractCustomScreenController) screen.getScreenController()).playSound(soundName);
    }

    /**
     * Looks the window up by id on each call, so after setId the new id must match an element on
     * the screen.
     */
    public boolean isVisible() {
        if (screen != null) {
            return screen.findElementByName(id).isVisible();
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Element getTitle1() {
        return title1;
    }

    public void setTitle1(Element title1) {
        this.title1 = title1;
    }

    public Element getTitle2() {
        return title2;
    }

    public void setTitle2(Element title2) {
        this.title2 = title2;
    }

    public void setDialog(Element dialog) {
        this.dialog = dialog;
    }

    public Element getDialog() {
        return dialog;
    }

    public ArrayList<WindowTagEnum> getWindowCompatibility() {
        return windowCompatibility;
    }

    public void setWindowCompatibility(ArrayList<WindowTagEnum> windowCompatibility) {
        this.windowCompatibility = windowCompatibility;
    }

    public WindowTagEnum getTag() {
        return tag;
    }

    public void setTag(WindowTagEnum tag) {
        this.tag = tag;
    }

    protected enum WindowTagEnum {

        QUEST, MERCHANT, VAULT, DIALOG, INVENTORY, LANNETIA, TRAINER
    }

    public Vector3f getInteractedLoc() {
        return interactedLoc;
    }

    public void setInteractedLoc(Vector3f interactedLoc) {
        this.interactedLoc = interactedLoc;
    }

    /**
     * The element must carry a TextRenderer.
     */
    public void setElementText(Element element, String text) {
        element.getRenderer(TextRenderer.class).setText(text);
    }

    @Override
    public void tl(Object o) {
        tl(o, Level.FINEST);
    }

    @Override
    public void tl(Object o, Level level) {
        tl(o, level, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    /**
     * Every message goes to LoggerManager, and CONFIG messages are also passed to
     * NiftyManager.nMod for display. If nMod is null, the fallback note is logged at FINEST, which
     * is not CONFIG, so the call does not go round again.
     */
    public void tl(Object o, Level level, Color color) {
        LoggerManager.tl(o, level);
        if (level.equals(Level.CONFIG)) {
            if (NiftyManager.nMod != null) {
                NiftyManager.nMod.displayMsg(o);
            } else {
                tl("nmod == null");
            }
        }
    }
}
