/*
 * Stores a quest item as one byte holding a QuestItemEnum ordinal, set from the enum or from an
 * int. The int form is narrowed, so 200 is stored and returned as -56.
 */
package Serialization;

import Enum.QuestItemEnum;

public class SavableQuestItem extends SavableItem{

    private byte questItemEnumOrdinal;

    public SavableQuestItem(){

    }

    public SavableQuestItem(int i){
        this.questItemEnumOrdinal = (byte) i;
    }

    public SavableQuestItem(QuestItemEnum qie){
        this.questItemEnumOrdinal = (byte) qie.ordinal();
    }

    public int getQuestItemEnumOrdinal() {
        return questItemEnumOrdinal;
    }

    public void setQuestItemEnumOrdinal(byte questItemEnumOrdinal) {
        this.questItemEnumOrdinal = questItemEnumOrdinal;
    }
}
