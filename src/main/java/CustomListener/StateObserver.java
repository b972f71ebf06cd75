/*
 * Keeps a map of State objects under keys of type K and republishes every change event those
 * states emit to its own observers, so one observer can watch a whole group of values. States
 * added through addNewState are subscribed at once, but those stored through setValue(K, State)
 * are subscribed only after updateStateListObserver runs. As a LoggerUser it sends messages to
 * LoggerManager and also shows CONFIG-level messages through NiftyManager.
 */
package CustomListener;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Manager.NiftyManager;

import de.lessvoid.nifty.tools.Color;

import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;

public class StateObserver<K> extends Observable implements Observer, LoggerUser
{
    public interface ObserverUser<T extends StateObserver<K>, K>
    {   
        public T getObserver();
        public <H> void createState(K key, State<H> state); 
        public <H> void createAllState(K[] key);
        public <H> void createState(K key, H value); 
        public void iniObs(String name);
    }

    private final HashMap<K, State<?>>  stateList = new HashMap<>();
    private boolean                     DEBUG = true;
    private String                      name;
    
    public StateObserver(String name)
    {
        this.name = name;
    }
    
    public <H> void addNewState(K key, State<H> state)
    {
        stateList.put(key, state);
        state.addObserver(this);
    }
    
    //Mise à jour du statelist pour que les states aient un observer
    public void updateStateListObserver()
    {
        // Observable.addObserver skips an observer that is already registered, so calling this
        // again adds no duplicate subscriptions.
        for (State<?> state : stateList.values())
            state.addObserver(this);
    }
    
    public <H> void setValue(K key, H value)
    {
        try 
        {
            //Si la state est encore la même, pas besoin de mettre à jour!
            if (stateList.get(key) != null)
                if (stateList.get(key) == value)
                    return;
            
            // If no state exists for the key, the NullPointerException is caught below and only
            // its stack trace is printed; a value of the wrong type also ends in a printed stack
            // trace.
            stateList.get(key).setValue(value);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    public void setValue(K key, State<?> state)
    {
        stateList.put(key, state);
    }
    
    @Override
    public void update(Observable o, Object arg) 
    {
        // setChanged is required or notifyObservers ignores the call; arg is the state's event and
        // is passed on unchanged.
        setChanged();
        notifyObservers(arg);
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public State<?> getState(K key)
    {
        return stateList.get(key);
    }
    
    public Collection<State<?>> getAllStates()
    {
        return stateList.values();
    }
    
    public  HashMap<String, Float> getStates()
    {
        HashMap<String, Float> map = new HashMap<>();
        
        // Each value must be a Float, or the cast throws ClassCastException; if two states share a
        // name, only the last one visited is kept.
        for (State<?> state : stateList.values() )
            map.put(state.getName(), (Float)state.getValue());
        
        return map;
    } 
    
    public Set<K> getKeySet()
    {
        return stateList.keySet();
    }
    
    public boolean isDEBUG() 
    {
        return DEBUG;
    }

    public void setDEBUG(boolean DEBUG)
    {
        this.DEBUG = DEBUG;
    }
    
    public void tlSys(Object msg)
    {
        System.out.println(msg);
    }
    
    @Override
    public void tl(Object msg) 
    {
        tl(msg, Level.FINEST);
    }

    @Override
    public void tl(Object msg, Level level) 
    {
        tl(msg, level, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }
    
    public void tl(Object msg,Level level,Color color)
    {
        LoggerManager.tl(msg, level, color);
        
        if (level.equals(Level.CONFIG))
        {
            // When the display is unavailable, the fallback tl call logs at FINEST rather than
            // CONFIG, so it cannot recurse back into this branch.
            if (NiftyManager.nMod != null)
                NiftyManager.nMod.displayMsg(msg);
            else
                tl("nmod == null");
        }    
    }
}
