package Trigger;

import java.util.Observable;

/**
 * This class is used to notify observers that registered with it about a ZonePortal.
 * 
 *
 */
class ZonePortalNotifier extends Observable
{
    
    /**
     * Marks the notifier as changed and passes the portal to all observers.
     * 
     * @param zp 
     */
    public void notifyScreenController( ZonePortal zp )
    {
        // Observable only notifies after setChanged(); notifyObservers clears the flag again.
        setChanged();
        notifyObservers( zp );
    }
    
}
