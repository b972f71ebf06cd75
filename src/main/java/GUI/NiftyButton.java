/*
 * Builds a clickable image button whose off, hover and pushed images are chosen by an integer type
 * code. The main constructor picks the three image paths, then builds an image element that calls
 * the given click method, changes images on hover, end of hover and click, plays a click sound,
 * and adds a caption for types 0 and 1. The other constructors supply defaults (80% by 20% size,
 * type 1, caption equal to the id, no scaling) and some also set a position.
 */
package GUI;

import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.TextBuilder;

public class NiftyButton extends AbstractNiftyClickable {

    
    /**
     * w and h size both the outer clickable and the inner image; scaleToDim chooses "Resize",
     * which stretches the image to that size, over "Normal".
     */
    public NiftyButton(final String id, final String w, final String h, final String clickMehotd, final int buttonType,final String display, final boolean scaleToDim) {
        super(id,w,h);
        this.alignCenter();
        this.valignCenter();
        String imageOn;
        String imageOff;
        String imagePush;
        // Codes 0 to 13 each map to a set of images, and any other code falls back to the images
        // of type 0. Types 3 and 10 have no separate push image: type 3 shows its on image when
        // pushed and type 10 shows its off image.
        switch (buttonType) {
            case 0:
                imageOn = "/Interface/Gui/GUI-button_on.png";
                imageOff = "/Interface/Gui/GUI-button_off.png";
                imagePush = "/Interface/Gui/GUI-button_push.png";
                break;
            case 1:
                imageOn = "/Interface/Gui/GUI-button_small_on.png";
                imageOff = "/Interface/Gui/GUI-button_small_off.png";
                imagePush = "/Interface/Gui/GUI-button_small_push.png";
                break;
            case 2:
                imageOn = "/Interface/Gui/GUI-button_trash_on.png";
                imageOff = "/Interface/Gui/GUI-button_trash_off.png";
                imagePush = "/Interface/Gui/GUI-button_trash_push.png";
                break;
            case 3:
                imageOn = "/Interface/Gui/GUI-button_close_on.png";
                imageOff = "/Interface/Gui/GUI-button_close_off.png";
                imagePush = "/Interface/Gui/GUI-button_close_on.png";
                break;
            case 4:
                imageOn = "/Interface/Gui/GUI-button_TP_on.png";
                imageOff = "/Interface/Gui/GUI-button_TP_off.png";
                imagePush = "/Interface/Gui/GUI-button_TP_push.png";
                break;
            case 5:
                imageOn = "/Interface/Gui/LanneTia/GUI-lannetia_button_1_on.png";
                imageOff = "/Interface/Gui/LanneTia/GUI-lannetia_button_1_off.png";
                imagePush = "/Interface/Gui/LanneTia/GUI-lannetia_button_1_push.png";
                break;
            case 6:
                imageOn = "/Interface/Gui/LanneTia/GUI-lannetia_button_2_on.png";
                imageOff = "/Interface/Gui/LanneTia/GUI-lannetia_button_2_off.png";
                imagePush = "/Interface/Gui/LanneTia/GUI-lannetia_button_2_push.png";
                break;
            case 7:
                imageOn = "/Interface/Gui/LanneTia/GUI-lannetia_button_3_on.png";
                imageOff = "/Interface/Gui/LanneTia/GUI-lannetia_button_3_off.png";
                imagePush = "/Interface/Gui/LanneTia/GUI-lannetia_button_3_push.png";
                break;
            case 8:
                imageOn = "/Interface/Gui/GUI-button_prevpage_on.png";
                imageOff = "/Interface/Gui/GUI-button_prevpage_off.png";
                imagePush = "/Interface/Gui/GUI-button_prevpage_push.png";
                break;
            case 9:
                imageOn = "/Interface/Gui/GUI-button_nextpage_on.png";
                imageOff = "/Interface/Gui/GUI-button_nextpage_off.png";
                imagePush = "/Interface/Gui/GUI-button_nextpage_push.png";
                break;
            case 10:
                imageOn = "/Interface/Gui/BlackMarket/GUI-blackmarket_bidbutton_on.png";
                imageOff = "/Interface/Gui/BlackMarket/GUI-blackmarket_bidbutton_off.png";
                imagePush = "/Interface/Gui/BlackMarket/GUI-blackmarket_bidbutton_off.png";
                break;
            case 11:
                imageOn = "/Interface/Gui/Arcanist/GUI-arcanist_line_on.png";
                imageOff = "/Interface/Gui/Arcanist/GUI-arcanist_line_off.png";
                imagePush = "/Interface/Gui/Arcanist/GUI-arcanist_line_push.png";
                break;
            case 12:
                imageOn = "/Interface/Gui/Arcanist/GUI-arcanist_value_on.png";
                imageOff = "/Interface/Gui/Arcanist/GUI-arcanist_value_off.png";
                imagePush = "/Interface/Gui/Arcanist/GUI-arcanist_value_push.png";
                break;
            case 13:
                imageOn = "/Interface/Gui/GUI-button_sort_on.png";
                imageOff = "/Interface/Gui/GUI-button_sort_off.png";
                imagePush = "/Interface/Gui/GUI-button_sort_push.png";
                break;
                default:
                imageOn = "/Interface/Gui/GUI-button_on.png";
                imageOff = "/Interface/Gui/GUI-button_off.png";
                imagePush = "/Interface/Gui/GUI-button_push.png";
                break;
        }
        // The transparent background leaves only the image visible.
        backgroundColor("#0000");
        image(new ImageBuilder(id + "_but_image") {

            {
                if(scaleToDim){
                    imageMode("Resize");
                }else{
                    imageMode("Normal");
                }
                
                filename(imageOff);
                valignCenter();
                alignCenter();
                childLayoutAbsolute();
                interactOnClick(clickMehotd);
                width(w);
                height(h);
                // Hover shows the on image, end of hover sets both states to off so the button
                // returns to its resting look, and a click shows the push image for 100 ms before
                // going back to off.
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
                onClickEffect((new EffectBuilder("changeImage") {

                    {
                        neverStopRendering(false);
                        effectParameter("active", imagePush);
                        effectParameter("inactive", imageOff);
                        effectParameter("length", "100");
                    }
                }));
                // A second click effect plays the "button_click" sound alongside the image swap.
                onClickEffect(new EffectBuilder("playSound") {

                    {
                        effectParameter("sound", "button_click");
                    }
                });
                // Only types 0 and 1 get a caption, in the same font, at 12px and 5px from the top
                // respectively; a fallback code such as 99 uses the type 0 images but gets no
                // caption.
                if (buttonType < 2) {
                    text(new TextBuilder(id + "_caption") {

                        {
                            x("0px");
                            if (buttonType == 1) {
                                y("5px");
                                font("Interface/Fonts/ChaosTitle15.fnt");
                            } else {
                                y("12px");
                                font("Interface/Fonts/ChaosTitle15.fnt");
                            }
                            width("100%");
                            height("100%");
                            text(display);
                            textHAlignCenter();
                            wrap(true);
                            color("#deff");
                        }
                    });
                }


            }
        });


    }

    /**
     * Default 80% by 20% size, caption equal to the id and no scaling, then placed at x,y.
     */
    public NiftyButton(final String id, final String clickMethod, final int buttonType, final String x, final String y) {
        this(id, "80%", "20%", clickMethod, buttonType, id,false);
        this.x(x);
        this.y(y);
    }

        /**
         * Explicit size and position, with scaling on so the image is stretched to w by h.
         */
        public NiftyButton(final String id, final String clickMethod, final int buttonType,final String x, final String y, final String w,final String h) {
        this(id, w, h, clickMethod, buttonType,id,true);
        this.x(x);
        this.y(y);
    }
    /**
     * Same defaults as above but with no position set.
     */
    public NiftyButton(final String id, final String clickMethod, final int buttonType) {
        this(id, "80%", "20%", clickMethod, buttonType, id,false);
    }

    /**
     * Uses type 1, the small button, at the default size.
     */
    public NiftyButton(final String id, final String clickMethod) {
        this(id, "80%", "20%", clickMethod, 1, id,false);
    }

    public NiftyButton(final String id,final String w,final String h, final String clickMethod) {
        this(id, w, h, clickMethod, 1, id,false);
    }

    /**
     * Small button with an explicit size and a caption that differs from the id.
     */
    public NiftyButton(final String id,final String w,final String h, final String clickMethod, final String display) {
        this(id, w, h, clickMethod, 1, display,false);
    }


    /**
     * Explicit size, caption and type, with no scaling.
     */
    public NiftyButton(final String id,final String w,final String h, final String clickMethod, final String display,final int buttonType) {
        this(id, w, h, clickMethod, buttonType, display,false);
    }
    
    /**
     * Explicit size and type, with the id as caption.
     */
    public NiftyButton(final String id,final String w,final String h, final String clickMethod, final int buttonType) {
        this(id, w, h, clickMethod, buttonType, id,false);
    }
}
