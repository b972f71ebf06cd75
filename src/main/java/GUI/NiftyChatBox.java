/*
 * Builds a chat panel for the Nifty GUI and keeps the most recent chat entries for display. The
 * constructor lays out a column of navigation buttons, fifty 16px text rows and an input field.
 * addMsg pushes each incoming entry to the front of entryStack, forwards error and HUD colored
 * ones to the HUD info line, and calls redraw. redraw paints up to eight entries starting at
 * userIndex into line0 to line7 of the current screen, newest at the bottom. The userIndex methods
 * only move the index, so a redraw is needed before the view changes; addMsg and redraw are both
 * synchronized on this instance.
 */
package GUI;

import Logger.LoggerEntry;
import Logger.LoggerManager;
import Logger.LoggerUser;

import Main.Storage;

import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.controls.textfield.builder.TextFieldBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.tools.Color;

import java.util.LinkedList;
import java.util.logging.Level;

/**
 * Nifty Class<br />
 * create chatBox control.
 */
public final class NiftyChatBox extends PanelBuilder implements LoggerUser {

    /**
     * maximum number of kept entries
     */
    private final int maxStack = 50;
    /**
     * all chat Logger entries
     */
    private LinkedList<LoggerEntry> entryStack = new LinkedList<LoggerEntry>();
    /**
     * current user Index
     */
    private int userIndex = 0;
    /**
     * filter actived or not.
     */
    private boolean filterOn = false;

    /**
     * Create a new chatBox with normal size.
     *
     * @param id
     * @param width
     * @param height
     * @param x
     * @param y
     */
    public NiftyChatBox(final String id, final String width, final String height, final String x, final String y) {
        // Passes "chatBox" as the element id, so the id argument only suffixes the button ids
        // below and does not name this panel.
        super("chatBox");

        childLayoutAbsolute();
        alignCenter();
        width(width);
        height(height);
        x(x);
        y(y);
        visibleToMouse(false);
        visible(true);

        // button
        panel(new PanelBuilder() {
            {
                x("0");
                y("0");
                childLayoutVertical();

                // The five 26px buttons stack vertically in this order, and each fires the
                // controller method named in its interaction string; the id suffix keeps their
                // element ids distinct per chat box.
                panel(new NiftyButton("chatFilter_" + id, "toggleChatFilter()", 7, "0", "0", "26", "26"));
                panel(new NiftyButton("chatLineStart_" + id, "chatLineStart()", 5, "0", "0", "26", "26"));
                panel(new NiftyButton("chatLinePrev_" + id, "chatLinePrev()", 8, "0", "0", "26", "26"));
                panel(new NiftyButton("chatLineNext_" + id, "chatLineNext()", 9, "0", "0", "26", "26"));
                panel(new NiftyButton("chatLineEnd_" + id, "chatLineEnd()", 6, "0", "0", "26", "26"));
            }
        });

        // text lines
        panel(new PanelBuilder() {
            {
                width("100%");
                height("100%");
                x("25");
                y("0");
                childLayoutAbsolute();
                backgroundImage("/Interface/Gui/GUI-chat.png");

                // Creates maxStack (50) text elements named line0 upward, but redraw only ever
                // clears and writes line0 to line7.
                for (int i = 0; i < maxStack; i++) {

                    final int j = i;
                    text(new TextBuilder("line" + j) {
                        {
                            text("");
                            x("6");
                            // Rows are spaced 16px apart to match their 16px height, so line7, the
                            // bottom row redraw uses, sits at y 112.
                            y(j * 16 + "");
                            textHAlignLeft();
                            textVAlignBottom();
                            font("Interface/Fonts/ChaosDialog.fnt");
                            color("#ffff");
                            height("16");
                            childLayoutCenter();
                            visibleToMouse(false);
                            interactOnMouseOver("resetFocusAndEvents()");
                        }
                    });
                }
            }
        });

        // text field, below the text lines
        panel(new PanelBuilder() {
            {
                childLayoutCenter();
                alignLeft();
                valignCenter();
                width("100%");
                x("32");
                // Placed at y 138, below the eighth text row, which ends at 112 plus 16, or 128.
                y("138");

                control(new TextFieldBuilder("ChatBox_TextField", "") {
                    {
                        alignLeft();
                        valignBottom();
                        // The input length cap reuses maxStack, so changing the stack size also
                        // changes the longest typed message (50 characters now).
                        maxLength(maxStack);
                        focusable(true);
                        color(Color.WHITE);
                    }
                });
            }
        });
    }

    /**
     * filter text entries
     */
    public void toggleChatFilter() {
        // Affects only messages added afterwards: addMsg discards filtered entries instead of
        // storing them, so turning the filter off does not bring them back.
        filterOn = !filterOn;
    }

    /**
     * set userIndex to start of text window
     */
    public void setUserIndexToStart() {
        // userIndex counts back from the newest entry, so the start is the oldest full page: with
        // 20 entries it becomes 12, showing entries 12 to 19; with fewer than 8 entries it clamps
        // to 0.
        userIndex = entryStack.size() - 8;
        if (userIndex < 0) {
            userIndex = 0;
        }
    }

    /**
     * decrement userIndex of one
     */
    public void decrementUserIndex() {
        // Moves one entry toward the newest message and never goes below 0.
        userIndex--;
        if (userIndex < 0) {
            userIndex = 0;
        }
    }

    /**
     * increment userIndex of one
     */
    public void incrementUserIndex() {
        // Moves one entry toward older messages, capped at size minus 8 so the last page stays
        // full; with 20 entries 12 is the maximum, and with fewer than 8 entries the second check
        // forces 0.
        userIndex++;
        if (userIndex > entryStack.size() - 8) {
            userIndex = entryStack.size() - 8;
        }
        if (userIndex < 0) {
            userIndex = 0;
        }
    }

    /**
     * set userIndex to End of text window
     */
    public void setUserIndexToEnd() {
        // 0 shows the eight newest entries.
        userIndex = 0;
    }

    /**
     * add a message to chat
     *
     * @param entry
     */
    public synchronized void addMsg(final LoggerEntry entry) {

        // error and HUD messages are also shown in the HUD info line
        if (entry.getColor().equals(LoggerManager.LOG_COLOR.ERROR_COLOR.getColor()) || entry.getColor().equals(LoggerManager.LOG_COLOR.HUD_COLOR.getColor())
                || entry.getColor().equals(LoggerManager.LOG_COLOR.HUD_DIALOGUE_COLOR.getColor())) {

            // This runs before the filter check, so error messages still reach the HUD even when
            // the filter keeps them out of the chat.
            Storage.getNiftyManager().hudScreenController.displayInfoLine(entry.getObject().toString(), entry.getColor());
        }

        // With the filter on, default and error colored entries are dropped here without being
        // stored.
        if (filterOn && (entry.getColor().equals(LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor()) || entry.getColor().equals(LoggerManager.LOG_COLOR.ERROR_COLOR.getColor()))) {
            return;
        }

        // Removing the oldest entry, at the end of the list, before adding keeps entryStack at no
        // more than maxStack entries.
        if (isFull()) {
            entryStack.removeLast();
        }

        // The newest entry goes to index 0, which redraw places on the bottom row when userIndex
        // is 0.
        entryStack.addFirst(entry);

        redraw();
    }

    /**
     * true if entryStack is empty
     *
     * @return
     */
    public boolean isEmpty() {
        return entryStack.isEmpty();
    }

    /**
     * true if entryStack reached maxStack parameter
     *
     * @return
     */
    public boolean isFull() {
        return entryStack.size() >= maxStack;
    }

    /**
     * redraw chatUi with Messages of Stack and User index
     */
    public synchronized void redraw() {
        try {
            int row = 0;
            String name = "";

            // Clears all eight visible rows first so that rows left unfilled below show nothing
            // instead of stale text.
            for (int i = 0; i < 8; i++) {
                name = "line" + i;
                ((TextRenderer) NiftyModule.nifty.getCurrentScreen().findElementByName(name).getRenderer(TextRenderer.class)).setText("");
            }
            // get first loggerEntry
            for (int i = userIndex; i < entryStack.size() && row <= 7; row++, i++) {
                final LoggerEntry entry = entryStack.get(i);

                final Element element = NiftyModule.nifty.getCurrentScreen().findElementByName("line" + (7 - row));
                ((TextRenderer) element.getRenderer(TextRenderer.class)).setText(entry.getObject().toString());
                ((TextRenderer) element.getRenderer(TextRenderer.class)).setColor(entry.getColor());
            }

        } catch (final Exception e) {
            // Any failure, such as a row element missing from the current screen, is logged
            // instead of propagating; only the exception's cause goes into the message.
            tl("redraw() : error ! " + e.getCause());
        }
    }

    @Override
    public void tl(final Object o) {
        // Chat box log messages default to FINEST.
        tl(o, Level.FINEST);
    }

    @Override
    public void tl(final Object o, final Level level) {
        LoggerManager.tl(o, level);
    }
}
