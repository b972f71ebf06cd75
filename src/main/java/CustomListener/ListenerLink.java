/*
 * Keeps a registry of ListenerInterface callbacks in a Swing EventListenerList and delivers each
 * fired event to all of them. ListenerLinkUser declares the init, add, remove and fire methods
 * that a class exposes around such a registry.
 */
package CustomListener;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

public final class ListenerLink 
{
	public interface ListenerLinkUser
	{
	    public void iniListenerLink();
	    
	    public <T> void fireEvent(AbstractListenerEvent<T> event);
	    
	    public void addListener(ListenerInterface li);
	    public void removeListener(ListenerInterface li);
	}

    private final EventListenerList listeners = new EventListenerList();

    public int getListenerCount()
    {
        return listeners.getListenerCount();
    }
    
    public void removeAllListener()
    {
        // getListeners returns a fresh array, so removing entries inside the loop does not disturb
        // the iteration.
        for (ListenerInterface li :listeners.getListeners(ListenerInterface.class))
            listeners.remove(ListenerInterface.class, li);
    }
    
    public void addListener(ListenerInterface li) 
    {
       // EventListenerList does not reject duplicates, so a listener added twice receives each
       // event twice.
       listeners.add(ListenerInterface.class,li);
    }
    
    public void removeListener(ListenerInterface li)
    {
       listeners.remove(ListenerInterface.class,li);
    }

    public Object[] getListeners()
    {
       // Returns the raw list of alternating class and listener entries, so its length is twice
       // the listener count.
       return listeners.getListenerList();
    }
    
    public boolean hasListener(ListenerInterface li)
    {
        boolean result = false;
        
        ListenerInterface[] listeners = this.listeners.getListeners(ListenerInterface.class);
        
        // Matches by equals rather than by identity.
        for (ListenerInterface listener : listeners)
            if (listener.equals(li))
                return true;
        
        return result;
    }
            
    public <T> void fireListenerEvent(AbstractListenerEvent<T> event) 
    {
        ListenerInterface[] listeners = this.listeners.getListeners(ListenerInterface.class);
        
        for(ListenerInterface li : listeners)
            li.listenEvent(event);
    }
    
    public interface ListenerInterface extends EventListener
    {
    	public <T> void listenEvent(AbstractListenerEvent<T> event);
    }
}
