/*
 * Describes a world object to create: its position, its own rotation q and the map's rotation, the
 * map id, a key-type ordinal and an object class as bytes, open and broken flags, and an
 * additionalInfo byte that is -1 unless set. The constructor takes every field except
 * additionalInfo.
 */
package Requests;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class CreateGWObjectRequest extends Request {

    private Vector3f loc;
    private Quaternion q;
    private Quaternion mapRotation;
    /**
     * Held as an int, but setGameMapId only accepts a byte, so the setter can store only -128 to
     * 127 while the constructor takes any int.
     */
    private int gameMapId;
    private byte keyTypeEnumOrdinal;
    private byte objectClass;
    private boolean open;
    /**
     * Has no setter, so it can only come from the constructor or from deserialized data.
     */
    private boolean broken;
    private byte additionalInfo = -1;

    public CreateGWObjectRequest() {
        super();
    }

    public CreateGWObjectRequest(int id, Vector3f loc, Quaternion q, Quaternion mapRotation, int gameMapId, byte keyTypeEnumOrdinal, byte objectClass, boolean open, boolean broken) {
        super(id);
        this.loc = loc;
        this.q = q;
        this.gameMapId = gameMapId;
        this.keyTypeEnumOrdinal = keyTypeEnumOrdinal;
        this.objectClass = objectClass;
        this.open = open;
        this.mapRotation = mapRotation;
        this.broken = broken;
    }

    @Override
    public String toString() {
        return "CreateGWObjectRequest{" + "loc=" + loc + ", q=" + q + ", gameMapId=" + gameMapId + ", keyTypeEnumOrdinal=" + keyTypeEnumOrdinal + ", objectClass=" + objectClass + ", open=" + open + '}';
    }

    public Vector3f getLoc() {
        return loc;
    }

    public void setLoc(Vector3f loc) {
        this.loc = loc;
    }

    public Quaternion getQ() {
        return q;
    }

    public void setQ(Quaternion q) {
        this.q = q;
    }

    public Quaternion getMapRotation() {
        return mapRotation;
    }

    public void setMapRotation(Quaternion mapRotation) {
        this.mapRotation = mapRotation;
    }

    public int getGameMapId() {
        return gameMapId;
    }

    public void setGameMapId(byte gameMapId) {
        this.gameMapId = gameMapId;
    }

    public byte getKeyTypeEnumOrdinal() {
        return keyTypeEnumOrdinal;
    }

    public void setKeyTypeEnumOrdinal(byte keyTypeEnumOrdinal) {
        this.keyTypeEnumOrdinal = keyTypeEnumOrdinal;
    }

    public byte getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(byte objectClass) {
        this.objectClass = objectClass;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isBroken() {
        return broken;
    }

    public byte getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Narrowed to a byte, so 300 is stored as 44.
     */
    public void setAdditionalInfo(int additionalInfo) {
        this.additionalInfo = (byte) additionalInfo;
    }
}
