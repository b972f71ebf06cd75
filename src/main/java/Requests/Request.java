/*
 * Base for every network message here: reliable by default, carrying a short id.
 */
package Requests;

import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public abstract class Request extends AbstractMessage {
    

    protected short id;

    public Request() {
        setReliable(true);
    }

    /**
     * Ids are narrowed to a short, so 40000 reads back from getId() as -25536.
     */
    public Request(int id) {
        this();
        this.id = (short) id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = (short) id;
    }

    @Override
    public String toString() {
        return "Request{" + "id=" + id + '}';
    }
    
    

}
