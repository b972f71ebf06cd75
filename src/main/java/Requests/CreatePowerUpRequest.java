/*
 * Describes a power-up to spawn: location, name, PowerUp enum ordinal as a short, and time left.
 * The PowerUp constructor reads these from a live PowerUp through set(PowerUp), which passes them
 * on to the four-value set().
 */
package Requests;

import Trigger.PowerUp;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class CreatePowerUpRequest extends Request {

    private Vector3f loc;
    private String name;
    private short powerUpEnumId;
    private float timeLeft;

    public CreatePowerUpRequest() {
    }

    public CreatePowerUpRequest(PowerUp gc) {
        set(gc);
    }

    public CreatePowerUpRequest(Vector3f loc, String name, short powerUpEnumId, float timeLeft) {
        set(loc, name, powerUpEnumId, timeLeft);
    }

    /**
     * Both set methods are final because the constructors call them, which keeps a subclass from
     * overriding a method that runs during construction.
     */
    public final void set(PowerUp character) {
        set(character.getWorldTranslation(), character.getName(), (short) character.getPowerUpEnum().ordinal(), character.getTimeLeft());
    }

    public final void set(Vector3f loc, String name, short powerUpEnumId, float timeLeft) {
        this.loc = loc;
        this.name = name;
        this.powerUpEnumId = powerUpEnumId;
        this.timeLeft = timeLeft;
    }

    /**
     * @return the timeLeft
     */
    public float getTimeLeft() {
        return timeLeft;
    }

    /**
     * @param timeLeft the timeLeft to set
     */
    public void setTimeLeft(float timeLeft) {
        this.timeLeft = timeLeft;
    }

    public Vector3f getLoc() {
        return loc;
    }

    public void setLoc(Vector3f loc) {
        this.loc = loc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getPowerUpEnumId() {
        return powerUpEnumId;
    }

    public void setPowerUpEnumId(short powerUpEnumId) {
        this.powerUpEnumId = powerUpEnumId;
    }

    @Override
    public String toString() {
        return "CreatePowerUpRequest{" + "loc=" + loc + ", name=" + name + ", powerUpEnumId=" + powerUpEnumId + '}';
    }

}
