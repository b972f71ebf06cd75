/*
 * Builds the player's inventory window and keeps it in step with game state. The constructor uses
 * Nifty builders to lay out 34 item slots, one stat row per attribute state, and text fields for
 * level, VP, gold, keys, QA and QDef. Slots 0–9 are equipment and 10–33 are the bag. customBind
 * must then run on the built screen, because it caches the renderers and fills the stat map that
 * every later update reads. As an Observer, update routes gold, VP, key, potion and slot or stat
 * events to the matching field, slot or stat refresh. openAction and loadCharacter recompute the
 * stat panel and the QA/QDef values from Storage.getPlayer().
 */
package GUI;

import CustomListener.ObservableObject;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.RaceEnum;
import Enum.TemplateEnum;

import Item.Potion;

import Main.Storage;

import Manager.ChestManager;
import Manager.GameManager;

import Serialization.SavablePlayer;

import Tools.Tools_2;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public class NiftyInventory extends NiftyWindowSlot implements Observer{
    /**
     * Maps "value_stat_" plus a stat's display text to that stat's value element. It stays empty
     * until customBind fills it, so getStatRenderer finds nothing before then.
     */
    HashMap<String, Element> statList = new HashMap<>();
    Element imageTemplate;
    Element imageHalo;
    /**
     * These renderers are cached by customBind and are null until it runs.
     */
    TextRenderer playerGold,playerVp,playerLvl,playerAncientKey,playerRareKey,playerQA,playerQDef;
    /**
     * Shows at most one decimal and drops a trailing zero: 12.34 gives "12.3" and 7.0 gives "7".
     */
    DecimalFormat df = new DecimalFormat("#0.#");

    /**
     * Opaque cyan in Nifty's #rgba shorthand, used for buffed values; loadCharacter uses the same
     * value to mark the template's main stat label.
     */
    Color chaosBlue=new Color("#0fff");
    /**
     * Opaque green in #rgba shorthand, used for values raised by item bonuses.
     */
    Color green=new Color("#0f5f");

    public NiftyInventory() {
        super("inventoryFrame", "0", "0", "655", "8");
        this.visible(false);
        this.width("690");
        this.height("640");
        this.backgroundImage("/Interface/Gui/Inventory/GUI-inventory_frame.png");
        NiftyButton button=new NiftyButton("button_inventory_destroy", "42", "42", "interactMode(2)", 2);
        button.x("587");
        button.y("27");
        panel(button);
         button=new NiftyButton("button_inventory_reOrder", "42", "42", "reOrderInv()", 13);
        button.x("535");
        button.y("27");
        panel(button);
        panel(new PanelBuilder() {
            {
                childLayoutHorizontal();
                height("32");
                width("400");
                x("100");
                y("32");
                // customBind looks the titles up by the literal names text_title1_inventoryFrame
                // and text_title2_inventoryFrame, so this id suffix and those literals must agree.
                text(new TextBuilder("text_title1_" + NiftyInventory.this.id) {{
                    text("Esaar");
                    font("Interface/Fonts/ChaosScore.fnt");
                    wrap(false);
                    color("#ffcc00");
                    height("100%");
                    width("50%");
                    textHAlignCenter();
                }});
                text(new TextBuilder("text_title2_" + NiftyInventory.this.id) {{
                    text("Guardian");
                    font("Interface/Fonts/ChaosScore.fnt");
                    wrap(false);
                    height("100%");
                    color("#ffff");
                    width("50%");
                    textHAlignCenter();
                }});
            }

        });
        //text lvl player
        text(new TextBuilder("inventory_player_lvl") {{
            x("12");
            y("27");
            width("60");
            height("15");
            wrap(true);
            // The "99" here is a placeholder that loadCharacter replaces with the real level.
            text("99");
            font("Interface/Fonts/ChaosScore.fnt");
            color(Color.BLACK);
            alignCenter();
            textHAlignCenter();
            textVAlignCenter();
        }});
        image(new ImageBuilder("image_inventory_template") {{
            x("88");
            y("60");
            imageMode("Normal");
            filename("/Interface/Gui/Inventory/GUI-inventory_guardian.png");
        }});

        // The QA and QDEF fields start with an empty hint; updateQAQDEF later fills both their
        // values and their hint text, finding them by these id-based names.
        text(new TextBuilder(id+"_txt_QA") {{
            x("420");
            y("498");
            alignCenter();
            textHAlignCenter();
            textVAlignCenter();
            childLayoutAbsolute();
            font("Interface/Fonts/ChaosScore.fnt");
            text("100");
            color(Color.BLACK);
            onHoverEffect(new HoverEffectBuilder("hint") {{
                effectParameter("hintText", "");
                effectParameter("hintDelay", "0");
                effectParameter("offsetX", "right");
            }});

        }});
        text(new TextBuilder(id+"_txt_QDEF") {{
            x("550");
            y("498");
            alignCenter();
            textHAlignCenter();
            textVAlignCenter();
            childLayoutAbsolute();
            font("Interface/Fonts/ChaosScore.fnt");
            text("100");
            color(Color.BLACK);
            onHoverEffect(new HoverEffectBuilder("hint") {{
                effectParameter("hintText", "");
                effectParameter("hintDelay", "0");
                effectParameter("offsetX", "right");
            }});
        }});




        panel(new PanelBuilder() {
            {
                childLayoutAbsolute();
                x("356");
                y("109");
                //bag slots, 6 per row
                for (int i = 10; i <= 33; i++) {
                    NiftyBackedItem nBEquipment = new NiftyBackedItem("inventory_slot#" + i, null);
                    // Bag slots sit 50 px apart: slot 17 is column (17-10)%6=1 and row
                    // (17-10)/6=1, so it lands at (50,50) inside this panel.
                    panel(registerBackedItem(nBEquipment, i, ((i - 10) % 6) * 50, ((i - 10) / 6) * 50));
                }
            }
        });
        //frame halo
        image(new ImageBuilder("image_inventory_halo") {{
            x("337");
            y("87");
            width("338");
            height("248");
            imageMode("Normal");
            filename("/Interface/Gui/Inventory/GUI-inventory_frame_halo_empty.png");
            // The custom changeImage effect holds the yellow and the empty halo pictures as its
            // active and inactive images, with no set length.
            onCustomEffect(new EffectBuilder("changeImage") {{
                effectParameter("active", "/Interface/Gui/Inventory/GUI-inventory_frame_halo_yellow.png");
                effectParameter("inactive", "/Interface/Gui/Inventory/GUI-inventory_frame_halo_empty.png");
                neverStopRendering(false);
                effectParameter("length", "infinite");
            }});
        }});
        //equipment slots
        panel(new PanelBuilder() {
            {
                childLayoutAbsolute();
                x("32");
                y("90");
                panel(new PanelBuilder() {
                    {
                        x("10");
                        y("15");
                        width("50");
                        childLayoutAbsolute();

                        // Equipment slots 0–4 stack 55 px apart (a 50 px slot plus a 5 px gap), so
                        // slot 3 sits at y 165; the right column repeats this layout for slots
                        // 5–9.
                        for (int i = 0; i < 5; i++) {
                            NiftyBackedItem nBEquipment = new NiftyBackedItem("inventory_slot#" + i, null);
                            panel(registerBackedItem(nBEquipment, i, 0, (i * 50) + (i * 5)));
                        }
                    }
                });
                panel(new PanelBuilder() {
                    {
                        x("242");
                        y("15");
                        width("50px");
                        childLayoutAbsolute();

                        for (int i = 5; i < 10; i++) {
                            NiftyBackedItem nBEquipment = new NiftyBackedItem("inventory_slot#" + i, null);
                            panel(registerBackedItem(nBEquipment, i, 0, ((i - 5) * 50) + ((i - 5) * 5)));
                        }
                    }
                });

            }
        });
        //end equip
        //stat panel
        panel(new PanelBuilder() {
            {
                x("38");
                y("432");
                childLayoutAbsolute();
                // Rows are built only for attribute states, but each row is placed by its index j
                // in the whole statList. Indices 0–9 go in the left column at y=j*17, and higher
                // ones go at x=168, y=(j-10)*17. For example, j=12 lands at y=34, and a
                // non-attribute entry leaves its row empty.
                for (int i = 0; i < ObjectStateEnum.statList.length; i++) {
                    final int j = i;
                    final String s = ObjectStateEnum.statList[i].getDisplayText();
                    if (ObjectStateEnum.statList[i].isAttributeState()){
                        panel(new PanelBuilder() {
                            {
                                childLayoutHorizontal();
                                if (j > 9) {
                                    //right column
                                    x("168");
                                    y((j - 10) * 17 + "");
                                } else {
                                    //left column
                                    x("0");
                                    y(j * 17 + "");
                                }
                                height("17");
                                width("145");

                                // Label and value ids embed the display text; loadCharacter
                                // recolours a label through "text_stat_" and customBind collects
                                // values through "value_stat_", so display texts must be unique.
                                text(new TextBuilder("text_stat_" + s) {{
                                    font("Interface/Fonts/ChaosDialog.fnt");
                                    text(s);
                                    textHAlignLeft();
                                    textVAlignCenter();
                                    x("0");
                                    y("0");
                                    color(Color.BLACK);
                                    width("98");
                                    // The hint is attached only to stats that have a description.
                                    if (ObjectStateEnum.statList[j].getDesc() != null) {
                                        onHoverEffect(new HoverEffectBuilder("hint") {{
                                            effectParameter("hintText", ObjectStateEnum.statList[j].getDesc());
                                            effectParameter("hintDelay", "0");
                                            effectParameter("offsetX", "right");
                                        }});
                                    }

                                }});

                                text(new TextBuilder("value_stat_" + s) {{
                                    font("Interface/Fonts/ChaosDialog.fnt");
                                    text("0");
                                    textHAlignRight();
                                    textVAlignCenter();
                                    width("50px");
                                    x("0");
                                    y("0");
                                    color(Color.BLACK);

                                }});
                            }
                        });
                    }
                }
            }
        });
        //end stat panel
        //VP
        text(new TextBuilder("inventory_player_vp") {{
            x("405");
            y("326");
            width("60");
            height("15");
            wrap(true);
            text("0");
            font("Interface/Fonts/ChaosDialog.fnt");
            alignCenter();
            textHAlignRight();
            textVAlignCenter();
        }});
        //gold
        text(new TextBuilder("inventory_player_gold") {{
            x("553");
            y("326");
            width("70");
            height("15");
            wrap(true);
            text("0");
            font("Interface/Fonts/ChaosDialog.fnt");
            alignCenter();
            textHAlignRight();
            textVAlignCenter();
        }});
        //rare key
        text(new TextBuilder("inventory_player_rare") {{
            x("428");
            y("366");
            width("20");
            height("15");
            wrap(true);
            text("0");
            font("Interface/Fonts/ChaosDialog.fnt");
            alignCenter();
            textHAlignCenter();
            textVAlignCenter();
        }});
        //ancient key
        text(new TextBuilder("inventory_player_ancient") {{
            x("585");
            y("366");
            width("20");
            height("15");
            wrap(true);
            text("0");
            font("Interface/Fonts/ChaosDialog.fnt");
            alignCenter();
            textHAlignCenter();
            textVAlignCenter();
        }});



    }

    @Override
    public void openAction() {
        // The sound plays first, then the base open runs, then stats and QA/QDef are recomputed,
        // so each opening shows current values.
        runSoundFromController("window_inventory_open");
        super.openAction();
        updateStatsPanel();
        updateQAQDEF();
    }

    /**
     * Fills the titles, level and template picture from a name, a template name and a stat map,
     * then refreshes the stats and highlights the template's main stat. userData must hold a LVL
     * entry. playerModel must be the exact name of a TemplateEnum constant, because valueOf is
     * used on it.
     */
    public void loadCharacter(String playerName, String playerModel, HashMap<String, Float> userData) {
        ((TextRenderer) title1.getRenderer(TextRenderer.class)).setText(playerName.toUpperCase());
        ((TextRenderer) title2.getRenderer(TextRenderer.class)).setText(playerModel);
        // The level is stored as a Float and shown truncated to an int, so 12.0 shows "12".
        playerLvl.setText("" + userData.get(ObjectStateEnum.LVL.name()).intValue());
        // The picture path comes from the lower-cased model name: "Guardian" loads
        // GUI-inventory_guardian.png, the same file the constructor shows by default.
        NiftyImage image = NiftyModule.nifty.createImage("/Interface/Gui/Inventory/GUI-inventory_" + playerModel.toLowerCase() + ".png", false);
        ((ImageRenderer) imageTemplate.getRenderer(ImageRenderer.class)).setImage(image);
        imageTemplate.layoutElements();
        // updateStatsPanel overwrites title2 with the name of the player's template from Storage,
        // replacing the playerModel text set above. Afterwards the main stat's label is turned
        // cyan.
        updateStatsPanel();
        ((TextRenderer) screen.findElementByName("text_stat_" + TemplateEnum.valueOf(playerModel).getMainStat().getDisplayText()).getRenderer(TextRenderer.class)).setColor(new Color("#0fff"));

    }

    /**
     * Update : (base stats)+(attributes)+(buff)
     */
    public void updateStats(ObjectStateEnum ose) {
        // Non-attribute states have no row and return unchanged. The total is base plus item bonus
        // plus buff, and the base depends on the stat. MAXHP uses 100 times the template's HP
        // bonus, MAXMP a flat 100, CELERITY its enum default, RUNSPEED the race's default run
        // speed, and every other stat the player's stored value.
        if (ose.isAttributeState()) {
            float itemBonus = Storage.getPlayer().getItemManager().getBonus(ose.getDisplayText(), Storage.getPlayer().getLvl());
            float buffValue = Storage.getPlayer().getBuffValue(ose);
            float total;
            if (ose.equals(ObjectStateEnum.MAXHP)) {
                total = (100f * Storage.getPlayer().getTemplateEnum().getHpBonus()) + itemBonus + buffValue;
            } else if (ose.equals(ObjectStateEnum.MAXMP)) {
                total = 100f + itemBonus + buffValue;
            } else if (ose.equals(ObjectStateEnum.CELERITY)) {
                total = (Float) ObjectStateEnum.CELERITY.getDefaultValue() + itemBonus + buffValue;
            } else if (ose.equals(ObjectStateEnum.RUNSPEED)) {
                total = RaceEnum.valueOf(Storage.getPlayer().getRace().getName()).getDefaultRunSpeed() + itemBonus + buffValue;
            } else {
                total = Storage.getPlayer().getValue(ose) + itemBonus + buffValue;
            }
            if (ose.getLinkedAttribute() != null) {
                //ce stat a un lien:
                //on ajoute les bonus non affichés qui viennent des side effect
                total += Float.valueOf(Storage.getPlayer().getItemManager().getSideEffectBonus(ose));
            }

            // Any exception here, such as a stat with no statList entry, is logged as a warning
            // and leaves the row as it was.
            try {
                //max speed capped
                if (ose.equals(ObjectStateEnum.RUNSPEED)) {
                    // Example: a run speed default of 200, plus 30 from items and 25 from a buff,
                    // gives 255, which is shown as 245.
                    total = Math.min(total, 245f);
                }
                getStatRenderer(ose.getDisplayText()).setText(df.format(total));
                // A positive buff takes priority, so a stat with both a buff and an item bonus
                // shows blue; zero or negative values count as neither and show black.
                if (buffValue > 0) {
                    //has current buff: display in blue
                    getStatRenderer(ose.getDisplayText()).setColor(chaosBlue);
                } else if (itemBonus > 0) {
                    //has current bonus: display in green
                    getStatRenderer(ose.getDisplayText()).setColor(green);
                } else {
                    //no buff and no bonus: color black
                    getStatRenderer(ose.getDisplayText()).setColor(Color.BLACK);
                }
            } catch (Exception e) {
                tl("updateStats() : no gui stat line found for " + ose.getDisplayText(), Level.WARNING);
            }
        }
    }

    /**
     * Recomputes every stat row and then sets title2 to the current template's name; customBind
     * must have run first.
     */
    public void updateStatsPanel() {
        for (ObjectStateEnum ose : ObjectStateEnum.statList) {
            updateStats(ose);
        }
        ((TextRenderer) title2.getRenderer(TextRenderer.class)).setText(Storage.getPlayer().getTemplateEnum().name());
    }

    public void loadCharacter(GameCharacter gameCharacter) {
        // Delegates to the string overload with the template's name and a cloned stat map.
        loadCharacter(gameCharacter.getName(), gameCharacter.getTemplate().getName(), gameCharacter.getClonedStats());
    }

    public void loadCharacter(SavablePlayer loadPlayer) {
        // The save stores the template as a float ordinal. It is cast to an int and used to index
        // TemplateEnum.values(), so 2.0 selects the third constant, whose name then goes to the
        // string overload.
        loadCharacter(loadPlayer.getName(), TemplateEnum.values()[(int) loadPlayer.getValue(ObjectStateEnum.TEMPLATE.name())].name(), loadPlayer.getUserData());
    }


    @Override
    public void update(Observable o, Object o1) {
        // Dispatch follows the argument's type, checked in this order. An Integer sets VP when the
        // source is an ObservableObject and sets gold otherwise.
        if (o1 instanceof Integer) {
            if (o instanceof ObservableObject) {
                playerVp.setText(o1 + "");
            } else {
                playerGold.setText(o1 + "");
            }
        } else if (o1 instanceof String) {
            // Key counts arrive as '#'-separated strings, and the second part is shown, so
            // "rare#3" sets the rare key field to 3. Strings that contain neither "rare" nor
            // "ancient" are ignored.
            final String s = (String) o1;
            if (s.contains("rare")) {
                playerRareKey.setText(s.split("#")[1] + "");
            } else if (s.contains("ancient")) {
                playerAncientKey.setText(s.split("#")[1] + "");
            }

        } else if (o instanceof ChestManager) {
            //chest updates are ignored here
        } else if (o1 instanceof Potion) {
            // A potion change rewrites the tooltip on the potion's slot image and refreshes the
            // HUD potion count.
            final Potion p = (Potion) o1;
            updateToolTip(slotList.get(p.getSlotIndex()).getImageElement(), p.printMe());
            Storage.getNiftyManager().hudScreenController.updatePotionCount();
        } else {
            // Any other argument is cast to NiftyInventoryUpdateEvent, so an unexpected type
            // throws ClassCastException. An event with an item refreshes that item's slot; an
            // event without one refreshes the single stat it carries.
            final NiftyInventoryUpdateEvent event = (NiftyInventoryUpdateEvent) o1;
            if (event.getItem() != null) {
                NiftyBackedItem nB = slotList.get(event.getItem().getSlotIndex());
                // An item whose slot index has no slot in slotList is dropped.
                if (nB == null) {
                    return;
                }
                updateWindowAbstractItemSlot(nB, event.isToBeDisplayed(), event.getItem());

                //mise à jour qpotion pannel
                if (event.getItem() instanceof Potion) {
                    Storage.getNiftyManager().hudScreenController.updatePotionCount();
                }
                // Indices 0–9 are the equipment slots built in the constructor; changes to bag
                // slots 10–33 skip the stat refresh.
                if (event.getItem().getSlotIndex() <= 9) {
                    //equipment slot changed: refresh stats
                    updateStatsPanel();
                }

            } else {
                updateStats(event.getE());
            }
        }

    }

    /**
     * update the QA and QDef value windows
     */
    public void updateQAQDEF() {
        // Computes the offensive and defensive coefficients, then writes the tooltips, colours and
        // displayed values. The weapon bonus is rebuilt for the current level before getQA is
        // read.
        final int tier = (int) Storage.getPlayer().getRefTier();
        final Color black = new Color("#000f");
        final Color red = new Color("#f00f");
        Storage.getPlayer().buildWeaponBonus(Storage.getPlayer().getLvl());
        float currentQA = Storage.getPlayer().getQA();
        float currentQDef = Storage.getPlayer().getQDef(-1);

        // Both constants are 12 per level plus the tier constant, so at level 10 with a tier
        // constant of 30 each one is 150.
        float qdefConst = Storage.getPlayer().getLvl() * 12f + GameManager.getInstanceQAQDefConst(tier);
        float qaConst = Storage.getPlayer().getLvl() * 12f + GameManager.getInstanceQAQDefConst(tier);
        //offensive mode
        float currentCoefQA = GameManager.getCoefQAFromChar(Storage.getPlayer().isHuman(), Storage.getPlayer().getLvl(), currentQA, qaConst);
        // A coefficient below 1 is shown in red as a reduction. The percentage is the distance
        // from 1 truncated to an int: 0.75 gives "reduced by 25%" and 1.25 gives "increased by
        // 25%".
        if (currentCoefQA < 1) {
            //reduced
            updateToolTip(screen.findElementByName(id + "_txt_QA"), "Offensive Efficiency reduced by " + ((int) (Math.abs(currentCoefQA - 1) * 100)) + "%");
            ((TextRenderer) screen.findElementByName(id + "_txt_QA").getRenderer(TextRenderer.class)).setColor(red);
        } else {
            updateToolTip(screen.findElementByName(id + "_txt_QA"), "Offensive Efficiency increased by " + ((int) (Math.abs(currentCoefQA - 1) * 100)) + "%");
            ((TextRenderer) screen.findElementByName(id + "_txt_QA").getRenderer(TextRenderer.class)).setColor(black);
        }
        String physical;
        String magical;
        // For defence, the constant and the QDef value swap argument places compared with QA, and
        // the human flag is always false. Physical uses getQDef(0) and magical uses getQDef(1),
        // and a coefficient below 1 is worded as less damage received.
        float currentCoefQDefPhysical = GameManager.getCoefQAFromChar(false, Storage.getPlayer().getLvl(), qdefConst, Storage.getPlayer().getQDef(0));
        float currentCoefQDefMagical = GameManager.getCoefQAFromChar(false, Storage.getPlayer().getLvl(), qdefConst, Storage.getPlayer().getQDef(1));
        if (currentCoefQDefPhysical < 1) {
            //has phys bonus
            physical = "All Physical damages received are reduced by " + ((int) (Math.abs(currentCoefQDefPhysical - 1) * 100)) + "%";
        } else {
            //has phys malus
            physical = "All Physical damages received are increased by " + ((int) (Math.abs(currentCoefQDefPhysical - 1) * 100)) + "%";
        }
        if (currentCoefQDefMagical < 1) {
            //has magic bonus
            magical = "All Magical damages received are reduced by " + ((int) (Math.abs(currentCoefQDefMagical - 1) * 100)) + "%";
        } else {
            //has magic malus
            magical = "All Magical damages received are increased by " + ((int) (Math.abs(currentCoefQDefMagical - 1) * 100)) + "%";
        }
        // The QDef field turns red only when both coefficients exceed 1; a bonus on either side
        // keeps it black.
        if (currentCoefQDefMagical > 1 && currentCoefQDefPhysical > 1) {
            //negative defense bonus
            ((TextRenderer) screen.findElementByName(id + "_txt_QDEF").getRenderer(TextRenderer.class)).setColor(red);
        } else {
            ((TextRenderer) screen.findElementByName(id + "_txt_QDEF").getRenderer(TextRenderer.class)).setColor(black);
        }
        // Both sentences share one hint, separated by the system line separator.
        updateToolTip(screen.findElementByName(id + "_txt_QDEF"), physical + System.getProperty("line.separator") + magical);
        //displayed as a percentage of the per-level constant coefficient
        final float coefQA = currentQA / ((float) Storage.getPlayer().getQAConstCoefPerLvl());
        final float coefQDef = currentQDef / ((float) Storage.getPlayer().getDefConstCoefPerLvl());
        // Example: a QA of 180 with a per-level coefficient of 120 gives 1.5, so 150 is passed to
        // Tools_2.fCut with one decimal.
        setPlayerQA(Tools_2.fCut(coefQA * 100, 1));
        setPlayerQdef(Tools_2.fCut(coefQDef * 100, 1));
    }

    /**
     * Rewrites the tooltip of every occupied slot with text for the player's current level; empty
     * slots are skipped.
     */
    public void updateAllBackedItemToolTip() {
        for (NiftyBackedItem nB : slotList.values()) {
            if (nB.getAbstractItem() != null) {
                updateToolTip(nB.getImageElement(), nB.getAbstractItem().printMe(Storage.getPlayer().getLvl()));
            }
        }
    }

    /**
     * Returns every slot to an empty, usable state by clearing its not-usable flag, hiding its
     * lock overlay and removing its item.
     */
    public void resetAllNiftyBackedItem() {
        for (NiftyBackedItem nB : slotList.values()) {
            //unlock the backeditem
            nB.setNotUsable(false);
            nB.getLockedElement().hide();
            nB.setBackedItem(null);

        }
    }

    /**
     * Must run once the screen holding these elements exists, and before any update, stat or
     * QA/QDef call, since those use the renderers and map entries cached here. Slots 0–33 are
     * bound, matching the 34 slots the constructor creates.
     */
    @Override
    public void customBind(Nifty nifty, Screen screen) {
        this.screen = screen;
        this.nifty = nifty;
        setImageTemplate(screen.findElementByName("image_inventory_template"));
        setImageHalo(screen.findElementByName("image_inventory_halo"));
        setTitle1(screen.findElementByName("text_title1_inventoryFrame"));
        setTitle2(screen.findElementByName("text_title2_inventoryFrame"));
        setPlayerGoldRenderer((TextRenderer) screen.findElementByName("inventory_player_gold").getRenderer(TextRenderer.class));
        playerVp = ((TextRenderer) screen.findElementByName("inventory_player_vp").getRenderer(TextRenderer.class));
        playerAncientKey = ((TextRenderer) screen.findElementByName("inventory_player_ancient").getRenderer(TextRenderer.class));
        playerRareKey = ((TextRenderer) screen.findElementByName("inventory_player_rare").getRenderer(TextRenderer.class));
        playerLvl = ((TextRenderer) screen.findElementByName("inventory_player_lvl").getRenderer(TextRenderer.class));
        playerQA = ((TextRenderer) screen.findElementByName(id + "_txt_QA").getRenderer(TextRenderer.class));
        playerQDef = ((TextRenderer) screen.findElementByName(id + "_txt_QDEF").getRenderer(TextRenderer.class));
        //bind all slots
        for (int i = 0; i < 34; i++) {
            ((NiftyBackedItem) getSlotList().get(i)).customBind(nifty, screen);
        }
        //bind statlist
        for (ObjectStateEnum ose : ObjectStateEnum.statList) {
            // Every entry of statList is put in the map, including states that got no row in the
            // constructor.
            getStatList().put("value_stat_" + ose.getDisplayText(), screen.findElementByName("value_stat_" + ose.getDisplayText()));
        }
    }

    /**
     * Looks the stat up under "value_stat_" plus its display text; a stat with no element makes
     * this call fail, and updateStats catches that.
     */
    public TextRenderer getStatRenderer(String statName) {
        return ((TextRenderer) getStatList().get("value_stat_" + statName).getRenderer(TextRenderer.class));
    }

    public HashMap<String, Element> getStatList() {
        return statList;
    }

    public void setStatList(HashMap<String, Element> statList) {
        this.statList = statList;
    }


    public Element getImageHalo() {
        return imageHalo;
    }

    public void setImageHalo(Element imageHalo) {
        this.imageHalo = imageHalo;
    }

    public Element getImageTemplate() {
        return imageTemplate;
    }

    public void setImageTemplate(Element imageTemplate) {
        this.imageTemplate = imageTemplate;
    }


    public void setPlayerGoldRenderer(TextRenderer playerGold) {
        this.playerGold = playerGold;
    }

    /**
     * These setters write straight to renderers cached by customBind, so calling them earlier
     * fails.
     */
    public void setPlayerQdef(String text) {
        this.playerQDef.setText(text);
    }

    public void setPlayerQA(String text) {
        this.playerQA.setText(text);

    }

    /**
     * The number is written as plain text without formatting.
     */
    public void setPlayerGold(int num) {
        this.playerGold.setText(num + "");
    }
}
