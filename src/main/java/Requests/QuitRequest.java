/*
 * Reliable message naming the player who leaves; leaverId stays -1 when none is given.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

@Serializable
public class QuitRequest extends Request {

    int leaverId = -1;

    public QuitRequest() {
        setReliable(true);
    }

    public QuitRequest(int leaverId) {
        this.leaverId = leaverId;
    }

    public int getLeaverId() {
        return leaverId;
    }

    public void setLeaverId(int leaverId) {
        this.leaverId = leaverId;
    }

}
