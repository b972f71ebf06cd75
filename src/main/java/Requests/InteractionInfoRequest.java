/*
 * Network message pairing a one-byte result code with the requester id, which is stored both as
 * the inherited id and as targetId.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

@Serializable
public class InteractionInfoRequest extends Request {

    private byte res;
    private short targetId;

    public InteractionInfoRequest() {
    }

    public InteractionInfoRequest(byte res, int requesterId) {
        super(requesterId);
        this.res = res;
        targetId = (short) requesterId;
    }

    public int getRes() {
        return res;
    }

    public int getTargetId() {
        return targetId;
    }
}
