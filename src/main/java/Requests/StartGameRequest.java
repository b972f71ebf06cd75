/*
 * Delivers the starting location, an optional message and a map of named stats to begin a game,
 * and it is sent reliably.
 */
package Requests;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

import java.util.HashMap;

@Serializable
public class StartGameRequest extends Request {

    private Vector3f loc;
    private String msg = null;
    private HashMap<String, Integer> stats;

    public StartGameRequest() {
    }

    public StartGameRequest(int requestId, String msg, Vector3f loc, HashMap<String, Integer> stats) {
        this.msg = msg;
        this.loc = loc;
        this.id = (short) requestId;
        this.stats = stats;
        setReliable(true);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Vector3f getLoc() {
        return loc;
    }

    public void setLoc(Vector3f loc) {
        this.loc = loc;
    }

    /**
     * Auto-unboxing throws NullPointerException if "Lvl" is absent, and getStatsValue throws the
     * same if stats was never set.
     */
    public int getLvl() {
        return getStatsValue("Lvl");
    }

    public Integer getStatsValue(String key) {
        return stats.get(key);
    }

    /**
     * Fails the same way as getLvl when "Xp" is missing.
     */
    public int getXp() {
        return getStatsValue("Xp");
    }

    @Override
    public String toString() {
        return "StartGameRequest{" + "loc=" + loc + ", msg=" + msg + ", stats=" + stats + '}';
    }
}
