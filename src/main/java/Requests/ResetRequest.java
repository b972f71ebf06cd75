/*
 * Reliable message carrying only the inherited id, written directly to the short field.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

@Serializable
public class ResetRequest extends Request {

    public ResetRequest() {
    }

    public ResetRequest(int id) {
        this.id = (short) id;
        setReliable(true);
    }

}
