/*
 * Tracks a quest's progress by keeping one integer state per objective, plus a "done" state, in a
 * StateObserver, and advances those states from events raised by observed game objects. The
 * enum-based constructors build the states from an ordered objective map. iniObs must then run to
 * register this quest on each objective's observable, so that update() receives CustomStateEvents.
 * update() builds a key from the event's owner and event name, adds the event's integer payload to
 * the matching state, and sets done to 1 once every objective reaches its end value. Using the
 * quest opens the HUD quest screen when a GUI manager exists.
 */
package Interaction;

import CustomListener.CustomStateEvent;
import CustomListener.ObservableObject;
import CustomListener.State;
import CustomListener.StateObserver;

import Entity.AbstractGameWorldObject;
import Entity.Entity_2;
import Entity.GameCharacter;
import Entity.Npc;
import Entity.QuestObjective;

import Enum.QuestEnum;
import Enum.QuestEventEnum;

import Item.AbstractItem;
import Item.QuestItem;

import Logger.LoggerManager;

import Main.Storage;

import Manager.GameManager;

import Requests.ActionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public class Quest extends Interaction_2 implements Observer, StateObserver.ObserverUser<StateObserver<String>, String> {

    /**
     * Replaced by the description in the five-argument constructor; adaptText uses it as the quest
     * text.
     */
    private String history = "not implemented yet !";
    private AbstractItem loot = null;
    /**
     * Already multiplied by the game difficulty when set by the constructor.
     */
    private int numReward = 0;
    protected StateObserver<String> observer;
    protected String questEnumName;
    /**
     * Keyed by objective id and kept in insertion order. update() reads both the state and the
     * objective with the same key, so each key must equal its objective's id.
     */
    protected LinkedHashMap<String, QuestObjective> events;
    protected boolean completed;
    protected boolean needLoot;
    protected int tier;
    protected int guiIndex = 0;
    protected ArrayList<QuestItem> questItemList = new ArrayList<>();

    /**
     * Leaves observer and events null, so only methods that do not read them can be used;
     * getAchievement returns 0 in this case.
     */
    public Quest(String questEnumName) {
        this.questEnumName = questEnumName;
    }

    public Quest(QuestEnum questEnum) {
        this(questEnum.getTitle(), questEnum.getText(), questEnum.getNumericReward(), questEnum.getLoot(), questEnum.getEvents());
        // Overrides the title that the delegated constructor stored as questEnumName.
        this.questEnumName = questEnum.name();
        this.needLoot = questEnum.isNeedGenLoot();
    }

    public Quest(String qName, String description, int reward, AbstractItem loot, LinkedHashMap<String, QuestObjective> obj) {
        this.name = qName;
        // For example, a reward of 10 at difficulty 2 is stored as 20.
        this.numReward = reward * GameManager.GAME_DIFFICULTY;
        this.loot = loot;
        this.questEnumName = qName;
        this.events = obj;
        this.history = description;
        this.observer = new StateObserver<>(qName);
        for (QuestObjective o : obj.values()) {
            // Each objective starts at its own start value, under its id.
            createState(o.getId(), new State(o.getId(), o.getStartValue()));
        }
        // The extra "done" state starts at 0 and is set to 1 by setDone when every objective is
        // finished.
        createState(QuestEventEnum.done.name(), new State(QuestEventEnum.done.name(), 0));
    }

    @Override
    public Byte use(GameCharacter gc, GameCharacter target) {
        // Without a GUI manager nothing is shown, but the call still returns 0.
        if (Storage.getNiftyManager() != null) {
            Storage.getNiftyManager().hudScreenController.quest(this, gc.getLoc());
        }
        return 0;
    }

    @Override
    public <H> Byte use(H a, GameCharacter gc) {
        if (Storage.getNiftyManager() != null) {
            // Only world objects supply a location. Other argument types throw, but only when the
            // HUD exists.
            if (a instanceof AbstractGameWorldObject) {
                Storage.getNiftyManager().hudScreenController.quest(this, ((AbstractGameWorldObject) a).getLoc());
            } else {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        }
        return 0;
    }

    public String adaptText(GameCharacter gc, GameCharacter target) {
        // Only the target and the history text are used; gc is ignored.
        return super.adaptText(target, history);
    }

    @Override
    public final void iniObs(String owner) {
        // Needs events to be set first; the owner argument is not read.
        for (QuestObjective obj : events.values()) {
            obj.getObj().getObservable().addObserver(this);
        }
    }

    @Override
    public final <H> void createState(String owner, State<H> initialState) {
        // The state's owner is always the quest name, while the owner argument serves only as the
        // state key.
        initialState.setOwner(this.name);
        observer.addNewState(owner, initialState);
    }

    @Override
    public final <H> void createAllState(String[] arg) {
    }

    @Override
    public final <H> void createState(String stateName, H state) {
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof ObservableObject && arg instanceof CustomStateEvent) {
            CustomStateEvent customEvent = (CustomStateEvent) arg;
            tl("Quest.update() : recieved event : " + customEvent);

            // For NPCs the key is the NPC enum name, "_", and the event name; for example, WOLF
            // and "killed" give "WOLF_killed".
            String key = "";
            if (customEvent.getOwner() instanceof Npc) {
                Npc npc = (Npc) customEvent.getOwner();
                key = ((Npc) customEvent.getOwner()).getNpcEnum().name() + "_" + customEvent.getName();
                // An NPC event counts only when the tier derived from the NPC's position equals
                // this quest's tier.
                if (GameManager.getTierFromY(npc) != getTier()) {
                    return;
                }
            } else if (customEvent.getOwner() instanceof QuestItem) {
                QuestItem qi = (QuestItem) customEvent.getOwner();
                key = qi.getQuestItemEnum().getName() + "_" + customEvent.getName();
                // The item is recorded on every event it raises, even when its key matches no
                // objective, so repeats are possible.
                questItemList.add(qi);
            }

            if (this.getObserver().getState(key) != null) {
                // Once an objective reaches its end value, further events are ignored. A single
                // event can still overshoot: at 4 of 5, a payload of 3 gives 7.
                if (this.getCurrentValue(key) < this.getEndValue(key)) {
                    // The event payload must be an Integer, or the cast throws.
                    this.addValue(key, (Integer) customEvent.getNewInfo());
                    tl(events.get(key).getText() + " " + this.getCurrentValue(key) + " / " + this.getEndValue(key), Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
                    // Completion is rechecked after every increment, so the last objective reached
                    // sets done.
                    if (isQuestFinished()) {
                        this.setDone(1);
                    }
                }
            } else {
                tl("Quest.update() : WARNING " + this.name + " does not handle event : " + customEvent.getName());
            }
        }
    }

    public void reset() {
        // Sets every state, including done, to 0 rather than to its start value; questItemList is
        // left as is.
        for (State s : observer.getAllStates()) {
            observer.setValue(s.getName(), 0);
        }
        completed = false;
    }

    @Override
    public String toString() {
        // Shows the achievement percentage, for example "62%".
        return "" + getAchievement() + "%";
    }

    public int getGuiIndex() {
        return guiIndex;
    }

    public void setGuiIndex(int guiIndex) {
        this.guiIndex = guiIndex;
    }

    public int getTier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public boolean isNeedLoot() {
        return needLoot;
    }

    public void setNeedLoot(boolean needLoot) {
        this.needLoot = needLoot;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public AbstractItem getLoot() {
        return loot;
    }

    public int getNumReward() {
        return numReward;
    }

    public void setNumReward(int numReward) {
        this.numReward = numReward;
    }

    public void setLoot(AbstractItem loot) {
        // loot must be non-null; quest loot becomes sellable but not tradable.
        this.loot = loot;
        this.loot.setCanBeSold(true);
        this.loot.setCanBeTraded(false);
    }

    public int getEndValue(String owner) {
        // Throws a NullPointerException when the key is not an objective id.
        return events.get(owner).getEndValue();
    }

    public int getCurrentValue(String owner) {
        return (Integer) getValue(owner).getValue();
    }

    @SuppressWarnings(value = "unchecked")
    protected boolean isQuestFinished() {
        for (QuestObjective qo : events.values()) {
            // Returns true for an empty objective map.
            if ((Integer) observer.getState(qo.getId()).getValue() < qo.getEndValue()) {
                return false;
            }
        }
        return true;
    }

    public void setOwner(Object owner) {
        // Replaces the quest-name owner that createState gave every state.
        for (State s : observer.getAllStates()) {
            s.setOwner(owner);
        }
    }

    @Override
    public StateObserver<String> getObserver() {
        return observer;
    }

    public State<?> getValue(String key) {
        return observer.getState(key);
    }

    public void setValue(String key, Integer value) {
        observer.setValue(key, value);
    }

    @SuppressWarnings(value = "unchecked")
    public void addValue(String key, Integer value) {
        // Reads the current integer and writes the sum back, so the key must already have a state.
        observer.setValue(key, (Integer) getValue(key).getValue() + value);
    }

    public void setDone(int val) {
        setValue(QuestEventEnum.done.name(), val);
    }

    public boolean isDone() {
        return (Integer) getValue(QuestEventEnum.done.name()).getValue() == 1;
    }

    @SuppressWarnings(value = "unchecked")
    public int getAchievement() {
        // Averages each objective's current/end ratio. For example, 3/4 and 1/2 give (0.75 + 0.5)
        // / 2 × 100 = 62.5, truncated to 62. Overshooting objectives can push the result past 100.
        float acc = 0f;
        if (observer != null) {
            for (QuestObjective qo : events.values()) {
                acc += (float) (Integer) observer.getState(qo.getId()).getValue() / qo.getEndValue();
            }
            // With no objectives, 0/0 is NaN, and casting NaN to int yields 0.
            acc = (int) ((acc / events.size()) * 100);
            return (int) acc;
        } else {
            return 0;
        }
    }

    public String getQuestEnumName() {
        return questEnumName;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public QuestObjective getFinalStepObjective() {
        // Returns the first objective flagged as the final step in insertion order, or null if
        // none is flagged.
        for (QuestObjective qO : events.values()) {
            if (qO.isFinalStep()) {
                return qO;
            }
        }
        return null;
    }

    public QuestObjective getLastQuestObjective() {
        // Throws an ArrayIndexOutOfBoundsException when there are no objectives, because the index
        // becomes -1.
        return getQuestObjective(events.size() - 1);
    }

    public QuestObjective getQuestObjective(int i) {
        // Copies the values to an array on every call; the index follows insertion order.
        return (QuestObjective) events.values().toArray()[i];
    }

    /**
     * Returns the live map, so changes made by callers affect this quest.
     */
    public HashMap<String, QuestObjective> getEvents() {
        return events;
    }

    public void setEvents(LinkedHashMap<String, QuestObjective> events) {
        this.events = events;
    }

    public ArrayList<QuestItem> getQuestItemList() {
        return questItemList;
    }

    public void setQuestItemList(ArrayList<QuestItem> questItemList) {
        this.questItemList = questItemList;
    }

    @Override
    public Byte use(Class<? extends Entity_2> entity, GameCharacter character) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void fireCD() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter pc, GameCharacter hauntedEntity, ActionRequest interactionR) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
