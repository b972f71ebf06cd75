/*
 * Keeps the quest book: every quest of tiers 1 to 3 is built and registered at construction, keyed
 * by name, through the generic EventManager. Observed state changes arrive in update, which runs
 * the base handling first and then reloads the quest log when the quest currently shown reports
 * done. Progress is exchanged over the network as flat rows of tier, quest enum ordinal, objective
 * id and current value. Lookups find quests by tier together with either their first objective's
 * event or their GUI slot.
 */
package Manager;

import CustomListener.CustomStateEvent;
import CustomListener.StateObserver;

import Entity.QuestObjective;

import Enum.QuestEnum;
import Enum.QuestEventEnum;

import GUI.NiftyModule;

import Interaction.Quest;

import Serialization.SavableQuestManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Observable;

public class QuestManager extends EventManager<String, String, Quest> {
    // Enum Map
    private final EnumMap<QuestEventEnum, Integer> questEventEnumKeyMap = new EnumMap<QuestEventEnum, Integer>(QuestEventEnum.class);

    public QuestManager() {
        super("QuestBook");

        // Init Enum Map
        questEventEnumKeyMap.put(QuestEventEnum.dead, 0);
        questEventEnumKeyMap.put(QuestEventEnum.assasinate, 1);
        questEventEnumKeyMap.put(QuestEventEnum.duel, 2);
        questEventEnumKeyMap.put(QuestEventEnum.rescue, 3);
        questEventEnumKeyMap.put(QuestEventEnum.interact, 4);

        // Init Quest. All quest are accepted by default
        for(int tier = 1; tier <= 3; tier ++) {
            // Each quest's GUI slot is its main event's index capped at 3, so rescue (3) and
            // interact (4) both land in slot 3; a main event outside the five mapped values yields
            // null and the unboxing fails.
            for(QuestEnum questEnum : QuestEnum.getQuestTier(tier)) {
                Quest newQuest = questEnum.getQuestInstance();
                newQuest.setTier(tier);
                newQuest.setGuiIndex(Math.min(3, questEventEnumKeyMap.get(questEnum.getMainEvent())));
                this.acceptQuest(newQuest);
            }
            
        }
        
    }

    @Override
    public void updateObjectList() {
        
    }

    /**
     * The quest is stored first, and then its observers are initialised with the same name that
     * keys it in the book.
     */
    public final void acceptQuest(Quest q) {
        this.registerObject(q.getName(), q);
        q.iniObs(q.getName());
    }

    //Update quest observers and refresh the quest log
    @Override
    public void update(Observable objEvent, Object eventName) {
        super.update(objEvent, eventName);
        CustomStateEvent actionEvent = (CustomStateEvent) eventName;
        StateObserver stateObj = (StateObserver) objEvent;
        Quest q = getQuest(stateObj.getName());
        
        // Reload the quest in the log when the active quest is done
        if(actionEvent.getName().equals(QuestEventEnum.done.name()) 
        && NiftyModule.questLog.isActiveQuest(stateObj.getName())) {
            NiftyModule.questLog.loadQuest(q);
        }
        
    }

    @Override
    public void resetObserverObjectList() {
        // Detaches every observer from every objective of every quest, leaving the quests
        // registered but no longer notified.
        for(Quest que : objectList.values()) {
            for(QuestObjective qo : que.getEvents().values()) {
               qo.getObj().getObservable().deleteObservers();
            }
        }
    }

    public SavableQuestManager getSavableQuestManager() {
        return new SavableQuestManager(this);
    }

    public void setWithNetworkData(Object[] qr) {
        for(Object q : qr) {
            Object[] qarray = (Object[]) q;
            // Rows with a value of 0 or less are skipped; for {1, 2, "obj", 5} the quest named by
            // the title of QuestEnum.values()[2] gets objective "obj" set to 5.
            if((Integer) qarray[3] > 0) {
                Quest quest = getQuest(QuestEnum.values()[(Integer) qarray[1]].getTitle());
                quest.setValue((String)qarray[2],(Integer)qarray[3]);
            }
        }
    }

    public Object[] getNetworkData() {
        List<Object[]> ret = new ArrayList<Object[]>();
        for(Quest q : objectList.values()) {
            for(QuestObjective qobj : q.getEvents().values()) {
                 // Each objective becomes one row, so a quest with three objectives adds three
                 // rows that share the same tier and ordinal.
                 Object[] object = {q.getTier(),QuestEnum.valueOf(q.getQuestEnumName()).ordinal(), qobj.getId(), q.getCurrentValue(qobj.getId())};
                 ret.add(object);
            }
            
        }
        return ret.toArray();
    }
    
    public Quest getQuestFromTier(int tier, QuestEventEnum evtEnum) {
        
        for(Quest q : objectList.values()) {
            // Only the first objective in the events map's iteration order is compared, so each
            // quest needs at least one objective; the first matching quest in the book's iteration
            // order wins.
            if(((QuestObjective) q.getEvents().values().toArray()[0]).getEvent().equals(evtEnum) && q.getTier() == tier) {
                return q;
            }
            
        }
        return null;
    }
    
    public Quest getQuestFromTier(int tier, int index) {
        
        for(Quest q : objectList.values()) {
            // Several quests of one tier can share slot 3, and this returns whichever the book
            // yields first, or null when none matches.
            if(q.getGuiIndex() == index && q.getTier() == tier) {
                return q;
            }
            
        }
        return null;
    }
    
    public boolean isQuestDone(String name) {
        // The name must be registered, since a missing entry gives null here.
        return objectList.get(name).isDone();
    }
    
    public int getNbDoneQuest() {
        int count = 0;
        for(Quest q : objectList.values()) {
            if(q.isDone()) {
                count++;
            }
        }
        return count;
    }

    public boolean hasQuest(String name) {
        return getQuest(name) != null;
    }

    public Quest getQuest(String name) {
        return getObject(name);
    }

}
