/*
 * Network message carrying a sender id and one effect id, held as a byte that defaults to -1, so
 * ids above 127 read back negative.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

@Serializable
public class EffectChangeRequest extends Request {

    private byte effectId = -1;

    public EffectChangeRequest() {
    }

    public EffectChangeRequest(int senderId, int effectId) {
        super(senderId);
        this.effectId = (byte) effectId;
    }

    public int getEffectId() {
        return effectId;
    }
}
