/*
 * Adds an owner reference to the generic event so a listener can tell which object's value
 * changed. State fills one reused instance with the owner, old value and new value before it
 * notifies its observers.
 */
package CustomListener;

public class CustomStateEvent<T> extends AbstractListenerEvent<T>
{
    
    protected Object    owner;

    public CustomStateEvent()
    {
        
    }
    
    public CustomStateEvent(String name)
    {
        this(name, null, null, null, null, null);
    }
    
    public CustomStateEvent(String name, Object owner, T oldInfo, T newInfo, T info1, T info2)
    {
        super(name, oldInfo, newInfo, info1, info2); 
        
        this.owner = owner;
    }

    //Permet de set tout les arguments à la fois
    public void set(Object owner, T oldInfo, T newInfo, T info1, T info2)
    {
        // Passes the four value slots to the final base set and then stores the owner, so one call
        // refreshes the whole event.
        super.set(oldInfo, newInfo, info1, info2);
        this.owner = owner;
    }    
    
    public Object getOwner()
    {
        return owner;
    }

    public void setOwner(Object owner)
    {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "CustomStateEvent [owner=" + owner + ", oldInfo=" + oldInfo + ", newInfo=" + newInfo + ", name="
            + name + "]";
    }
    
}
