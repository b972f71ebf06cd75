/*
 * Builds a 26×26 radio-style button from the off image, plus a black label. A click runs the given
 * method string and plays a click sound. The shared on and off images are created when the class
 * loads, so NiftyModule.nifty must already be set by then.
 */
package GUI;

import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.tools.Color;

public class NiftyRadioButton extends AbstractNiftyClickable {

    private String id;
    /**
     * Static, so one on image and one off image are shared by every button.
     */
    public static NiftyImage imgOn = NiftyModule.nifty.createImage("/Interface/Gui/BlackMarket/GUI-blackmarket_bidbutton_on.png", false);
    public static NiftyImage imgOff = NiftyModule.nifty.createImage("/Interface/Gui/BlackMarket/GUI-blackmarket_bidbutton_off.png", false);

    public NiftyRadioButton(final String id, final String method, String xPos, String yPos, final String text) {
        super(id, "26", "26");
        this.id = id;
        x(xPos);
        y(yPos);
        childLayoutHorizontal();
        alignCenter();
        valignCenter();
        backgroundColor("#0000");
        // The image carries the click handler and the sound, so only the picture itself reacts to
        // clicks, not the label.
        image(new ImageBuilder(id + "_but_image") {{
            x("0");
            y("0");
            imageMode("Normal");
            filename("/Interface/Gui/BlackMarket/GUI-blackmarket_bidbutton_off.png");
            valignCenter();
            alignCenter();
            childLayoutAbsolute();
            interactOnClick(method);
            onClickEffect(new EffectBuilder("playSound") {{
                effectParameter("sound", "button_click");
            }});
        }});
        text(new TextBuilder("radioText_" + id) {{
            x("15");
            y("15");
            paddingRight("15px");
            height("20");
            text(text);
            textHAlignLeft();
            textVAlignBottom();
            font("Interface/Fonts/ChaosDialog_bold.fnt");
            color(Color.BLACK);
        }});

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Only the field changes; the element ids built in the constructor keep the original id.
        this.id = id;
    }

}
