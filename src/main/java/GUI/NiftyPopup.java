/*
 * Builds a hidden 326x162 popup panel with an image background, a wrapping text line showing
 * placeholder text, and a bottom row of Yes and No buttons. The buttons call closePopup(0) and
 * closePopup(1) on the screen's controller. Once a screen containing the panel exists, customBind
 * looks up the built element by id and keeps it for later use.
 */
package GUI;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.screen.Screen;

public class NiftyPopup extends PanelBuilder {
    /**
     * Null until customBind finds the built element.
     */
    Element element;
    
    public NiftyPopup(){
        // This id has to match the lookup in customBind.
        super("popupPanel");
        childLayoutAbsolute();
        visible(false);
        backgroundImage("/Interface/Gui/GUI-quest_cancel.png");
        imageMode("Normal");
        width("326px");
        height("162px");

        text(new TextBuilder("text_popup") {{
            this.x("30px");
            this.y("80px");
            width("270px");
            font(NiftyModule.FONT_DIALOG);
            this.textHAlignLeft();
            this.wrap(true);
            this.text("Je suis un popup ?");
            this.textVAlignCenter();
        }});
        
        // Sits at y 142 with a height of 20, which fills the bottom 20px of the 162px panel.
        panel(new PanelBuilder() {{
            x("0px");
            y("142px");
            width("100%");
            height("20px");
            childLayoutCenter();
            alignCenter();
            valignCenter();
            
            
            panel(new PanelBuilder() {{
            width("80%");
            childLayoutHorizontal();
            // The closePopup argument is 0 for Yes and 1 for No.
            panel(new NiftyButton("Yes",NiftyModule.BUT_SMALL_W,NiftyModule.BUT_SMALL_H,"closePopup(0)",1));
            panel(new NiftyButton("No",NiftyModule.BUT_SMALL_W,NiftyModule.BUT_SMALL_H,"closePopup(1)",1));

            }});
            
        }});
    }
    
    
    public void customBind(Nifty nifty, Screen screen){
        // Holds null if the given screen does not contain popupPanel.
        setElement(screen.findElementByName("popupPanel"));
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }
    
}
