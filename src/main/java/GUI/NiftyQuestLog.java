/*
 * Builds and drives the quest log window, which shows one quest at a time from a tier. The
 * constructor lays out the frame, the tier arrows, one clickable icon per tier-1 quest, three
 * objective lines and a reward area. customBind must run before any loading, because it resolves
 * the element fields and the halo list by the same ids the constructor built. openAction picks the
 * tier from the player and calls setWith, which loads quest 0 of that tier through
 * loadQuest(Quest). loadQuest(Quest) fills the text, reward and rune, and binds the objective
 * lines to the quest observer's states; a completed quest gets a short summary through
 * showCompletedQuest instead.
 */
package GUI;

import Entity.QuestObjective;

import Enum.QuestEnum;
import Enum.QuestEventEnum;

import Interaction.Quest;

import Main.Storage;

import Manager.GameManager;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.effects.Effect;
import de.lessvoid.nifty.effects.impl.Hint;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.util.ArrayList;

public class NiftyQuestLog extends NiftyWindow {
    /**
     * Current tier. The compute methods keep it between 1 and 3, and openAction raises it to at
     * least 1.
     */
    private int tier;
    private Element titleImg;
    private Element text_gold;
    private Element img_coin;
    private Element questTitle;
    private Element imgRune;
    private Element questReward;
    private Element questHistory;
    private NiftyBackedItem slotReward1;
    /**
     * Holds three listeners, created in the constructor, one per objective line in the quest's
     * event order.
     */
    private ArrayList<NiftyStateListener> objectives = new ArrayList<>();
    /**
     * Holds four halo elements, added by customBind and indexed by the quest's GUI index.
     */
    private final ArrayList<Element> haloList = new ArrayList<>();


    public NiftyQuestLog() {
        super("QuestLogFrame", "0px", "0px");
        // Set before the title image builder below, because that builder reads tier into its file
        // name.
        tier = 1;
        width("750px");
        height("620px");
        childLayoutAbsolute();
        backgroundImage("/Interface/Gui/QuestLog/GUI-questlog_frame.png");

        //Close button
        panel(new NiftyButton("closeButton_" + id, "toggleWindow(" + id + ")", 3, "638px", "9px", "26px", "26px"));

        panel(new NiftyButton("prevTier_" + id, "loadPrevTier()", 8, "40px", "52px", "36px", "36px"));
        panel(new NiftyButton("nextTier_" + id, "loadNextTier()", 9, "597px", "52px", "36px", "36px"));

        image(new ImageBuilder(id + "_" + "img_title") {{
            x("155px");
            y("32px");
            imageMode("Normal");
            childLayoutAbsolute();
            filename("/Interface/Gui/QuestLog/GUI-questlog_title" + tier + ".png");
        }});

        image(new ImageBuilder(id + "_" + "img_rune") {{
            x("317px");
            y("580px");
            filename("/Interface/Gui/QuestLog/GUI-questlog_rune_off.png");
            visible(true);
            visibleToMouse(false);
        }});

        text(new TextBuilder(id + "_" + "questTitle") {{
            text("Quest Title");
            x("128px");
            y("114px");
            width("416px");
            height("22px");
            font("Interface/Fonts/ChaosQuest.fnt");
            wrap(true);
            color(Color.WHITE);
            textVAlignCenter();
            textHAlignCenter();
        }});

        // Quest icons, one per quest of the first tier
        int i = 0;
        // The icons are built only for tier-1 quests, and their count here decides how many
        // loadQuest(j) click targets exist.
        for (QuestEnum qe : QuestEnum.getQuestTier(1)) {
            final int j = i++;
            final String finalImgName;
            // A main event of dead uses the "bash" image; any other event uses its enum name, and
            // the halo adds "on" to the same name.
            if (qe.getMainEvent().equals(QuestEventEnum.dead)) {
                finalImgName = "bash";
            } else {
                finalImgName = qe.getMainEvent().name();
            }
            //Quest icon
            image(new ImageBuilder(id + "_" + "img_" + j) {{
                childLayoutCenter();
                x("659px");
                // Icons stack 68 px apart from 193 px, so index 0 sits at 193px and index 2 at
                // 329px.
                y(68 * j + 193 + "px");
                filename("/Interface/Gui/QuestLog/GUI-questlog_" + finalImgName + ".png");
                interactOnMouseOver("resetFocusAndEvents()");
                //Halo
                image(new ImageBuilder(id + "_" + "img_Halo_" + j) {{
                    filename("/Interface/Gui/QuestLog/GUI-questlog_" + finalImgName + "on.png");
                    visible(false);
                    visibleToMouse(false);
                }});
                //Filter
                panel(new PanelBuilder(id + "_img_" + j + "_effect") {{
                    childLayoutOverlay();
                    valignCenter();
                    alignCenter();
                    width("100%");
                    height("100%");
                    // The transparent background lets the hover pulses show only as a faint white
                    // tint, from #0000 to #fff3 and back.
                    backgroundColor("#0000");
                    // The index is written into the call as text, so it reaches loadQuest(String)
                    // and is parsed back into an int there.
                    interactOnClick("loadQuest(" + j + ")");
                    onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {{
                        effectParameter("period", "200");
                        effectParameter("startColor", "#0000");
                        effectParameter("endColor", "#fff3");
                        effectParameter("cycle", "false");
                    }});
                    onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {{
                        effectParameter("period", "200");
                        effectParameter("startColor", "#fff3");
                        effectParameter("endColor", "#0000");
                        effectParameter("cycle", "false");
                    }});
                }});
            }});
        }

        // Quest History Description
        text(new TextBuilder(id + "_" + "text_history") {{
            text("");
            width("605");
            height("200");
            x("35");
            y("142");
            font("Interface/Fonts/ChaosDialog.fnt");
            wrap(true);
            color(Color.BLACK);
            textVAlignTop();
            textHAlignCenter();
        }});

        //Objectives
        panel(new PanelBuilder(id + "_" + "panObjective") {{
            childLayoutVertical();
            alignCenter();
            x("48");
            y("387");
            width("605");
            for (int i = 0; i < 3; i++) {
                objectives.add(new NiftyStateListener(id + "_" + "text_objective" + i, ""));
                objectives.get(i).font("Interface/Fonts/ChaosDialog_bold.fnt");
                objectives.get(i).color(NiftyModule.goldColor);
                // Each line starts with no quest until loadQuest binds one.
                objectives.get(i).setQuest(null);
                text(objectives.get(i));
            }
        }});

        //Reward Panel
        panel(new PanelBuilder(id + "_" + "quest_pan_reward") {{
            childLayoutAbsolute();
            valignCenter();
            alignCenter();
            x("35");
            y("485");
            width("605");
            height("100");

            //Item 1
            slotReward1 = new NiftyBackedItem(id + "_" + "quest_reward", "50", "50", null, "/Interface/Hud/HUD-empty_slot.png", null, "");
            slotReward1.x("275");
            slotReward1.y("10");
            panel(slotReward1);
            //Text and Image Gold
            text(new TextBuilder(id + "_" + "gold") {{
                x("197");
                y("70");
                textHAlignCenter();
                text("You will also receive");
                font("Interface/Fonts/ChaosDialog.fnt");
                color(Color.BLACK);
            }});
            text(new TextBuilder(id + "_" + "text_gold") {{
                x("342");
                y("70");
                width("50");
                textHAlignRight();
                text("9999");
                font("Interface/Fonts/ChaosDialog_bold.fnt");
                color(Color.BLACK);
            }});

            image(new ImageBuilder(id + "_" + "img_gold") {{
                x("394");
                y("70");
                filename("/Interface/Gui/QuestLog/GUI-questlog_coin.png");
                visible(true);
                visibleToMouse(false);
            }});
        }});
        // The window stays hidden until it is toggled open.
        visible(false);
    }

    @Override
    public void openAction() {
        runSoundFromController("window_questlog_open");
        // Tier comes from the player's Y position; it is raised to 1 if lower, but it has no upper
        // clamp here.
        tier = GameManager.getTierFromY(Storage.getPlayer());
        tier = Math.max(tier, 1);
        setWith(tier);
        slotReward1.getLockedElement().hide();
        slotReward1.setNotUsable(false);
        questHistory.getRenderer(TextRenderer.class).setLineWrapping(true);
        // The history text sits two levels down, so its grandparent is laid out again to reflow
        // the wrapped text.
        questHistory.getParent().getParent().layoutElements();
    }

    public void setWith(int tier) {
        titleImg.getRenderer(ImageRenderer.class).setImage(nifty.createImage("/Interface/Gui/QuestLog/GUI-questlog_title" + tier + ".png", false));
        // Always opens quest index 0 of the tier.
        loadQuest(Storage.getClientSideGameManager().getQuestManager().getQuestFromTier(tier, 0));
    }

    public void loadTier() {
        setWith(tier);
    }

    public void computeNextTier() {
        // Clamped, so tier 3 stays 3, and the next load shows tier 3 again.
        tier = Math.min((tier + 1), 3);
    }

    public void computePrevTier() {
        tier = Math.max((tier - 1), 1);
    }


    public void loadQuest(String index) {
        // The index comes from the icon click string; text that is not an integer makes parseInt
        // throw NumberFormatException.
        loadQuest(Storage.getClientSideGameManager().getQuestManager().getQuestFromTier(tier, Integer.parseInt(index)));
    }

    /**
     * Relies on loadQuest having already set the final-step flags, since getFinalStepListener
     * returns null when no line is flagged.
     */
    public void showCompletedQuest() {
        for (int i = 0; i < objectives.size(); i++) {
            objectives.get(i).releaseState();
            objectives.get(i).setText("");
        }

        //Display only a text that tell us the quest has been completed
        getFinalStepListener().releaseState();
        getFinalStepListener().setText("This Quest have been completed !");
        text_gold.hide();
        questReward.hide();
        screen.findElementByName(id + "_" + "gold").hide();
        screen.findElementByName(id + "_" + "img_gold").hide();

        slotReward1.getLockedElement().hide();
        slotReward1.setNotUsable(false);
        imgRune.getRenderer(ImageRenderer.class).setImage(NiftyModule.nifty.createImage("/Interface/Gui/QuestLog/GUI-questlog_rune_full.png", false));
    }

    /**
     * The quest must have no more than three events, one for each objective listener; a fourth
     * event would run past the list.
     */
    public void loadQuest(Quest quest) {
        //Reset Halo
        for (Element e : haloList) {
            // Every halo is hidden first, so only the halo of the quest being loaded stays lit at
            // the end.
            e.setVisible(false);
        }

        //Set Description in the forground
        setElementText(questHistory, quest.getHistory());
        questHistory.getRenderer(TextRenderer.class).setLineWrapping(true);
        questHistory.getParent().getParent().layoutElements();

        //Set Title
        setElementText(questTitle, quest.getName());
        questTitle.getRenderer(TextRenderer.class).setLineWrapping(true);
        questTitle.getParent().getParent().layoutElements();

        // The objective lines take this quest's final-step flags first, so a completed quest
        // finds its final-step line too.
        int k = 0;
        // Flags are set by iteration order of the event map, so line k matches the k-th event in
        // both loops below.
        for (QuestObjective objective : quest.getEvents().values()) {
            objectives.get(k++).setFinalStep(objective.isFinalStep());
        }

        // Completed quests return here.
        if (quest.isCompleted()) {
            showCompletedQuest();
            return;
        }


        //Clear objectives
        for (int i = 0; i < objectives.size(); i++) {
            objectives.get(i).releaseState();
            objectives.get(i).setText("");
        }

        //Add objectives to the listener
        int i = 0;
        for (QuestObjective objective : quest.getEvents().values()) {
            String id = objective.getId();
            // Each line observes the observer state found by the objective's id.
            objectives.get(i).observeState(quest.getObserver().getState(id));
            objectives.get(i).setQuest(quest);
            // Called with nulls to refresh the line's text at once, without waiting for a state
            // change.
            objectives.get(i).update(null, null);
            i++;
        }

        // The enum name of the quest must match a QuestEnum constant, or valueOf throws.
        boolean victoryPoint = QuestEnum.valueOf(quest.getQuestEnumName()).isVictoryPoint();

        //Set GOLD REWARD
        if (quest.getNumReward() > 0) {
            NiftyImage image;
            // Victory-point quests show the VP icon beside the amount, and other quests show the
            // coin; both use the same img_gold element.
            if (victoryPoint) {
                image = NiftyModule.nifty.createImage("/Interface/Gui/QuestLog/GUI-questlog_vp.png", false);
                img_coin.getRenderer(ImageRenderer.class).setImage(image);
            } else {
                image = NiftyModule.nifty.createImage("/Interface/Gui/QuestLog/GUI-questlog_coin.png", false);
                img_coin.getRenderer(ImageRenderer.class).setImage(image);
            }
            img_coin.layoutElements();
            text_gold.show();
            setElementText(text_gold, quest.getNumReward() + "");
            screen.findElementByName(id + "_" + "gold").show();
            screen.findElementByName(id + "_" + "img_gold").show();
        } else {
            text_gold.hide();
            screen.findElementByName(id + "_" + "gold").hide();
            screen.findElementByName(id + "_" + "img_gold").hide();
        }

        //Set Item Reward
        if (quest.getLoot() != null) {
            NiftyImage abstractItemHudIco = NiftyModule.getAbstractItemHudIco(quest.getLoot());
            questReward.getRenderer(ImageRenderer.class).setImage(abstractItemHudIco);
            // The halo file is picked by the ordinal of the loot's rank.
            slotReward1.getHaloElement().getRenderer(ImageRenderer.class).setImage(NiftyModule.nifty.createImage("/Interface/Hud/Item/ICO-halo_" + quest.getLoot().getRank().ordinal() + ".png", false));
            ((Effect) questReward.getEffectManager().getEffects(EffectEventId.onHover, Hint.class).get(0)).getParameters().put("hintText", quest.getLoot().printMe(Storage.player.getLvl()));
            questReward.layoutElements();
            questReward.show();
        } else {
            questReward.hide();
        }
        slotReward1.getLockedElement().hide();
        slotReward1.setNotUsable(false);

        //Show the active (top right) halo
        haloList.get(quest.getGuiIndex()).setVisible(true);

        NiftyStateListener finalStepListener = getFinalStepListener();
        assert finalStepListener != null;

        // Set rune

        if ((int) finalStepListener.getS().getValue() == quest.getLastQuestObjective().getEndValue()) {
            imgRune.getRenderer(ImageRenderer.class).setImage(NiftyModule.nifty.createImage("/Interface/Gui/QuestLog/GUI-questlog_rune_full.png", false));
        } else if ((int) finalStepListener.getS().getValue() > quest.getLastQuestObjective().getStartValue()) {
            imgRune.getRenderer(ImageRenderer.class).setImage(NiftyModule.nifty.createImage("/Interface/Gui/QuestLog/GUI-questlog_rune_on.png", false));
        } else {
            imgRune.getRenderer(ImageRenderer.class).setImage(NiftyModule.nifty.createImage("/Interface/Gui/QuestLog/GUI-questlog_rune_off.png", false));
        }
    }

    /**
     * Returns the first listener flagged as a final step, or null if none is.
     */
    public NiftyStateListener getFinalStepListener() {
        NiftyStateListener res = null;
        for (NiftyStateListener n : objectives) {
            if (n.isFinalStep()) {
                res = n;
                break;
            }

        }
        return res;
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
        this.nifty = nifty;
        this.screen = screen;
        this.titleImg = screen.findElementByName(id + "_" + "img_title");
        this.questTitle = screen.findElementByName(id + "_" + "questTitle");
        // The reward image carries the "image_" prefix that the reward slot uses for its own
        // element id.
        this.questReward = screen.findElementByName("image_" + id + "_" + "quest_reward");
        this.questHistory = screen.findElementByName(id + "_" + "text_history");
        this.text_gold = screen.findElementByName(id + "_" + "text_gold");
        this.img_coin = screen.findElementByName(id + "_" + "img_gold");
        this.imgRune = screen.findElementByName(id + "_" + "img_rune");
        slotReward1.customBind(nifty, screen);
        for (int i = 0; i < objectives.size(); i++) {
            objectives.get(i).customBind(nifty, screen);
        }
        // Cleared first so that binding again does not pile up duplicate halos and shift the
        // indexes.
        haloList.clear();
        haloList.add(screen.findElementByName(id + "_" + "img_Halo_" + (0)));
        haloList.add(screen.findElementByName(id + "_" + "img_Halo_" + (1)));
        haloList.add(screen.findElementByName(id + "_" + "img_Halo_" + (2)));
        haloList.add(screen.findElementByName(id + "_" + "img_Halo_" + (3)));
    }

    public Quest getQuest(int tier, int x) {
        return Storage.getClientSideGameManager().getQuestManager().getQuestFromTier(tier, x);
    }

    public boolean isActiveQuest(String name) {
        // Matches against the title's original text, ignoring case, so it reports whether that
        // quest is the one now shown.
        return questTitle.getRenderer(TextRenderer.class).getOriginalText().equalsIgnoreCase(name);
    }
}
