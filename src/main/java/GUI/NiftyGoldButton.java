package GUI;

import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;

/**
 * A button drawn with trash-button images that calls the method on release. The index, name and
 * enabled arguments are taken but not used by this constructor.
 */
public class NiftyGoldButton extends PanelBuilder {

    /**
     * @param id
     * @param width
     * @param height
     * @param method
     * @param index
     * @param name
     * @param enabled
     */
    public NiftyGoldButton(final String id, final String width, final String height, final String method, final int index, final String name, final boolean enabled) {
        super(id);
        childLayoutCenter();
        width(width);
        height(height);

        alignCenter();
        valignCenter();
        visibleToMouse(true);

        // Every NiftyGoldButton uses these same images, whatever the id or name.
        final String imageOn = "/Interface/Gui/GUI-button_trash_on.png";
        final String imageOff = "/Interface/Gui/GUI-button_trash_off.png";
        final String imagePush = "/Interface/Gui/GUI-button_trash_push.png";

        backgroundColor("#0000");

        // Build the image of this button.
        image(new ImageBuilder(id + "_but_image") {

            {
                imageMode("Normal");
                filename(imageOff);
                valignCenter();
                alignCenter();
                childLayoutOverlay();
                interactOnRelease(method);
                // Hover shows the "on" image. Ending the hover sets both states to the "off"
                // image, which resets it.
                onHoverEffect(new HoverEffectBuilder("changeImage") {
                    {
                        neverStopRendering(false);
                        effectParameter("active", imageOn);
                        effectParameter("inactive", imageOff);
                    }
                });
                onEndHoverEffect(new HoverEffectBuilder("changeImage") {
                    {
                        neverStopRendering(false);
                        effectParameter("active", imageOff);
                        effectParameter("inactive", imageOff);
                    }
                });
                // The click shows the push image for 100 ms, then goes back to off.
                onClickEffect(new EffectBuilder("changeImage") {
                    {
                        neverStopRendering(false);
                        effectParameter("active", imagePush);
                        effectParameter("inactive", imageOff);
                        effectParameter("length", "100");

                    }
                });
            }
        });
    }

    /**
     * @param id
     * @param method
     * @param index
     * @param x
     * @param y
     */
    public NiftyGoldButton(final String id, final String method, final int index, final String x, final String y) {
        // The default size is 80% by 20% of the parent. The name defaults to the id, and enabled
        // is always false.
        this(id, "80%", "20%", method, index, id, false);
        x(x);
        y(y);
    }

    /**
     * @param id
     * @param method
     * @param index
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public NiftyGoldButton(final String id, final String method, final int index, final String x, final String y, final String width, final String height) {
        this(id, width, height, method, index, id, false);
        x(x);
        y(y);
    }

    /**
     * @param id
     * @param method
     * @param index
     */
    public NiftyGoldButton(final String id, final String method, final int index) {
        this(id, "80%", "20%", method, index, id, false);
    }

    /**
     * @param id
     * @param method
     */
    public NiftyGoldButton(final String id, final String method) {
        // The index defaults to 1 in this and the other constructors without an index.
        this(id, "80%", "20%", method, 1, id, false);
    }

    /**
     * @param id
     * @param width
     * @param height
     * @param method
     */
    public NiftyGoldButton(final String id, final String width, final String height, final String method) {
        this(id, width, height, method, 1, id, false);
    }

    /**
     * @param id
     * @param width
     * @param height
     * @param method
     * @param name
     */
    public NiftyGoldButton(final String id, final String width, final String height, final String method, final String name) {
        this(id, width, height, method, 1, name, false);
    }

    /**
     * @param id
     * @param width
     * @param height
     * @param method
     * @param name
     * @param index
     */
    public NiftyGoldButton(final String id, final String width, final String height, final String method, final String name, final int index) {
        this(id, width, height, method, index, name, false);
    }

    /**
     * @param id
     * @param width
     * @param height
     * @param method
     * @param index
     */
    public NiftyGoldButton(final String id, final String width, final String height, final String method, final int index) {
        this(id, width, height, method, index, id, false);
    }

}
