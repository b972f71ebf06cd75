package GUI;

import CustomListener.State;

import Entity.QuestObjective;

import Interaction.Quest;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

import java.util.Observable;
import java.util.Observer;

/**
 * Text line that mirrors a quest State: whenever the observed State notifies, the line is
 * rewritten as the objective text followed by "value / end value".
 */
public class NiftyStateListener extends TextBuilder implements Observer{

    
   
 private Element element;
 private String id;
private State<?> state;
private Quest quest;
private boolean finalStep;

   /**
	 * Creates a new definition of a QuestObjective text area.
	 * This will create an area and a text that can be attached to an observing state, and that will automatically 
         * displays the number of steps that the player must perform in order to complete it. 
	 * @param id - the id of the text. Should be unique.
         * @param text - The initial text of the objective
	 */
    public NiftyStateListener(String id, String text) {
        
        // The builder id is also the lookup key used by customBind, so the same id must reach the
        // built element.
        super(id);
        this.id = id;
                
        text(text);
        font("Interface/Fonts/ChaosDialog.fnt");
        wrap(true);
        // Four-digit hex colour in Nifty's RGBA short form; "#ffff" is opaque white.
        color("#ffff");
        width("95%");
        height("12px");
        textVAlignTop();
        textHAlignCenter();
        
    }

	/**
	 * Must run after the screen is built. Until then element is null and setText would throw a
	 * NullPointerException.
	 */
	public void customBind(final Nifty nifty, final Screen screen) {
		this.element = screen.findElementByName(getId());
                
                
                
	}

    @Override
    public void update(Observable o, Object args) {
        
       // The State name is the key into both the quest's events and its end values, and the State
       // value must be an Integer or the cast fails. For example, a value of 3 with an end value
       // of 5 shows "text   3 / 5".
       setText(""+ ((QuestObjective)quest.getEvents().get(state.getName())).getText()+"   "+(Integer)state.getValue()+" / "+quest.getEndValue(state.getName()));
                
    }
    
    /**
     * The previously observed State is not released here, so call releaseState first to stop it
     * from still driving this text.
     */
    public void observeState(State<?> s){
        state = s;
        state.addObserver(this);
    }
    
    /**
     * Safe to call repeatedly. Once the field is null, later calls do nothing.
     */
    public void releaseState(){
        if(state != null){
            state.deleteObserver(this);
            state = null;
        }
        
    }
    
    public void setFinalStep(boolean b){
        finalStep = b;
    }
    
    public boolean isFinalStep(){
        return finalStep;
    }
    
    public void setText(String s){
        element.getRenderer(TextRenderer.class).setText(s);
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public State<?> getS() {
        return state;
    }

    /**
     * Swaps the State without moving the observer registration; observeState and releaseState
     * handle that part.
     */
    public void setS(State<?> s) {
        this.state = s;
    }

    public Quest getQuest() {
        return quest;
    }

    public void setQuest(Quest quest) {
        this.quest = quest;
    }
    
    
    
}
