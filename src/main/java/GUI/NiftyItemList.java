/*
 * Builds a clickable horizontal row for one selectable entry: a vertical panel with a main line
 * and a smaller second line of text, followed by an icon chosen by a flag. The held object's
 * toString text is fixed at construction and becomes the argument of the click call. Replacing the
 * object later through setItem therefore leaves the click argument unchanged. Hovering draws a
 * border around the row.
 */
package GUI;

import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;

public class NiftyItemList extends AbstractNiftyClickable {

    Object item;
    /**
     * Either the item's toString or the literal "null" when no item is given; it is assigned once
     * because the field is final.
     */
    final String toolTipText;

    public NiftyItemList(final String id, final String mainInfo, final String secondInfo, final String width, final String height,
            final Object item, final String color, final boolean permaDeath) {
        super(id, width, height);
        this.item = item;
        if (this.item != null) {
            toolTipText = this.item.toString();
        } else {
            toolTipText = "null";
        }

        childLayoutHorizontal();

        alignLeft();
        valignCenter();
        visibleToMouse(true);

        // The click handler is a method-call string, so an item whose toString is "Sword" yields
        // the call setSelectedItem(Sword).
        interactOnClick("setSelectedItem(" + toolTipText + ")");

        onHoverEffect(new HoverEffectBuilder("border") {
            {
                neverStopRendering(false);
                effectParameter("border", "1px");
                effectParameter("color=", "#ffff");
            }
        });
        panel(new PanelBuilder() {
            {
                childLayoutVertical();
                valignCenter();
                alignCenter();
                text(new TextBuilder() {
                    {
                        text(mainInfo);
                        font("Interface/Fonts/ChaosScore.fnt");
                        wrap(true);
                        textVAlignBottom();
                        color(color);
                    }
                });
                text(new TextBuilder() {
                    {
                        text(secondInfo);
                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                        wrap(true);
                        textVAlignTop();
                        color("#0ddf");
                    }
                });
            }
        });
        image(new ImageBuilder(id + "_img_icoPerma") {
            {
                childLayoutCenter();
                alignCenter();
                valignCenter();
                // The on or off icon file is picked once at build time, and nothing here swaps it
                // later.
                if (permaDeath) {
                    filename("/Interface/Gui/SelectScreen/GUI-permadeath_icon_small_on.png");
                } else {
                    filename("/Interface/Gui/SelectScreen/GUI-permadeath_icon_small_off.png");
                }
            }
        });

    }

    /**
     * Shorthand row: kind is both the element id and the main text, with an empty second line, 20%
     * width, full height, white text and the off icon.
     */
    public NiftyItemList(final String kind, final Object item) {
        this(kind, kind, "", "20%", "100%", item, "#ffff", false);

    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }
}
