/*
 * Builds a 16 by 16 Nifty map marker for one character, showing its god icon as the background and
 * carrying a hover hint. The id is MapCharacterSpot_ plus the character id.
 */
package GUI;

import Entity.GameCharacter;

import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;

/**
 * create GUI spot <br> wrapper for prefabs Elements
 *
 */
class MapCharacterSpot extends PanelBuilder {

    public MapCharacterSpot(final GameCharacter character) {

        super("MapCharacterSpot_" + character.getId());

        //general panel properties
        width("16");
        height("16");
        visible(true);
       
        imageMode("Normal");

        //image
        backgroundImage("Interface/Gui/Map/GUI-" + character.getTemplateEnum().getGod().toLowerCase() + "_ico.png");        

        //Hint        
        onHoverEffect(new HoverEffectBuilder("hint") {
            {
                // The hint text is empty here; it appears with no delay, to the right of the spot.
                effectParameter("hintText", "");
                effectParameter("hintDelay", "0");
                effectParameter("offsetX", "right");
            }
        });
    }
}
