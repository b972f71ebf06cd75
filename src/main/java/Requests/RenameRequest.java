package Requests;

import com.jme3.network.serializing.Serializable;

/**
 * Rename request of a character; the server takes it and does nothing with it.
 */
@Serializable
public class RenameRequest extends Request {

    /**
     * The network serializer builds the message through this no-argument constructor.
     */
    public RenameRequest() {
    }
}
