/*
 * Wraps a QuestManager's network-data array for saving under the fixed name "QuestManager". A null
 * array becomes an empty one, so the getter never returns null.
 */
package Serialization;

import Manager.QuestManager;

public class SavableQuestManager extends SavableEntity {

    private Object[] networkData;

    public SavableQuestManager(Object[] networkData) {
        super("QuestManager");
        if(networkData != null)
        this.networkData = networkData;
        else
        this.networkData = new Object[0];
    }

    public SavableQuestManager(QuestManager manager){
        this(manager.getNetworkData());
    }

    public Object[] getNetWorkData() {
        return networkData;
    }

}
