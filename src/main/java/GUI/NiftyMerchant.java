/*
 * Builds the merchant window: ten item slots split into two columns of five, plus a bottom bar
 * with a currency image, the player's balance and Buy and Sell buttons. customBind must run before
 * updateList, because it caches the balance text renderer, the title element and the slot and
 * currency images. updateList binds a MerchantStore, switching between PvP points and gold, and
 * fills one slot per store entry keyed "item0", "item1" and so on. As an Observer, integer
 * notifications refresh the shown balance. The index getters return item instances built from a
 * slot's stored entry.
 */
package GUI;

import Interaction.MerchantStore;

import Item.AbstractItem;
import Item.ConsommableItem;
import Item.ModifierItem;
import Item.Stuff;

import Main.Storage;

import Manager.AbstractItemManager;

import Serialization.SavableConsommable;
import Serialization.SavableStuff;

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

import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

public class NiftyMerchant extends NiftyWindow implements Observer {

    MerchantStore store;
    TextRenderer playerMoney;
    NiftyImage imageMoneyPvp;
    NiftyImage imageMoneyNormal;
    NiftyImage imagePvpSlotOn;
    NiftyImage imagePvpSlotOff;
    NiftyImage imageSlotOn;
    NiftyImage imageSlotOff;
    /**
     * Static, so it is shared by every instance and reflects the store from the most recent
     * updateList call; isPvpStore reads it.
     */
    static boolean pvpStore;

    public NiftyMerchant(String top2Id, String top2Text, String bot2Id) {
        super("merchantFrame", top2Id, top2Text, bot2Id, "0px", "0px");

        backgroundImage("Interface/Gui/GUI-seller_frame.png");
        // Slots 0-4 go in the left half of main and slots 5-9 in the right half.
        main.childLayoutHorizontal();
        main.y("85px");
        main.x("33px");
        main.valignCenter();

        main.panel(new PanelBuilder() {
            {
                childLayoutVertical();
                valignCenter();
                alignLeft();
                width("50%");
                height("100%");
                visibleToMouse(true);

                for (int i = 0; i < 5; i++) {
                    panel(new SellerSlot(i));
                }
            }
        });

        main.panel(new PanelBuilder() {
            {
                childLayoutVertical();
                valignCenter();
                alignLeft();
                width("50%");
                height("100%");

                for (int i = 5; i < 10; i++) {
                    panel(new SellerSlot(i));
                }
            }
        });

        bot.panel(new PanelBuilder() {
            {
                childLayoutAbsolute();
                width("100%");

                image(new ImageBuilder("mt_merchant_money_img") {
                    {
                        x("0");
                        y("7");
                        width("114");
                        height("28");
                        imageMode("Normal");
                        filename("/Interface/Gui/GUI-amount.png");

                    }
                });

                text(new TextBuilder("mt_merchant_player_money") {
                    {
                        x("10");
                        y("11");
                        width("70px");
                        height("15px");
                        wrap(true);
                        // Placeholder balance, replaced by updateList, update or setPlayerMoney.
                        text("100000");
                        font("Interface/Fonts/ChaosDialog.fnt");
                        alignCenter();
                        textHAlignRight();
                        textVAlignCenter();
                    }
                });

                // Buy invokes buy() and Sell invokes interactMode(1) when clicked.
                panel(new NiftyButton("Buy", "buy()", 1, "120", "5", "90", "34"));
                panel(new NiftyButton("Sell", "interactMode(1)", 1, "210", "5", "90", "34"));

            }

        });

    }

    /**
     * Requires customBind first. With 3 store entries, slots 0-2 are filled and 3-9 hidden, and
     * entries past ten are never shown. Each shown slot reads its item by the key "item" + slot
     * index, so keys must run from item0 without gaps for every shown slot to find its item.
     */
    public final void updateList(Nifty nifty, Screen screen, MerchantStore list) {
        this.store = list;
        pvpStore = list.isPvpStore();
        ((TextRenderer) title2.getRenderer(TextRenderer.class)).setText(list.getName() + "'s store");

        Element moneyImg = screen.findElementByName("mt_merchant_money_img");

        // PvP stores show the player's PvP points with the PvP currency image; other stores show
        // the chest manager's gold.
        if (list.isPvpStore()) {
            ((ImageRenderer) moneyImg.getRenderer(ImageRenderer.class)).setImage(imageMoneyPvp);
            playerMoney.setText("" + Storage.getPlayer().getRessource().getPp());

        } else {
            ((ImageRenderer) moneyImg.getRenderer(ImageRenderer.class)).setImage(imageMoneyNormal);
            playerMoney.setText("" + NiftyModule.chestManager.getGold());

        }

        // Every shown slot background is reset to the off image for this store kind;
        // updateSlotImage switches it later.
        NiftyImage image;
        if (list.isPvpStore()) {
            image = nifty.createImage("Interface/Gui/GUI-pvpseller_slot_off.png", false);
        } else {
            image = nifty.createImage("Interface/Gui/GUI-seller_slot_off.png", false);
        }
        Element e;

        for (int i = 0; i < 10; i++) {
            e = screen.findElementByName("mt" + i);

            // i greater than size minus one means i >= size, so an empty store hides all ten
            // slots.
            if (i > list.getItemList().size() - 1) {
                e.setVisible(false);

            } else {
                e.setVisible(true);
                ((ImageRenderer) e.findElementById("mt_seller_slot#" + i).getRenderer(ImageRenderer.class))
                        .setImage(image);

                AbstractItem t = list.getItem("item" + i);
                Element val = e.findElementById("mt_image_seller_slot" + i);
                Element halo = e.findElementById("mt_image_seller_slot_halo" + i);
                Element name = e.findElementById("mt_text_name" + i);
                Element cost = e.findElementById("mt_text_price" + i);

                if (t instanceof Stuff) {
                    Stuff stuff = (Stuff) t;
                    // The marker is shown when the player is not eligible for the stuff's template
                    // list; items that are not Stuff never show it.
                    if (!NiftyModule.savablePlayer.isTemplateElligible(stuff.getTemplateList())) {
                        e.findElementById("mt_usable" + i).show();
                    } else {
                        e.findElementById("mt_usable" + i).hide();
                    }
                } else {
                    e.findElementById("mt_usable" + i).hide();
                }

                NiftyImage nImg = NiftyModule.getAbstractItemHudIco(t);

                ((ImageRenderer) val.getRenderer(ImageRenderer.class)).setImage(nImg);
                // The halo element is optional per slot, and the item rank's ordinal picks the
                // halo file.
                if (halo != null) {
                    NiftyImage nImgHalo = nifty.createImage("/Interface/Hud/Item/ICO-halo_" + t.getRank().ordinal() + ".png", false);
                    ((ImageRenderer) halo.getRenderer(ImageRenderer.class)).setImage(nImgHalo);
                }
                // A unique name takes precedence over the short name.
                if (t.getUniqueName() != null) {
                    ((TextRenderer) name.getRenderer(TextRenderer.class)).setText(t.getUniqueName());
                } else {
                    ((TextRenderer) name.getRenderer(TextRenderer.class)).setText(t.getShortName());
                }
                ((TextRenderer) name.getRenderer(TextRenderer.class)).setLineWrapping(true);

                ((TextRenderer) cost.getRenderer(TextRenderer.class)).setText("" + t.getCost(list.isPvpStore()));
                ((TextRenderer) cost.getRenderer(TextRenderer.class)).setLineWrapping(true);
                // The hint is only updated when the slot has hover hint effects; its text comes
                // from the item, printed for the player's current level.
                if (e.getEffectManager().getEffects(EffectEventId.onHover, Hint.class) != null) {
                    ((Effect) e.getEffectManager().getEffects(EffectEventId.onHover, Hint.class)
                            .get(0)).getParameters().put("hintText", t.printMe(Storage.getPlayer().getLvl()));
                }

                // Laying the slot out again positions the changed texts and images.
                e.layoutElements();
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {

        // Non-Integer arguments are ignored, and so is every call before the first updateList,
        // since store is still null. For a PvP store the value is reread from the player's PvP
        // points, so the notified integer is only shown for gold stores.
        if (arg instanceof Integer) {
            if (store != null) {

                if (store.isPvpStore()) {
                    playerMoney.setText("" + Storage.getPlayer().getRessource().getPp());
                } else {
                    playerMoney.setText("" + arg);

                }
            }

        }

    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
        this.screen = screen;
        this.nifty = nifty;
        // The cached renderer and title are used by updateList, update and setPlayerMoney, which
        // all depend on this having run.
        setPlayerMoneyRenderer((TextRenderer) screen.findElementByName("mt_merchant_player_money").getRenderer(TextRenderer.class));
        setTitle2(screen.findElementByName("text_title2_merchantFrame"));

        // The slot images are created once here for updateSlotImage, and the currency images for
        // updateList.
        imagePvpSlotOn = nifty.createImage("Interface/Gui/GUI-pvpseller_slot_on.png", false);
        imagePvpSlotOff = nifty.createImage("Interface/Gui/GUI-pvpseller_slot_off.png", false);
        imageSlotOff = nifty.createImage("Interface/Gui/GUI-seller_slot_off.png", false);
        imageSlotOn = nifty.createImage("Interface/Gui/GUI-seller_slot_on.png", false);
        imageMoneyPvp = nifty.createImage("/Interface/Gui/GUI-amount_pvp.png", false);
        imageMoneyNormal = nifty.createImage("/Interface/Gui/GUI-amount.png", false);
    }

    /**
     * Requires a store from updateList; picks the PvP or normal on or off image for the slot
     * element, then lays out its parent again.
     */
    public void updateSlotImage(Element e, boolean on) {
        if (store.isPvpStore()) {
            if (on) {
                ((ImageRenderer) e.getRenderer(ImageRenderer.class)).setImage(imagePvpSlotOn);
            } else {
                ((ImageRenderer) e.getRenderer(ImageRenderer.class)).setImage(imagePvpSlotOff);
            }
        } else {
            if (on) {
                ((ImageRenderer) e.getRenderer(ImageRenderer.class)).setImage(imageSlotOn);
            } else {
                ((ImageRenderer) e.getRenderer(ImageRenderer.class)).setImage(imageSlotOff);
            }
        }
        e.getParent().layoutElements();

    }

    @Override
    public void closeAction() {
        super.closeAction();
        // Interaction returns to normal mode after the base close runs.
        NiftyModule.interactMode = NiftyModule.NORMALMODE;

    }

    /**
     * @return whether the last displayed store is a PvP store
     */
    public static boolean isPvpStore() {
        return pvpStore;
    }

    public Class<?> getItemClassType() {
        return store.getItemClass();
    }

    public TreeMap<String, AbstractItem> getList() {
        return store.getItemList();
    }

    public MerchantStore getStore() {
        return store;
    }

    /**
     * Each of the three index getters fetches entry "item" + index, casts it to the expected item
     * type and passes its savable form to AbstractItemManager, which supplies the returned
     * instance; a different item type at that index throws ClassCastException.
     */
    public ConsommableItem getConsommableItem(int index) {
        return AbstractItemManager.getConsommableInstance(
                (SavableConsommable) ((ConsommableItem) store.getItemList().get("item" + index)).getSavableItem());

    }

    public ModifierItem getModifierItem(int index) {
        return AbstractItemManager.getModifierInstance(
                ((ModifierItem) store.getItemList().get("item" + index)).getSavableItem());

    }

    public Stuff getStuff(int index) {
        return AbstractItemManager.getStuffInstance(
                (SavableStuff) ((Stuff) store.getItemList().get("item" + index)).getSavableItem());

    }

    /**
     * @param playerMoney the playerMoney to set
     */
    public void setPlayerMoneyRenderer(TextRenderer playerMoney) {
        this.playerMoney = playerMoney;
    }

    /**
     * @param total the playerMoney to set
     */
    public void setPlayerMoney(int total) {
        // Lets callers push a new balance directly; requires customBind to have set the renderer.
        this.playerMoney.setText("" + total);
    }
}
