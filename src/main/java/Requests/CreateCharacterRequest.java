/*
 * Describes a character to spawn: id, name, position and direction vectors, level and map id, plus
 * an aura id (-1 for none), an optional free-text info string and a fromMonsterMaker flag. Level
 * is narrowed to a byte and map id to a short. For example, a level of 200 is stored as -56, and
 * getLvl then returns -56. The vectors are kept by reference.
 */
package Requests;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class CreateCharacterRequest extends Request {

    private Vector3f loc;
    private Vector3f dir;
    private String name;
    private byte lvl;
    private short gameMapId;
    private boolean fromMonsterMaker;
    private short auraId = -1;
    private String additionalInfo = null;

    public CreateCharacterRequest() {
        super();
    }

    /**
     * Unlike some other requests, this constructor does not call setReliable; aura id and extra
     * info are set back to -1 and null.
     */
    public CreateCharacterRequest(String name, int id, Vector3f loc, Vector3f dir, int lvl, int gameMapId) {
        super();
        this.id = (short) id;
        this.loc = loc;
        this.dir = dir;
        this.name = name;
        this.lvl = (byte) lvl;
        this.gameMapId = (short) gameMapId;
        auraId = -1;
        additionalInfo = null;
    }

    /**
     * @return the auraId
     */
    public int getAuraId() {
        return auraId;
    }

    /**
     * @param auraId the auraId to set
     */
    public void setAuraId(int auraId) {
        // Narrowed to short, so values above 32767 wrap.
        this.auraId = (short) auraId;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public boolean isFromMonsterMaker() {
        return fromMonsterMaker;
    }

    public void setFromMonsterMaker(boolean fromMonsterMaker) {
        this.fromMonsterMaker = fromMonsterMaker;
    }

    public Vector3f getDir() {
        return dir;
    }

    public void setDir(Vector3f dir) {
        this.dir = dir;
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

    public int getLvl() {
        return lvl;
    }

    public void setLvl(byte lvl) {
        this.lvl = lvl;
    }

    public int getGameMapId() {
        return gameMapId;
    }

    public void setGameMapId(short gameMapId) {
        this.gameMapId = gameMapId;
    }

    @Override
    public String toString() {
        return "CreateCharacterRequest{" + "id=" + id + ", loc=" + loc + ", dir=" + dir + ", name=" + name + ", mapId=" + gameMapId + '}';
    }
}
