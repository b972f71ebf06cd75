package GUI;

import Manager.GameManager;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

import java.util.Collection;
import java.util.TreeMap;

/**
 * Teleporter window: a message area plus one button per destination from the map, keyed by
 * destination number.
 */
public class NiftyTeleporter extends NiftyWindow
{
	private NiftyTeleporterList niftyTeleporterList;
        private Element text;
        
        public NiftyTeleporter(TreeMap<Integer,String> map){
            this("0px","0px", map);
        }
        
        
        public NiftyTeleporter(String x,String y,TreeMap<Integer,String> map){
            this("teleporterFrame","TELEPORTER","Drenel RuneGath","",x,y,map);
        }

	/**
	 * The map's keys become button ids and its values become labels. A null map builds no buttons.
	 */
	public NiftyTeleporter(String id, String title, String subtitle, String caption,String x, String y, TreeMap<Integer,String> map) {
		super(id, title, subtitle, caption, x, y);
                
                
                backgroundImage("/Interface/Gui/GUI-TP_frame.png");
               
                main.childLayoutVertical();
                main.alignCenter();
                
                PanelBuilder textPanel = new PanelBuilder("textPanel"){{
                    childLayoutVertical();
                    alignCenter();
                    height("40%");
                    
                    // This id has to equal id+"_text" for customBind to find the element, which
                    // only holds for the default id "teleporterFrame".
                    text(new TextBuilder("teleporterFrame_text"){{
                        text("Just choose a destination, you will be there in a blink of eyes !");
                        font("Interface/Fonts/ChaosDialog.fnt");
                        wrap(true);
                        color("#000f");
                        width("90%");
                        textHAlignCenter();
                    }});
                    
                    
                }};
                
                
                 
                
                niftyTeleporterList = new NiftyTeleporterList(map);
                
                main.panel(textPanel);
		main.panel(niftyTeleporterList);
               
		
                // its not visible by default
		visible(false);
                
                
	}
        
        
        /**
        * This method overrides the openAction of the NiftyWindow.
        * After opening, it lets the mod manage the teleporter state of this screen.
        */
       @Override
       public void openAction(){
           super.openAction();
            // The mod manager receives this screen on every open, so this window has to be bound
            // before it is first opened.
            GameManager.mod.manageTeleporter(screen);
       }
       
       /**
        * Displays the current state of the teleporting mechanism.
        * @param time - The time left, in seconds.
        * @param ready - Whether a teleport is available; it shows or hides the
        * element "1" and selects the displayed message.
        */

       public void update(float time, boolean ready){
       
              // "1" is the button id built from map key 1, looked up under the fixed frame id.
              screen.findElementByName("teleporterFrame").findElementById("1").setVisible(ready);
           
           if(ready){
            // time is in seconds. For example, 125.7 gives "2 minute(s) 5 second(s)" because both
            // parts are truncated.
            text.getRenderer(TextRenderer.class).setText("Join now the Arena and show us your talent !"+System.getProperty("line.separator")+(int)(time/60)+" minute(s) "+(int)(time%60)+" second(s) till the end of this round.");
           }else{
               text.getRenderer(TextRenderer.class).setText("Get ready to fight, chosen one..."+System.getProperty("line.separator")+"The battle will start in "+(int)(time/60)+" minute(s) "+(int)(time%60) +" second(s) !");
           }
                       text.getRenderer(TextRenderer.class).setLineWrapping(true);

           // Both the text and its parent are laid out again so the new wrapped lines resize the
           // panel.
           text.layoutElements();
           text.getParent().layoutElements();
       
       }

       /**
        * Shows the Teleporter elements whose ID is in the given collection
        * and hides the others.
        */
       public void updateList(Collection<Integer> list){
        // The buttons are named by the map's keys, the teleporter ids.
        for(Integer b : niftyTeleporterList.getList().keySet()){
                // Before binding, screen is null and nothing changes.
                if(screen != null){
                  Element myButton = screen.findElementByName("" + b);
                  if(myButton != null){
                  if(list.contains(b)){
                    myButton.show();
                  }else{
                    myButton.hide();
                  }
                  }
             }
        }
          
       }

       
       /**
        * Shows the Teleporter element with the given ID.
        */
       public void activateTp(String s){
           
           // Throws NullPointerException if no element has id s.
           screen.findElementByName(s).show();
       }

    @Override
    public void customBind(final Nifty nifty, final Screen screen) {
        this.screen = screen;
        this.nifty = nifty;
        text = screen.findElementByName(id+"_text");
        
    }

    public Screen getScreen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public Nifty getNifty() {
        return nifty;
    }

    public void setNifty(Nifty nifty) {
        this.nifty = nifty;
    }

	

}
