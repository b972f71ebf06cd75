package Entity;

import CustomListener.ObservableObject;

import Enum.QuestEventEnum;

/**
 * A quest objective: an event on an observed object, with a start and an end value.
 */
public class QuestObjective {

    /** event type and stop number */
    private final QuestEventEnum event;
    private final ObservableObject.ObservableObjectUser obj;
    private final int startValue;
    private int endValue;
    
    /* Owner of this objective */
    private final Object owner;
    
    /** Objective text */
    private final String text;
    
    /* Observed object name + event name */
    private final String id;
    
    /* Whether this objective is the final step */
    private boolean finalStep;

    /**
     * The id is the observed object's name, "_" and the event name. Two objectives on the same
     * object and event share an id. A null start or end throws NullPointerException when unboxed.
     */
    public QuestObjective(String text, QuestEventEnum e, ObservableObject.ObservableObjectUser object, Integer start, Integer end, Object owner, boolean stepComplete) {
        this.id = object.getObservable().getName() + "_" + e.name();
        this.text = text;
    	this.startValue = start;
        this.endValue = end;
        this.event = e;  
        this.obj = object;
        this.owner = owner;
        this.finalStep = stepComplete;
    }

    @Override
    public String toString() {
        return "QuestEvent [event=" + event + ", startValue=" + startValue
        		   + ", endValue=" + endValue + ", obj=" + obj.getObservable().getName() + "]";
    }

	public boolean isFinalStep() {
		return finalStep;
	}

	public QuestEventEnum getEvent() {
		return event;
	}

	public ObservableObject.ObservableObjectUser getObj() {
		return obj;
	}

	public int getStartValue() {
		return startValue;
	}

	public int getEndValue() {
		return endValue;
	}

	/**
	 * Only the end value can change after construction.
	 */
	public void setEndValue(int end) {
		endValue = end;
	}

	public Object getOwner() {
		return owner;
	}

	public String getText() {
		return text;
	}

	public String getId() {
		return id;
	}

}
