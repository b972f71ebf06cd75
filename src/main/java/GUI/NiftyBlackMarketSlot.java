/*
 * Builds one black-market auction slot as a Nifty panel: a framed image holding a clickable bid
 * area, an item icon, and texts for the name, price, direct-buy cash and seconds left, plus a
 * coloured light, all with ids ending in the slot number. Once the screen is built, customBind
 * must run to look those elements up by id and cache their renderers. Only after that can setWith
 * fill the slot from an auction and show it, and updateSlot refresh the numbers on later ticks.
 * release hides the frame and clears the busy flag so the slot can hold another auction.
 */
package GUI;

import BlackMarket.Auction;
import BlackMarket.BlackMarketScriptControl;

import Item.Stuff;

import Main.Storage;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.EffectBuilder;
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

import java.util.Observable;

/**
 * The slot is itself the builder that a screen adds; the renderer and element fields below stay
 * null until customBind runs.
 */
public class NiftyBlackMarketSlot extends PanelBuilder {

    private Auction auction;
    private int slotId;
    private TextRenderer itemName;
    private TextRenderer price;
    private TextRenderer cash;
    private TextRenderer timer;
    private NiftyBackedItem slot;
    private ImageRenderer colorPoint;
    /**
     * Set true by setWith and false by release, so isBusy tells whether the slot currently shows
     * an auction.
     */
    private boolean busy = false;
    private Element sellerSlot;
    /**
     * The three light images are created through the static NiftyModule.nifty when each slot is
     * constructed, so that instance must already exist before any slot is created.
     */
    private NiftyImage IMG_COLORPOINT_BLUE = NiftyModule.nifty.createImage("/Interface/Gui/BlackMarket/GUI-blackmarket_bluelight.png", false);
    private NiftyImage IMG_COLORPOINT_GREEN = NiftyModule.nifty.createImage("/Interface/Gui/BlackMarket/GUI-blackmarket_greenlight.png", false);
    private NiftyImage IMG_COLORPOINT_RED = NiftyModule.nifty.createImage("/Interface/Gui/BlackMarket/GUI-blackmarket_redlight.png", false);
    private Nifty nifty;
    private Screen screen;

    public NiftyBlackMarketSlot(final int slotId) {
        // The element id is "bm" plus the slot number, for example "bm3" for slot 3, and it
        // matches the argument passed to blackMarketBid by the click handlers below.
        super("bm" + slotId);
        this.slotId = slotId;
        this.childLayoutAbsolute();
        this.height("80px");
        this.width("300px");
        this.visibleToMouse(false);
        this.image(new ImageBuilder("bm_seller_slot" + slotId) {

            {
                x("0");
                y("0");
                imageMode("Normal");
                alignLeft();
                valignTop();
                childLayoutAbsolute();
                filename("/Interface/Gui/BlackMarket/GUI-blackmarket_slot_off.png");
                visibleToMouse(false);
                // This infinite changeImage effect swaps the frame between the on and off images
                // while it runs as an onCustom effect; removeWonAtEndEffect stops it.
                onCustomEffect(new EffectBuilder("changeImage") {

                    {
                        effectParameter("length", "infinite");
                        effectParameter("active", "/Interface/Gui/BlackMarket/GUI-blackmarket_slot_on.png");
                        effectParameter("inactive", "/Interface/Gui/BlackMarket/GUI-blackmarket_slot_off.png");
                    }
                });


                // A transparent 250 by 57 area at (10,10) takes clicks for the whole slot and
                // sends them to blackMarketBid with this slot's id; on hover it fades in a faint
                // white tint over 250 ms and fades it out over 100 ms.
                this.panel(new PanelBuilder() {

                    {
                        valignCenter();
                        alignCenter();
                        backgroundColor("#0000");
                        childLayoutAbsolute();
                        x("10");
                        y("10");
                        width("250");
                        height("57");
                        visibleToMouse(true);
                        interactOnClick("blackMarketBid(bm" + slotId + ")");
                        interactOnMouseOver("resetFocusAndEvents()");

                        onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {

                            {
                                effectParameter("period", "250");
                                effectParameter("startColor", "#0000");
                                effectParameter("endColor", "#fff2");
                                effectParameter("cycle", "false");
                            }
                        });
                        onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {

                            {
                                effectParameter("period", "100");
                                effectParameter("startColor", "#fff2");
                                effectParameter("endColor", "#0000");
                                effectParameter("cycle", "false");
                            }
                        });

                    }
                });


                // The icon builder gets the same blackMarketBid call string as the click area, and
                // it is positioned after being added, at (12,12) inside the frame.
                slot = new NiftyBackedItem("bm_image_seller_slot" + slotId, null, "blackMarketBid(bm" + slotId + ")");
                this.panel(slot);
                slot.x("12");
                slot.y("12");


                // ITEM NAME
                this.text(new TextBuilder("bm_text_name" + slotId) {

                    {
                        x("65px");
                        y("8px");
                        width("170px");
                        wrap(true);
                        // This placeholder text is replaced by setWith, and the placeholder
                        // numbers in the price, cash and seconds texts are replaced by setWith and
                        // updateSlot.
                        text("Weapon of Attribute");
                        font("Interface/Fonts/ChaosDialog.fnt");
                        color("#fb6f");
                        alignLeft();
                        textHAlignLeft();
                        textVAlignCenter();
                        visibleToMouse(false);
                    }
                });

                this.text(new TextBuilder("bm_text_price" + slotId) {

                    {
                        x("88px");
                        y("43px");
                        width("100px");
                        wrap(true);
                        text("9999");
                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                        alignLeft();
                        textHAlignLeft();
                        textVAlignCenter();
                        visibleToMouse(false);
                    }
                });
                this.text(new TextBuilder("bm_text_cash" + slotId) {

                    {
                        x("175px");
                        y("43px");
                        width("100px");
                        wrap(true);
                        text("99999");
                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                        alignLeft();
                        textHAlignLeft();
                        textVAlignCenter();
                        visibleToMouse(false);
                    }
                });
                // The light starts blue, and updateSlot switches it to red, blue or green from the
                // price check.
                this.image(new ImageBuilder("bm_image_ColorPoint_" + slotId) {

                    {
                        childLayoutCenter();
                        imageMode("Normal");
                        x("228");
                        y("2");
                        width("80px");
                        height("82px");
                        filename("/Interface/Gui/BlackMarket/GUI-blackmarket_bluelight.png");
                        visibleToMouse(false);
                    }
                });

                this.text(new TextBuilder("bm_text_seconds" + slotId) {

                    {
                        x("238px");
                        y("17px");
                        width("50px");
                        wrap(true);
                        text("999");
                        font("Interface/Fonts/ChaosScore.fnt");
                        color(Color.BLACK);
                        alignCenter();
                        textHAlignCenter();
                        textVAlignCenter();
                        visibleToMouse(false);
                    }
                });


            }
        });



    }

    /**
     * Must be called after the screen holding this builder exists; it finds each element by the
     * same id pattern the constructor used, so renaming an id in one place means renaming it here
     * too, and it also binds the nested icon.
     */
    public void customBind(Nifty nifty, Screen screen) {
        this.nifty = nifty;
        this.screen = screen;
        itemName = screen.findElementByName("bm_text_name" + slotId).getRenderer(TextRenderer.class);
        price = screen.findElementByName("bm_text_price" + slotId).getRenderer(TextRenderer.class);
        timer = screen.findElementByName("bm_text_seconds" + slotId).getRenderer(TextRenderer.class);
        cash = screen.findElementByName("bm_text_cash" + slotId).getRenderer(TextRenderer.class);
        colorPoint = screen.findElementByName("bm_image_ColorPoint_" + slotId).getRenderer(ImageRenderer.class);
        sellerSlot = screen.findElementByName("bm_seller_slot" + slotId);
        slot.customBind(nifty, screen);
    }

    public void updateSlot(Auction auction) {
        // Time left is divided by 1000 and truncated to whole seconds, so 9500 shows "9".
        timer.setText("" + ((int) (auction.getTimeLeft() / 1000)));
        price.setText("" + (int) auction.getPrice());
        if (auction.isDirectBuyEnabled()) {
            // The cash text is filled only when direct buy is enabled and blanked otherwise, so a
            // slot reused from a direct-buy auction does not keep an old cash figure.
            cash.setText("" + (int) auction.getCashPrice());
        } else {
            cash.setText("");
        }
        // Ratios above 1.25 give red, those above 0.75 up to 1.25 give blue, and 0.75 or less
        // gives green; for example 1.3 is red, 1.0 is blue and exactly 0.75 is green.
        float checkPriceAccuracy = BlackMarketScriptControl.checkPriceAccuracy(auction.getItem(), auction.getPrice());
        if (checkPriceAccuracy > 1.25f) {
            colorPoint.setImage(IMG_COLORPOINT_RED);
        } else if (checkPriceAccuracy > 0.75) {
            colorPoint.setImage(IMG_COLORPOINT_BLUE);
        } else {
            colorPoint.setImage(IMG_COLORPOINT_GREEN);
        }
        // Below 10000, which shows as 9 seconds or less, the timer turns red; nothing here turns
        // it black again, and only setWith resets the colour.
        if (auction.getTimeLeft() < 10000) {
            timer.setColor(new Color("#f00f"));
        }
        // This runs after the price text is set above and overwrites it with the cash price once
        // the next bid would reach or pass that price.
        if (auction.getNextPrice() >= auction.getCashPrice()) {
            price.setText("" + (int) auction.getCashPrice());
        }
    }

    /**
     * The frame is hidden and the slot is marked free, but the auction field keeps its last value.
     */
    public void release() {
        this.setBusy(false);
        sellerSlot.hide();
    }

    /**
     * Fills every part of the slot from a new auction, resets the timer colour that updateSlot may
     * have turned red, marks the slot busy and shows it; customBind must already have run.
     */
    public void setWith(Auction auction) {
        this.auction = auction;
        itemName.setText(auction.getItem().getDisplayName());
        price.setText("" + (int) auction.getPrice());
        timer.setText("" + ((int) (auction.getTimeLeft() / 1000)));
        timer.setColor(Color.BLACK);

        ((ImageRenderer) slot.getImageElement().getRenderer(ImageRenderer.class)).setImage(NiftyModule.getAbstractItemHudIco(auction.getItem()));
        // Unique items get the unique halo, and other items get a halo file chosen by rank
        // ordinal, so ordinal 2 loads ICO-halo_2.png.
        if (auction.getItem().isUniqueItem()) {
            ((ImageRenderer) slot.getHaloElement().getRenderer(ImageRenderer.class)).setImage(NiftyModule.nifty.createImage("/Interface/Hud/Item/ICO-halo_unique.png", false));
        } else {
            ((ImageRenderer) slot.getHaloElement().getRenderer(ImageRenderer.class)).setImage(NiftyModule.nifty.createImage("/Interface/Hud/Item/ICO-halo_" + auction.getItem().getRank().ordinal() + ".png", false));
        }
        slot.setBackedItem(auction.getItem());
        ((Effect) slot.getImageElement().getEffectManager().getEffects(EffectEventId.onHover, Hint.class).get(0)).getParameters().put("hintText", auction.getItem().printMe(Storage.getPlayer().getLvl()));
        setBusy(true);
        sellerSlot.show();
        slot.getLockedElement().hide();
        // Only Stuff items can be marked not usable, and only when the player is not eligible for
        // any of their templates; every other item type is always usable.
        if (auction.getItem() instanceof Stuff) {
            Stuff item = (Stuff) auction.getItem();
            if (!NiftyModule.savablePlayer.isTemplateElligible(item.getTemplateList())) {
                slot.setNotUsable(true);
            } else {
                slot.setNotUsable(false);
            }
        } else {
            slot.setNotUsable(false);
        }
        if (auction.isDirectBuyEnabled()) {
            cash.setText("" + (int) auction.getCashPrice());
        } else {
            cash.setText("");
        }
    }

    /**
     * Stops the onCustom changeImage swap on the frame that the constructor set up.
     */
    public void removeWonAtEndEffect() {
        this.getSellerSlotElement().stopEffect(EffectEventId.onCustom);
    }

    /**
     * @return the auction
     */
    public Auction getAuction() {
        return auction;
    }

    public NiftyBackedItem getSlot() {
        return slot;
    }

    /**
     * @return the busy
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * @param busy the busy to set
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public Element getSellerSlotElement() {
        return sellerSlot;
    }

    public int getSlotId() {
        return slotId;
    }

    public void update(Observable o, Object arg) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
