/*
 * Describes one merchant list entry as a 149 by 65 panel whose ids all end with the given index,
 * so a controller can find its parts by name. The entry holds a background image with on and off
 * pictures, the item icon with a halo over it, the name and price texts, and an overlay panel.
 * Clicking calls selectSellerSlot with the background image id, and hovering shows a hint whose
 * text starts empty.
 */
package GUI;

import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.tools.Color;

class SellerSlot extends PanelBuilder {

    String id;

    public SellerSlot(final int index) {
        // Index 3 gives panel id mt3, background mt_seller_slot#3, and texts mt_text_name3 and
        // mt_text_price3; reusing an index on one screen would duplicate these ids.
        super("mt" + index);
        id = "mt" + index;
        childLayoutAbsolute();
        height("65px");
        width("149px");
        interactOnMouseOver("resetFocusAndEvents()");
        visibleToMouse(false);
        // The background id and true are passed as text inside the interact string, so index 3
        // yields selectSellerSlot(mt_seller_slot#3, true).
        interactOnClick("selectSellerSlot(mt_seller_slot#" + index + ", true)");
        // hovering
        onHoverEffect(new HoverEffectBuilder("hint") {
            {
                effectParameter("hintText", ""); //need to be binded in the controller
                // A zero delay shows the hint at once, and offsetX right places it to the right of
                // the slot.
                effectParameter("hintDelay", "0");
                effectParameter("offsetX", "right");
            }
        });
        image(new ImageBuilder("mt_seller_slot#" + index) {
            {
                x("0px");
                y("0px");
                imageMode("Normal");
                alignLeft();
                valignTop();
                childLayoutAbsolute();
                filename("Interface/Gui/GUI-seller_slot_off.png");
                // The custom effect carries the on and off pictures, and its infinite length with
                // neverStopRendering keeps it rendering instead of ending.
                onCustomEffect(new EffectBuilder("changeImage") {
                    {
                        effectParameter("length", "infinite");
                        effectParameter("active", "Interface/Gui/GUI-seller_slot_on.png");
                        effectParameter("inactive", "Interface/Gui/GUI-seller_slot_off.png");
                        neverStopRendering(true);
                    }
                });
                // The icon starts as the empty-slot picture, 50px square and offset 1px into the
                // background.
                image(new ImageBuilder("mt_image_seller_slot" + index) {
                    {
                        childLayoutCenter();
                        imageMode("Normal");
                        x("1px");
                        y("1px");
                        width("50px");
                        height("50px");
                        filename("/Interface/Hud/HUD-empty_slot.png");
                    }
                });
                text(new TextBuilder("mt_text_name" + index) {
                    {
                        x("52px");
                        y("8px");
                        width("95px");
                        wrap(true);
                        text("item name");
                        font("Interface/Fonts/ChaosDialog.fnt");
                        color("#ffcc00");
                        alignLeft();
                        textHAlignLeft();
                        textVAlignCenter();
                    }
                });
                // The price starts at 52px and is 75px wide with right-aligned text, so every
                // price ends at the same 127px edge.
                text(new TextBuilder("mt_text_price" + index) {
                    {
                        x("52px");
                        y("41px");
                        text("item price");
                        font("Interface/Fonts/ChaosDialog.fnt");
                        alignCenter();
                        width("75px");
                        textHAlignRight();
                        textVAlignCenter();
                    }
                });
                // It is added after the icon with the same position and size, so the halo is drawn
                // on top of the icon.
                image(new ImageBuilder("mt_image_seller_slot_halo" + index) {
                    {
                        childLayoutCenter();
                        imageMode("Normal");
                        x("1px");
                        y("1px");
                        width("50px");
                        height("50px");
                        filename("/Interface/Hud/Item/ICO-halo_0.png");
                    }
                });
                // Overlay of 39 by 40 px at 7,6, lying over the icon area, with id mt_usable plus
                // the index.
                panel(new PanelBuilder("mt_usable" + index) {
                    {
                        childLayoutOverlay();
                        backgroundColor(new Color("#a006"));
                        x("7");
                        y("6");
                        width("39px");
                        height("40px");
                    }
                });

            }
        });
    }
}
