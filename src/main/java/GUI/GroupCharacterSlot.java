/*
 * Builds a 100 by 22 horizontal Nifty row for one character in a group list: the character's god
 * icon at 16 by 16, then its name in white dialog font. The panel id is GroupCharacterSlot_ plus
 * the character id, so two characters with the same id would produce clashing element ids.
 */
package GUI;

import Entity.GameCharacter;

import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.tools.Color;

/**
 * create GUI group spot <br> wrapper for prefabs Elements
 *
 */
class GroupCharacterSlot extends PanelBuilder {

    public GroupCharacterSlot(final GameCharacter character) {

        super("GroupCharacterSlot_" + character.getId());

        //general panel properties
        width("100");
        height("22");
        visible(true);

        childLayoutHorizontal();        
        
        imageMode("Normal");

        image(new ImageBuilder() {
            {
                y("0");
                width("16");
                height("16");
                imageMode("Normal");               
                // The god name is lowercased into the path, so a god named "Sun" gives
                // Interface/Gui/Map/GUI-sun_ico.png.
                filename("Interface/Gui/Map/GUI-" + character.getTemplateEnum().getGod().toLowerCase() + "_ico.png");
            }
        });

        text(new TextBuilder() {
            {
                y("0");
                width("100");
                
                font("Interface/Fonts/ChaosDialog.fnt");
               
                color(Color.WHITE);
                text(character.getName());                
                alignCenter();
                textVAlignTop();  
                textHAlignLeft();
                
            }
        });
    }
}
