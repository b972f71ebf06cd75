/*
 * Network message that pairs a character id with a target id, which is -1 when no target is given.
 * Both are stored as shorts, so ids beyond the short range wrap; only the no-argument constructor
 * marks the message reliable.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

@Serializable
public class AggroRequest extends Request {

    private short targetId = -1;

    public AggroRequest() {
        super();
        setReliable(true);
    }

    public AggroRequest(int id, int targetId) {
        super();
        this.id = (short) id;
        this.targetId = (short) targetId;
    }

    /**
     * @return the targetId
     */
    public short getTargetId() {
        return targetId;
    }

    /**
     * @param targetId the targetId to set
     */
    public void setTargetId(int targetId) {
        this.targetId = (short) targetId;
    }
}
