/*
 * Shows one quest in a fixed-size window: its title, a live objective text, an optional item
 * reward with rank halo and hover hint, a gold or victory-point amount, and a Complete button. The
 * constructor declares the widgets once for the quest it is given, and customBind caches the built
 * elements. customBind has to run before updateQuest, which dereferences those cached elements
 * without checks. updateQuest then rewrites every part for another quest and keeps it as the
 * displayed one.
 */
package GUI;

import Entity.QuestObjective;

import Enum.QuestEnum;

import Interaction.Quest;

import Main.Storage;

import de.lessvoid.nifty.Nifty;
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

public class NiftyQuest extends NiftyWindow {

    /// Displayed quest.
    private Quest quest;
    /// Reward of the quest.
    private Element questReward;
    /// Coin image of the quest.
    private Element img_coin;
    /// Text number of gold
    private Element text_gold;
    /// Quest history.
    private Element questHistory;
    /// Quest reward panel.
    private Element questPanelReward;
    /// Quest complete button.
    private Element completeBut;
    /**
     * Reward image slot of the quest
     */
    private NiftyBackedItem slotReward1;
    /// State of the objective.
    private NiftyStateListener objective;
    /// Background
    private Element frame;

    public NiftyQuest(Quest quest) {
        this(quest, "0px", "0px");
    }

    public NiftyQuest(Quest quest, String x, String y) {
        super("questFrame", "0px", "0px");
        width("464");
        height("375");
        this.quest = quest;
        visible(false);
        backgroundImage("/Interface/Gui/GUI-quest_frame.png");
        childLayoutAbsolute();
        // Add close button.
        panel(new NiftyButton("closeButton_" + id, "toggleWindow(" + id + ")", 3, "436px", "42px", "26px", "26px"));
        // Add quest's title.
        panel(new PanelBuilder() {
            {
                childLayoutVertical();
                valignCenter(); // center vertical alignment
                alignCenter(); // center horizontal alignment
                y("100");
                x("0");
                height("50%");
                width("100%");
                // The title keeps the fixed id text_Title rather than one prefixed with this
                // window's id, and customBind finds it by that name.
                text(new TextBuilder("text_Title") {
                    {
                        text(quest.getName());
                        font("Interface/Fonts/ChaosScore.fnt");
                        wrap(true);
                        height("15%");
                        color("#ffff");
                        textVAlignTop();
                        textHAlignCenter();
                    }
                });
                // The objective text starts with no quest; updateQuest later attaches it to the
                // state of the quest's first objective.
                objective = new NiftyStateListener(id + "_" + "text_objective", "");
                objective.font("Interface/Fonts/ChaosTitle15.fnt");
                objective.color(NiftyModule.goldColor);
                objective.setQuest(null);
                text(objective);
                objective.width("100%");
                objective.alignCenter();
            }
        });
        // Add quest's reward.
        panel(new PanelBuilder("quest_pan_reward") {
            {
                childLayoutAbsolute();
                valignCenter(); // center vertical alignment
                alignCenter(); // center horizontal alignment
                x("0");
                width("100%");
                y("200");
                // Reward item slot, hidden at build time.
                slotReward1 = new NiftyBackedItem("quest_reward", "100%", "25%", null, "/Interface/Hud/HUD-empty_slot.png", null, "");
                panel(slotReward1);
                slotReward1.x("0");
                slotReward1.y("30px");
                slotReward1.visible(false);
                // QuestEnum.valueOf throws IllegalArgumentException when the quest's enum name
                // matches no constant; the flag picks the victory-point or coin icon below.
                final boolean vp = QuestEnum.valueOf(quest.getQuestEnumName()).isVictoryPoint();
                text(new TextBuilder(id + "_" + "gold") {
                    {
                        x("147");
                        y("66px");
                        textHAlignRight();
                        text("You will recieve");
                        font("Interface/Fonts/ChaosDialog.fnt");
                        color(Color.BLACK);
                    }
                });
                text(new TextBuilder(id + "_" + "text_gold") {
                    {
                        x("260");
                        y("66");
                        textHAlignRight();
                        // REWARD = QUEST GOLD.
                        text("9999");
                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                        color(Color.BLACK);
                    }
                });
                image(new ImageBuilder(id + "_" + "img_gold") {
                    {
                        x("300");
                        y("68");
                        // Test VP.
                        if (vp) {
                            filename("/Interface/Gui/QuestLog/GUI-questlog_vp.png");
                        } else {
                            filename("/Interface/Gui/QuestLog/GUI-questlog_coin.png");
                        }
                        visible(true);
                        // The icon takes no mouse input, so it gets no hover or clicks.
                        visibleToMouse(false);
                    }
                });
            }
        });

        // Add complete buttons.
        NiftyButton button = new NiftyButton("Complete", "103", "34", "completeQuest(" + id + ")", 1);
        // The button's action passes this window's id to completeQuest; updateQuest decides
        // whether the button is shown.
        button.x("181");
        button.y("316");
        panel(button);
    }

    @Override
    public void openAction() {
        // Each open hides the reward slot's lock and marks the slot usable again, the same reset
        // that updateQuest ends with.
        slotReward1.getLockedElement().hide();
        slotReward1.setNotUsable(false);
    }

    /**
     * Shows the given quest: its title, objective, reward and complete
     * button.
     *
     * @param quest quest to show
     * @param level
     */
    public void updateQuest(Quest quest, String level) {
        ((TextRenderer) getTitle1().getRenderer(TextRenderer.class)).setText(quest.getName());
        // The previous objective state is released before a new one is observed, so the listener
        // follows one quest at a time.
        objective.releaseState();
        objective.setText("");
        // Only the first entry of the quest's events map is observed. toArray()[0] throws
        // ArrayIndexOutOfBoundsException when the quest has no events, and which entry comes first
        // depends on the map's iteration order.
        String objectiveId = ((QuestObjective) quest.getEvents().values().toArray()[0]).getId();
        objective.observeState(quest.getObserver().getState(objectiveId));
        objective.setQuest(quest);
        // Called with nulls to redraw the objective text right away from the newly observed state.
        objective.update(null, null);

        // Show/hide image quest.
        if (quest.getLoot() != null) {
            // The icon, halo and hint all come from the loot. The halo file is picked by rank
            // ordinal, so ordinal 0 loads ICO-halo_0.png. The hint replaces the text of the first
            // onHover Hint effect, so questReward must carry one, and it is worded for the local
            // player's level.
            NiftyImage img = NiftyModule.getAbstractItemHudIco(quest.getLoot());
            ((ImageRenderer) questReward.getRenderer(ImageRenderer.class)).setImage(img);
            // Set the image of the slot.
            ((ImageRenderer) slotReward1.getHaloElement().getRenderer(ImageRenderer.class)).setImage(NiftyModule.nifty.createImage("/Interface/Hud/Item/ICO-halo_" + quest.getLoot().getRank().ordinal() + ".png", false));
            // Recover the hint effect.
            ((Effect) questReward.getEffectManager().getEffects(EffectEventId.onHover, Hint.class).get(0)).getParameters().put("hintText",
                    quest.getLoot().printMe(Storage.player.getLvl()));

            // Relaid out after the image changes, so the reward area takes the new content before
            // it is shown.
            questReward.layoutElements();
            questReward.show();
        } else {
            questReward.hide();
        }

        // Reward
        if (quest.getNumReward() > 0) {
            // The icon is chosen again for each quest, since the icon set at build time reflects
            // only the constructor's quest.
            final boolean vp = QuestEnum.valueOf(quest.getQuestEnumName()).isVictoryPoint();
            // Test VP.
            if (vp) {
                NiftyImage img = NiftyModule.nifty.createImage("/Interface/Gui/QuestLog/GUI-questlog_vp.png", false);
                ((ImageRenderer) img_coin.getRenderer(ImageRenderer.class)).setImage(img);
            } else {
                NiftyImage img = NiftyModule.nifty.createImage("/Interface/Gui/QuestLog/GUI-questlog_coin.png", false);
                ((ImageRenderer) img_coin.getRenderer(ImageRenderer.class)).setImage(img);
            }
            img_coin.layoutElements();
            text_gold.show();
            // The amount shown is the quest's reward count, so a quest whose getNumReward() is 150
            // shows 150; when the count is zero or less, the amount is hidden and the icon is left
            // unchanged.
            setElementText(text_gold, quest.getNumReward() + "");
        } else {
            text_gold.hide();
        }

        // Laid out once more after both reward parts may have changed.
        questPanelReward.layoutElements();
        // Show hide complete button.
        if (quest.isDone() && !quest.isCompleted()) {// Only a done quest that is not yet completed can be completed.
            completeBut.show();
        } else {
            completeBut.hide();
        }
        // Stored after every widget is updated, so getQuest returns the quest now shown.
        this.quest = quest;
        slotReward1.getLockedElement().hide();
        slotReward1.setNotUsable(false);
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
        this.nifty = nifty;
        this.screen = screen;
        // frame, text_Title, quest_pan_reward and Complete are looked up by fixed names that carry
        // no id prefix, so the lookup searches the whole screen by those names.
        frame = screen.findElementByName("questFrame");
        // Child widgets bind to the same screen so that their own elements are cached too.
        slotReward1.customBind(nifty, screen);
        text_gold = screen.findElementByName(id + "_" + "text_gold");
        img_coin = screen.findElementByName(id + "_" + "img_gold");
        objective.customBind(nifty, screen);
        setQuestReward(screen.findElementByName("image_quest_reward"));
        setQuestHistory(screen.findElementByName("text_history"));
        setTitle1(screen.findElementByName("text_Title"));
        setQuestPanelReward(screen.findElementByName("quest_pan_reward"));
        setCompleteBut(screen.findElementByName("Complete"));
    }

    public Quest getQuest() {
        return quest;
    }

    public Element getQuestReward() {
        return questReward;
    }

    public void setQuestReward(Element questReward) {
        this.questReward = questReward;
    }

    public Element getQuestPanelReward() {
        return questPanelReward;
    }

    public void setQuestPanelReward(Element questPanelReward) {
        this.questPanelReward = questPanelReward;
    }

    public Element getQuestHistory() {
        return questHistory;
    }

    public void setQuestHistory(Element questHistory) {
        this.questHistory = questHistory;
    }

    public Element getCompleteBut() {
        return completeBut;
    }

    public void setCompleteBut(Element completeBut) {
        this.completeBut = completeBut;
    }

    public NiftyBackedItem getSlotReward1() {
        return slotReward1;
    }

    public Element getFrame() {
        return frame;
    }

    public Screen getScreen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public NiftyStateListener getObjective() {
        return objective;
    }

    public void setObjective(NiftyStateListener objective) {
        this.objective = objective;
    }
}
