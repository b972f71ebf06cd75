/*
 * Vector that stores each component as a short scaled by an accuracy factor and divides by the
 * same factor on read. The accuracy is transient, so sender and receiver must agree on it:
 * locations use the default 10, while directions pass 1000 both to set and to toVector3f.
 */
package Requests;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class NVector3f {

    public static final transient short LOC_ACCURACY = 10;
    public static final transient short DIR_ACCURACY = 1000;

    private transient short ACCURACY = LOC_ACCURACY;

    private short x = 0,
            y = 0,
            z = 0;

    public NVector3f() {
    }

    public NVector3f(Vector3f v) {
        set(v);
    }

    public NVector3f(Vector3f v, short accuracy) {
        ACCURACY = accuracy;
        set(v);
    }

    public final void set(Vector3f v, short accuracy) {
        ACCURACY = accuracy;
        set(v);
    }

    /**
     * Inputs below -3200 or above 3200 are clamped to -32000 or 32000; otherwise the scaled value
     * is truncated, so 12.34 at accuracy 10 is stored as 123 and reads back as 12.3.
     */
    public final void set(Vector3f v) {
        if (v.x < -3200) {
            x = -32000;
        } else {
            x = (short) (v.x * ACCURACY);
        }
        if (v.x > 3200) {
            x = 32000;
        }
        if (v.y < -3200) {
            y = -32000;
        } else {
            y = (short) (v.y * ACCURACY);
        }
        if (v.y > 3200) {
            y = 32000;
        }
        if (v.z < -3200) {
            z = -32000;
        } else {
            z = (short) (v.z * ACCURACY);
        }
        if (v.z > 3200) {
            z = 32000;
        }
    }

    public Vector3f toVector3f() {
        return new Vector3f(getX(), getY(), getZ());
    }

    /**
     * Changes the stored accuracy, so later getX(), getY(), getZ() and toString() use it too.
     */
    public Vector3f toVector3f(short accuracy) {
        ACCURACY = accuracy;
        return new Vector3f(getX(), getY(), getZ());
    }

    @Override
    public String toString() {
        return "NVector3f [" + getX() + ", " + getY() + ", " + getZ() + "]";
    }

    public float getX() {
        // Values below -3200 are read as signed, so clamped negative x and z stay negative.
        return (float) (x) / ACCURACY;
    }

    public float getY() {
        // y is read as a signed value, like x and z.
        return (float) (y) / ACCURACY;
    }

    public float getZ() {
        return (float) (z) / ACCURACY;
    }

}
