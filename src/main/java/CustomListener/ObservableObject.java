/*
 * Named Observable that lets outside code trigger a notification; fire sets the changed flag first
 * because notifyObservers does nothing while that flag is clear.
 */
package CustomListener;

import java.util.Observable;

public class ObservableObject extends Observable
{
    public interface ObservableObjectUser
    {
        public ObservableObject getObservable();
    }
    
    private final String name;
    
    public ObservableObject(String name)
    {
        this.name = name;
    }
    
    public void fire(Object arg)
    {
        setChanged();
        notifyObservers(arg);
    }
    
    public String getName()
    {
        return this.name;
    }
}
