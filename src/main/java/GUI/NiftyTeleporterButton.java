/*
 * Builds a transparent, centred clickable whose image swaps between off, on and pushed pictures on
 * hover and click. It shows a text label over the image. The click runs the method string it is
 * given.
 */
package GUI;

import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.TextBuilder;

final class NiftyTeleporterButton extends AbstractNiftyClickable {
	public NiftyTeleporterButton(final String id, final String w,final String h,final String method,final String display) {
		
		super(id, w, h);
                
                this.alignCenter();
                this.valignCenter();
                
                // The three states share one image element; the effects below only change which
                // file it shows.
                String imageOn = "/Interface/Gui/GUI-button_TP_on.png";
                String imageOff = "/Interface/Gui/GUI-button_TP_off.png";
                String imagePushed = "/Interface/Gui/GUI-button_TP_push.png";
                
                // "#0000" has zero alpha, so only the image is visible, not a panel colour.
                backgroundColor("#0000");
                
                // The click action sits on the image rather than the outer panel, so the clickable
                // area is the picture itself.
                image(new ImageBuilder(id+"_but_image"){{
                                imageMode("Normal");
                                filename(imageOff);
                                valignCenter();
                                alignCenter();
                                childLayoutAbsoluteInside();
                                interactOnClick(method);
                                
                                // While hovered, the image shows the "on" picture and falls back
                                // to "off" when the effect ends.
                                onHoverEffect(new HoverEffectBuilder("changeImage"){{
                                     neverStopRendering(false);
                                     effectParameter("active", imageOn);
                                     effectParameter("inactive", imageOff);
                                }});
                                // Both parameters are the "off" picture, so leaving the button
                                // always restores the idle look.
                                onEndHoverEffect(new HoverEffectBuilder("changeImage"){{
                                     neverStopRendering(false);
                                     effectParameter("active", imageOff);
                                     effectParameter("inactive", imageOff);
                                }});
                                // The pushed picture flashes for a length of 100 and then returns
                                // to "off".
                                onClickEffect(new EffectBuilder("changeImage"){{
                                     neverStopRendering(false);
                                     effectParameter("active", imagePushed);
                                     effectParameter("inactive", imageOff);
                                     effectParameter("length","100");
                                }});
                                // The label sits 35px in and 7px down inside the image, so it is
                                // drawn on top of the button graphic.
                                text(new TextBuilder(){{
                                     
                                     alignCenter();
                                     y("7px");
                                     x("35px");
                                     textVAlignCenter();
                                     
                                     text(display);
                                     font("Interface/Fonts/ChaosDialog.fnt");
                                     color("#deff");
                                
                                }});
                
                                
                           }});
                
		
	
		
        
        
        }

	

	
}
