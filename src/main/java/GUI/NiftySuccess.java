/*
 * Builds a hidden 357x540 success window with a picture, a close button and a wrapped text block,
 * all placed absolutely. The constructor only declares the layout; customBind must run before
 * setWith, because it is what fills the image and text fields by looking up the ids the
 * constructor gave them. setWith then swaps in the tier's picture and dialog text, and opening the
 * window plays a sound.
 */
package GUI;

import Enum.ActionDialogEnum;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

public class NiftySuccess extends NiftyWindow {

	
        private Element image;
        private Element text;
        
	public NiftySuccess() {
		
		super("SuccessFrame", "0", "0");
                
                childLayoutAbsolute();
		width("357");
		height("540");
                visible(false);
                
		
                // The id suffix "_image" must match the lookup in customBind, or image stays null.
                image(new ImageBuilder(id+"_image") {{
                    x("0");
                    y("0");
                    alignCenter();
                    filename("Interface/Gui/GUI-boss_down_1.png");
                    
                }});
                
                
                // The button's click action toggles this same window by its id, so it serves as
                // the close control.
                panel(new NiftyButton("closeButton_" + id, "toggleWindow(" + id +")", 3, "329", "44", "26", "26"));
                
                text(new TextBuilder(id+"_text"){{
                                x("32");
                                y("150");
                                width("90%");
                                height("350");
                                font("Interface/Fonts/ChaosDialog.fnt");
                                text("sev");
                                textHAlignLeft();
                                color(Color.BLACK);
                                wrap(true);
                    }});
                               
        }

        @Override
        public void openAction(){
            super.openAction();
             runSoundFromController("RuneSoul");
           
        }
        
        /**
         * Precondition: customBind has run. For example, tier 2 loads
         * "Interface/Gui/GUI-boss_down_2.png" and the tier-2 success dialog text.
         */
        public void setWith(int tier){
            image.getRenderer(ImageRenderer.class).setImage(NiftyModule.nifty.createImage("Interface/Gui/GUI-boss_down_"+tier+".png", false));
            text.getRenderer(TextRenderer.class).setText(ActionDialogEnum.getTierSuccessDialog(tier).getText());
            
            // The parent is laid out again so the wrapped new text is measured and placed inside
            // the 350-high box.
            text.getParent().layoutElements();

            
        }
        
       
    /**
     * Keeps nifty and screen for later use and resolves both child elements by the ids built in
     * the constructor.
     */
    @Override
    public void customBind(final Nifty nifty, final Screen screen) {
        
        this.nifty = nifty;
        this.screen = screen;
        image = screen.findElementByName(id+"_image");
        text = screen.findElementByName(id+"_text");
        
    }
    
}
