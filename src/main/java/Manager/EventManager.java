/*
 * Keeps a keyed registry of objects and relays their state changes to listeners. Each registered
 * object exposes a java.util.Observable through getObserver(); the manager subscribes itself
 * there, and each notification it receives is passed on unchanged to every listener held by its
 * ListenerLink, such as a GUI linked through linkToGUI. Objects can be stored without being
 * observed, and observation can be dropped per object or for all of them. Logging goes through
 * LoggerManager, and CONFIG-level messages are also shown through NiftyManager.nMod when it
 * exists.
 */
package Manager;

import CustomListener.AbstractListenerEvent;
import CustomListener.CustomStateEvent;
import CustomListener.ListenerLink;
import CustomListener.StateObserver;

import Logger.LoggerManager;
import Logger.LoggerUser;

import com.jme3.math.FastMath;

import de.lessvoid.nifty.tools.Color;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * T must carry a StateObserver keyed by Key, while ListKey only indexes objectList, so the two key
 * types are independent.
 */
public class EventManager<ListKey, Key, T extends StateObserver.ObserverUser<StateObserver<Key>,Key>>
        implements Observer , ListenerLink.ListenerLinkUser , LoggerUser {

    /**
     * Concurrent map with an initial capacity of 1000, so lookups and iteration can run while
     * other threads register or remove objects.
     */
    protected ConcurrentHashMap<ListKey, T> objectList = new ConcurrentHashMap<>(1000);

    private static boolean DEBUG = true;

    private final String name;
    private ListenerLink listenerLink;


    public void updateObjectList(){

    }

    /**
     * The constructor builds the ListenerLink, and iniListenerLink is final, so a subclass cannot
     * skip it; fireEvent, addListener, removeListener and update all dereference listenerLink.
     */
    public EventManager(String name) {
        this.name = name;
        iniListenerLink();
    }

    @Override
    public final void iniListenerLink() {
        listenerLink = new ListenerLink();
    }

    @Override
    public <L> void fireEvent(AbstractListenerEvent<L> startUse) {
        listenerLink.fireListenerEvent(startUse);
    }

    @Override
    public void addListener(ListenerLink.ListenerInterface l) {
        listenerLink.addListener(l);
    }

    @Override
    public void removeListener(ListenerLink.ListenerInterface l) {
        listenerLink.removeListener(l);
    }

    @Override
    public void update(Observable observableAI, Object arg) {
        CustomStateEvent stateEvent = (CustomStateEvent)arg;
        tl("update() : recieved event " + stateEvent);
        listenerLink.fireListenerEvent(stateEvent);
    }

    public void observeObject(T observedObject){
        registerMeAsObserver(observedObject.getObserver());
    }

    private void registerMeAsObserver(Observable observable) {
        observable.addObserver(this);
    }

    /**
     * Stores the object and then subscribes to it; addObject alone stores without observing, and
     * observeObject alone observes without storing.
     */
    public void registerObject(ListKey key , T theObject) {
        addObject(key,theObject);
        observeObject(theObject);
    }

    public void addObject(ListKey key , T theObject){
        objectList.put(key ,theObject);
    }

    public void resetObserverObjectList(){
       for(T object : objectList.values()){
           resetObserverObject(object);
       }
    }

    /**
     * An unknown key is ignored rather than passed on as null.
     */
    public void resetObserverObject(ListKey key){
        if(objectList.get(key) != null)
        resetObserverObject(objectList.get(key));
    }

    public void resetObserverObject(T object){
        object.getObserver().deleteObserver(this);
    }

    /**
     * Observation is dropped before the entry is removed, because afterwards the object can no
     * longer be found by this key.
     */
    public void removeObject(ListKey key){
        resetObserverObject(objectList.get(key));
        objectList.remove(key);
    }

    public String printObject(ListKey key){
        return objectList.get(key).toString();
    }

    public void linkToGUI(ListenerLink.ListenerInterface guiToEvent){
        getListenerLink().addListener(guiToEvent);
    }

    public T getRandomObject(ArrayList<T> list){
        // FastMath.nextRandomInt includes both bounds, so a list of 3 yields index 0, 1 or 2.
        return list.get(FastMath.nextRandomInt(0,list.size()-1));
    }

    public T getRandomObject(Class<T> type){
        // The array is one shorter than the map, so toArray allocates a new array of the same
        // runtime type; with 5 entries the length-4 array only supplies the component type, and a
        // length-5 array comes back.
        T[] typeArray = (T[]) Array.newInstance(type, getObjectList().size()-1);
        typeArray = getObjectList().values().toArray(typeArray);
        ArrayList<T> list = new ArrayList<>();
        for(T t : typeArray){
            list.add(t);
        }
        return getRandomObject(list);
    }

    /**
     * Candidates are filtered with equals against t2; returns null when no other object remains,
     * for example when t2 is the only entry.
     */
    public T getRandomObjectNotLike(Class<T> type , T t2){
        T[] typeArray = (T[]) Array.newInstance(type, 0);
        typeArray = getObjectList().values().toArray(typeArray);
        ArrayList<T> list = new ArrayList<>();
        for(T t : typeArray){
            if(!t.equals(t2)) {
                list.add(t);
            }
        }
        return list.size() > 0 ? getRandomObject(list) : null;
    }

    public int getNbObject(){
        int nb = objectList.size();
        return nb;
    }

    public ConcurrentHashMap<ListKey,T> getObjectList() {
        return objectList;
    }

    public void setObjectList(ConcurrentHashMap<ListKey,T> objectList) {
        this.objectList = objectList;
    }

    public T getObject(ListKey objectKey) {
        T object = objectList.get(objectKey);
        return object;
    }

    public String getName() {
        return name;
    }

    public ListenerLink getListenerLink() {
        return listenerLink;
    }

    public void tlSys(Object msg){
       System.out.println(msg);
    }

    @Override
    public void tl(Object msg){
        tl(msg , Level.FINEST);
    }

    @Override
    public void tl(Object msg, Level level){
        tl(msg , level ,  LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    /**
     * CONFIG messages also go to the GUI; the fallback call uses tl(msg), which logs at FINEST, so
     * it cannot re-enter this branch.
     */
    public void tl(Object msg, Level level ,Color color){
        LoggerManager.tl(msg, level, color);
        if(level.equals(Level.CONFIG)){
            if(NiftyManager.nMod != null)
                NiftyManager.nMod.displayMsg(msg);
            else{
                tl("nmod == null");
            }
        }
    }


}
