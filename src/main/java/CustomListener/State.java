/*
 * Holds one named, typed value and notifies its observers with a CustomStateEvent each time
 * setValue accepts a new value. StateObserver registers itself on each State so it can relay those
 * events.
 */
package CustomListener;

import java.util.Observable;

public class State<T> extends Observable 
{
    private T           value;
    private String      name;
    private Object      owner;
    
    /**
     * One event object is reused for every change, so an observer that keeps a reference will see
     * its contents overwritten by the next update.
     */
    private CustomStateEvent<T> event;
    
    public State(String name, T value) 
    {
        this.value = value;
        this.name = name;
        
        event = new CustomStateEvent<>();
        event.setName(name);
    }
    
    public Object getOwner() {
        return owner;
    }
    
    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public T getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object newValue) throws Exception 
    {
        //Si La state est castable dans le type de la value
        if (value.getClass().isAssignableFrom(newValue.getClass()))
        {
            //Mise à jour de la valeur;
            event.set(owner, value, (T) newValue, null, null);
            // The event is filled before value is replaced, so oldInfo keeps the previous value;
            // changing 5.0f to 7.0f gives oldInfo 5.0 and newInfo 7.0, while an Integer offered to
            // a Float state throws instead.
            value = event.getNewInfo();
            
            setChanged();
            notifyObservers(event);
        }
        else
            throw new Exception("Cannot set attribute " + name + " to a " + newValue.getClass().getName() + " object, "
                + value.getClass().getSimpleName() + " expected");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "CharStat [value=" + value + ", name=" + name + "]";
    }
    
    
}
