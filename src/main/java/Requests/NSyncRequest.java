/*
 * Base for per-character movement sync messages. set() packs a character's id, move animation
 * index, mezzed flag, location at one decimal, view angle in one byte and buffed speeds as shorts,
 * then marks the message unreliable; subclasses add fields and implement applyData to push the
 * values back onto a character.
 */
package Requests;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public abstract class NSyncRequest extends Request {

    /**
     * speed short
     */
    protected short celerity,
            runSpeed;
    /**
     * move animation index
     */
    protected byte info;
    /**
     * location
     */
    protected NVector3f location = new NVector3f();
    /**
     * view byte
     */
    protected byte view;

    /**
     * Degrees per radian, about 57.3; transient, so it is not sent.
     */
    protected final transient float RAD = 360f / (2f * FastMath.PI);
    
    protected boolean mezzed;
    


    public NSyncRequest() {
    }

    public void set(GameCharacter character) {
        id = (short) character.getId();
        info = (byte) character.getMoveAnimId();
        mezzed=character.isMezzed();
        location.set(character.getLoc());
        view = vectorToDeg(character.getViewDirection());

        // Buffed values are truncated to shorts, so fractions of speed are dropped.
        runSpeed = character.getValueAndBuff(ObjectStateEnum.RUNSPEED).shortValue();
        celerity = character.getValueAndBuff(ObjectStateEnum.CELERITY).shortValue();
        // Sync messages go unreliable, overriding the reliable default set by Request.
        this.setReliable(false);
    }

    // encodes the horizontal direction angle on 0..255
    private byte vectorToDeg(Vector3f dir) {
        // Folds atan into 0 to 360 degrees by quadrant, then scales to 0 to 255 and narrows to a
        // byte. Example (1, 0, -1): 45 degrees, 45 * 255 / 360 = 31. Example (-1, 0, 1): 180 + 45
        // = 225, scaled to 159, stored as the signed byte -97.
        float result = FastMath.abs(FastMath.atan(dir.z / dir.x)) * RAD;
        if (dir.x < 0 && dir.z < 0) {
            result = 180 - result;
            return (byte) ((result * 255) / 360);
        }
        if (dir.x < 0 && dir.z > 0) {
            result = 180 + result;
            return (byte) ((result * 255) / 360);
        }
        if (dir.x > 0 && dir.z > 0) {

            result = 360 - result;
            return (byte) ((result * 255) / 360);
        }
        return (byte) ((result * 255) / 360);

    }

    public Vector3f getViewDirection() {
        Vector3f dir = new Vector3f(0, 0, 0);
        //if it's a signed byte, it must be reinterpret as it's original value (Iso255)
        float rad =0;
        if (view < 0) {
            // Adds 256 back to negative bytes; the scaling uses int division, so -97 becomes 159,
            // then 159 * 360 / 255 = 224 degrees, and 31 gives 43, about a degree lost per round
            // trip.
            rad = (view + 256) * 360 / 255;
        } else {
            rad = (view) * 360 / 255;
        }
        rad/=RAD;
        // Negating sin puts z back on the sign vectorToDeg expects: 224 degrees gives (-0.72, 0,
        // 0.69).
        dir.set(FastMath.cos(rad),0, -FastMath.sin(rad));
        return dir;
    }

    public void setViewDirection(Vector3f viewDirection) {        
        this.view = vectorToDeg(viewDirection);
    }

    

    public boolean isMezzed() {
        return mezzed;
    }

    public void setMezzed(boolean mezzed) {
        this.mezzed = mezzed;
    }

    public byte getInfo() {
        return info;
    }

    public void setInfo(byte status) {
        this.info = status;
    }

    public Vector3f getLocation() {
        return location.toVector3f();
    }

    public void setLocation(NVector3f location) {
        this.location = location;
    }

    public float getCelerity() {
        return celerity;
    }

    public void setCelerity(float celerity) {
        this.celerity = (short) celerity;
    }

    public float getRunSpeed() {
        return runSpeed;
    }

    public void setRunSpeed(float runSpeed) {
        this.runSpeed = (short) runSpeed;
    }

    public abstract void applyData(GameCharacter character);

}
