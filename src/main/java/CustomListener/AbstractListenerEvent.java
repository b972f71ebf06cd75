/*
 * Generic event payload that carries a name and four values of one type: an old value, a new value
 * and two extra slots. Subclasses add fields, and ListenerLink hands each instance to every
 * registered listener, which reads back the slots it needs.
 */
package CustomListener;

public abstract class AbstractListenerEvent<T>
{
    protected T         oldInfo;
    protected T         newInfo;
    protected T         info1;
    protected T         info2;

    protected String    name;

    /**
     * Leaves the name and every value slot null until set or setName is called.
     */
    public AbstractListenerEvent()
    {
        
    }
    
    public AbstractListenerEvent(String name)
    {
        this(name, null, null, null, null);
    }
    
    public AbstractListenerEvent(String name, T oldInfo, T newInfo, T info1, T info2)
    {
        this.name = name;

        set(oldInfo, newInfo, info1, info2);
    }
    
    //Permet de set tout les arguments à la fois
    public final void set(T oldInfo, T newInfo, T info1, T info2)
    {
        // This method is final, so the five-argument set in CustomStateEvent is an overload that
        // sits beside it rather than an override.
        this.oldInfo = oldInfo;
        this.newInfo = newInfo;
        this.info1 = info1;
        this.info2 = info2;
    } 
    
    public String getName()
    {  
        return this.name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }

    public T getOldInfo()
    {
        return oldInfo;
    }

    public void setOldInfo(T oldInfo)
    {
        this.oldInfo = oldInfo;
    }

    public T getNewInfo()
    {
        return newInfo;
    }

    public void setNewInfo(T newInfo)
    {
        this.newInfo = newInfo;
    }

    public T getInfo1()
    {
        return info1;
    }

    public void setInfo1(T info1)
    {
        this.info1 = info1;
    }

    public T getInfo2()
    {
        return info2;
    }

    public void setInfo2(T info2)
    {
        this.info2 = info2;
    }
    
    @Override
    public String toString()
    {
        // Only the old and new values appear here; the name and both extra slots are left out.
        return "AbstractListenerEvent [oldInfo=" + oldInfo + ", newInfo=" + newInfo + "]";
    }
    
}
