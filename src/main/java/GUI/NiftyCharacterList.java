/*
 * Lists saved characters as rows: each player becomes a NiftyItemList showing the name (marked RIP
 * if perma-killed), template and level, in gold for permadeath characters.
 */
package GUI;

import Enum.ObjectStateEnum;
import Enum.TemplateEnum;

import Manager.GameManager;

import Serialization.SavablePlayer;

import java.util.TreeMap;

public class NiftyCharacterList extends NiftyList<SavablePlayer> {

    public NiftyCharacterList(String id, String w, String h, TreeMap<String, SavablePlayer> list) {
        super(id, w, h,list);
    }

    @Override
    public void buildNiftyItemList() {
        for (SavablePlayer value : list.values()) {
            NiftyItemList listItem = new NiftyItemList(value.printMe(),value.isPermaKilled()?value.getName()+" - RIP":value.getName(),TemplateEnum.values()[(int)value.getValue(ObjectStateEnum.TEMPLATE.name())].name()+" lvl "+(int)value.getSavableLanneTia().getLvl(), "100%", "60", value,value.isPermaDeath()?"#ffcc00":"#FFFF",value.isPermaDeath());
            panel(listItem);
            // This reads as (!GAME_HARDCORE) == isPermaDeath, so a row is tinted red when the
            // character's permadeath flag differs from the current hardcore setting.
            if(!GameManager.GAME_HARDCORE==value.isPermaDeath()){
                listItem.backgroundColor("#f003");
            }

        }
    }
}
