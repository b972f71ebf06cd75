package Requests;

import com.jme3.network.serializing.Serializable;

/**
 * Asks the clients to play one sound of their sound list, by name.
 */
@Serializable
public class SoundEventRequest extends Request {

    private String soundName;

    /**
     * Needed by the network serializer to rebuild the message on the receiving side.
     */
    public SoundEventRequest() {
    }

    public SoundEventRequest(int id, String soundName) {
        // The id goes to the Request base.
        super(id);
        this.soundName = soundName;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }
}
