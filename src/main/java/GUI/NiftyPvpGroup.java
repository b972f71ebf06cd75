/*
 * Builds and drives the arena group window: a panel of ungrouped players beside six four-seat
 * groups, each with a seat counter, a lock icon and a clickable overlay. The constructor declares
 * the widgets once with Nifty builders. customBind must run before any update, because it caches
 * the players panel and the limit text. Group data arrives in buildPlayerHashMap as rows of player
 * ids and becomes a player-to-group map. updatePvpGroupSlot then creates or moves one slot line
 * per player, and the counters and locks are refreshed from that map, or from live child counts
 * when the window opens.
 */
package GUI;

import Entity.GameCharacter;

import Enum.TemplateEnum;

import Main.Storage;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.util.Collections;
import java.util.HashMap;

public class NiftyPvpGroup extends NiftyWindow {

    private TextRenderer timerText;
    /**
     * Text element showing how many players are listed, as a count over twelve; cached in
     * customBind.
     */
    private Element limits;
    /**
     * Container of the ungrouped players' slot lines, cached in customBind and searched first by
     * getSlot.
     */
    private Element playerPanel;
    /**
     * God icon for each playable template, keyed by the template's lower-case enum name.
     */
    private HashMap<String, NiftyImage> templateImageMap = new HashMap<>();
    /**
     * Latest player-to-group assignment, cleared and rebuilt on each buildPlayerHashMap call; -1
     * marks a player in no group, and 0 to 5 name a group box.
     */
    private HashMap<GameCharacter, Integer> groupMap = new HashMap<>();

    public NiftyPvpGroup() {
        super("PvpGroupTabFrame", "0", "0");
        childLayoutAbsolute();
        width("665");
        height("620");
        backgroundImage("/Interface/Gui/Pvp/GUI-groupTab_frame.png");
        visible(false);
        // Icons are created up front, and only for templates flagged playable.
        for (TemplateEnum te : TemplateEnum.values()) {
            if (te.isPlayable()) {
                templateImageMap.put(te.name().toLowerCase(), NiftyModule.nifty.createImage("Interface/Gui/Map/GUI-" + te.getGod().toLowerCase() + "_ico.png", true));
            }
        }
        panel(new NiftyButton("closeButton_" + id, "toggleWindow(" + id + ")", 3, "635", "11", "26", "26"));
        panel(new PanelBuilder() {
            {
                x("50");
                y("140");
                width("146");
                height("286");
                childLayoutVertical();
                // Ungrouped players' lines are added under this id, which customBind and
                // addUnGroupPlayerLine both look up by name.
                panel(new PanelBuilder(id + "_PlayersPanel") {
                    {
                        childLayoutVertical();
                    }
                });
            }
        });
        // Six group boxes in two columns of three: indices 0 to 2 sit at x 280 and 3 to 5 at x
        // 471, each row 136 pixels below the last, so index 4 sits at y 126 + 136 * 1 = 262.
        for (int i = 0; i < 6; ++i) {
            final int index = i;
            panel(new PanelBuilder() {
                {
                    childLayoutAbsolute();
                    if (index > 2) {
                        x("471");
                    } else {
                        x("280");
                    }
                    y("" + (126 + 136 * (index % 3)));
                    width("127");
                    height("136");
                    // Seat counter, rewritten as a count over four by openAction and
                    // buildPlayerHashMap.
                    text(addTextBuilder("Interface/Fonts/ChaosDialog_bold.fnt", id + "_GroupCount_" + index, "55", "10", "50", "0/4", NiftyModule.goldColor));
                    // Lock icon, which openAction and buildPlayerHashMap show only when the group
                    // holds four members.
                    image(new ImageBuilder(id + "_GroupLocked_" + index) {
                        {
                            x("100");
                            y("0");
                            width("45");
                            height("40");
                            imageMode("Resize");
                            filename("/Interface/Hud/Item/ICO-locked.png");
                            visible(true);
                        }
                    });
                    // Player group.
                    panel(new PanelBuilder() {
                        {
                            // The overlay layout stacks the transparent trigger panel over the
                            // member list, so a click anywhere on the box reaches the trigger.
                            childLayoutOverlay();
                            x("5");
                            y("35");
                            width("115");
                            height("80");
                            panel(new PanelBuilder(id + "_GroupPanel_" + index) {
                                {
                                    childLayoutVertical();
                                }
                            });
                            // Trigger.
                            panel(new PanelBuilder() {
                                {
                                    childLayoutVertical();
                                    backgroundColor("#0000");
                                    // The click action numbers groups from 1, so the box with
                                    // element index 0 sends changePlayerGroup(1).
                                    interactOnClick("changePlayerGroup(" + (index + 1) + ")");
                                    // Hovering fades a light translucent tint in over 500 ms, and
                                    // leaving fades it back out; each fade runs once and does not
                                    // cycle.
                                    onStartHoverEffect(
                                            new HoverEffectBuilder("colorPulsate") {
                                                {
                                                    effectParameter("period", "500");
                                                    effectParameter("startColor", "#0000");
                                                    effectParameter("endColor", "#fff3");
                                                    effectParameter("cycle", "false");
                                                }
                                            });
                                    onEndHoverEffect(
                                            new HoverEffectBuilder("colorPulsate") {
                                                {
                                                    effectParameter("period", "500");
                                                    effectParameter("startColor", "#fff3");
                                                    effectParameter("endColor", "#0000");
                                                    effectParameter("cycle", "false");
                                                }
                                            });
                                }
                            });
                        }
                    });
                }
            });
        }
        // Starts at 12/12; updatePvpGroupSlot rewrites it with the number of players in the map.
        TextBuilder TB = addTextBuilder("Interface/Fonts/ChaosQuest.fnt", id + "_limit", "70", "468", "100", "12/12", NiftyModule.goldColor);
        TB.textHAlignCenter();
        text(TB);
        panel(new NiftyButton("Leave", "leaveGroup()", 1, "500", "560", "90", "34"));
        panel(new NiftyButton("Quit Arena", "quitArena()", 1, "75", "560", "90", "34"));
    }

    @Override
    public void openAction() {
        super.openAction();
        // On open the counters come from each group panel's current children, so the window shows
        // whatever slot lines are already attached.
        for (int i = 0; i < 6; ++i) {
            setGroupLocked(i, getGroup(i).getChildren().size() == 4);
            ((TextRenderer) screen.findElementByName(id + "_GroupCount_" + i).getRenderer(TextRenderer.class)).setText("" + getGroup(i).getChildren().size() + "/4");
        }
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
        // The elements cached here are later used by getSlot and updatePvpGroupSlot without null
        // checks.
        this.nifty = nifty;
        this.screen = screen;
        playerPanel = screen.findElementByName(id + "_PlayersPanel");
        limits = screen.findElementByName(id + "_limit");
    }

    /**
     * Returns a text builder that is centred in its parent, with left-aligned, vertically centred
     * text; the anonymous builder's initializer captures the arguments.
     */
    public final TextBuilder addTextBuilder(String font, String elementId, String x, String y, String width, String text, Color color) {
        return new TextBuilder(elementId) {
            {
                x(x);
                y(y);
                width(width);
                font(font);
                color(color);
                text(text);
                alignCenter();
                valignCenter();
                textHAlignLeft();
                textVAlignCenter();
            }
        };
    }

    public void setGroupLocked(int i, boolean bool) {
        screen.findElementByName(id + "_GroupLocked_" + i).setVisible(bool);
    }

    public Element getGroup(int index) {
        return screen.findElementByName(id + "_GroupPanel_" + index);
    }

    /**
     * Finds a player's slot line by the player's id, first inside the ungrouped panel and then
     * anywhere on the screen, which also covers lines already moved into a group box; returns null
     * when no line exists yet.
     */
    public Element getSlot(int index) {
        Element slot = playerPanel.findElementById("GroupCharacterSlot_" + index);
        if (slot == null) {
            slot = screen.findElementByName("GroupCharacterSlot_" + index);
        }
        return slot;
    }

    /**
     * Adds a slot line for the player to the panel of ungrouped players.
     *
     * @param player
     */
    public void addUnGroupPlayerLine(GameCharacter player) {
        addSlotLine(id + "_PlayersPanel", player);
    }

    public void addGroupPlayerLine(int index, GameCharacter player) {
        addSlotLine(id + "_GroupPanel_" + index, player);
    }

    public void addSlotLine(String panelName, GameCharacter player) {
        // Builds a new GroupCharacterSlot for the player under the panel with the given name.
        new GroupCharacterSlot(player).build(nifty, screen, screen.findElementByName(panelName));
    }

    public void moveSlotLineToParent(Element parent, Element slot) {
        // Marks a move only when the target does not already hold an element with this id, so
        // repeated updates leave settled lines alone; Nifty carries out a marked move later, not
        // at once.
        if (parent.findElementById(slot.getId()) == null) {
            slot.markForMove(parent);
        }
    }

    public void removeSlotLine(Element remove) {
        remove.markForRemoval();
        remove.getParent().layoutElements();
    }

    /**
     * Expects at least six rows of at least four player ids each. A player whose id is at
     * group[2][1] maps to 2, and a player found in no row maps to -1 and goes to the ungrouped
     * panel.
     */
    public void buildPlayerHashMap(byte[][] group) {
        groupMap.clear();
        for (GameCharacter player : Storage.getGameManager().getPlayerList().values()) {
            boolean found = false;
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 4; j++) {
                    // Compares a byte entry against the player's id; the first match wins and both
                    // loops stop, so a duplicate of the id in a later seat is ignored.
                    if (group[i][j] == player.getId()) {
                        groupMap.put(player, i);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            if (!found) {
                groupMap.put(player, -1);
            }
        }
        updatePvpGroupSlot(groupMap);
        // Set the x/4 to know if the group is full.
        for (int i = 0; i < 6; ++i) {
            // The counts are taken from the group map, since moves are only marked and applied
            // later.
            int count = Collections.frequency(groupMap.values(), i);
            // The lock shows when exactly four players are mapped to this group.
            setGroupLocked(i, count == 4);
            // Set text x/4.
            ((TextRenderer) screen.findElementByName(id + "_GroupCount_" + i).getRenderer(TextRenderer.class)).setText("" + count + "/4");
        }
    }

    /**
     * For each player in the map, creates a slot line in the right panel when none exists yet, and
     * otherwise moves the existing line there; players mapped to -1 go to the ungrouped panel.
     */
    public void updatePvpGroupSlot(HashMap<GameCharacter, Integer> actives) {
        // Set number of local players.
        ((TextRenderer) limits.getRenderer(TextRenderer.class)).setText("" + actives.size() + "/12");
        Element line;
        for (GameCharacter gc : actives.keySet()) {
            // Lines are found by the player's id, so an existing line is reused instead of a
            // second one being built.
            line = getSlot(gc.getId());
            int validateGroup = actives.get(gc);
            if (line == null) {
                if (validateGroup == -1) {
                    addUnGroupPlayerLine(gc);
                } else {//Valid group add player int the group.
                    addGroupPlayerLine(validateGroup, gc);
                }
            } else {
                if (validateGroup == -1) {//Group = -1 add to not group panel
                    moveSlotLineToParent(playerPanel, line);
                } else {//Valid group add player int the group.
                    moveSlotLineToParent(getGroup(validateGroup), line);
                }
            }
        }
    }
}
