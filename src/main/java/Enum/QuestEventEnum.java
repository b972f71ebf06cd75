/*
 * Lists quest event kinds and declares the observer interface that receives CustomStateEvent
 * notifications.
 */
package Enum;

import CustomListener.CustomStateEvent;

public enum QuestEventEnum {
    dead,
    count,
    speak,
    explore,
    pick,
    interact,
    done,
    assasinate,
    rescue,
    duel;
    
    /**
     * Returns the first constant, in declaration order, whose name occurs inside evtName, or null
     * when none does.
     */
    public static QuestEventEnum getEvent(String evtName) {
        for (QuestEventEnum qee : QuestEventEnum.values()) {
            if (evtName.contains(qee.name())) {
                return qee;
            }
        }
        return null;
    }
    
    public static interface QuestEventUser {
        public <T> void notifyEventObserver(CustomStateEvent<T> event);
    }
}
