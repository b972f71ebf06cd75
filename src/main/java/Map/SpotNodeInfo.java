package Map;

import com.jme3.math.Vector3f;

import java.util.HashMap;

/**
 * Class to define a cylinder space on map.
 *
 *
 */

class SpotNodeInfo {

    private String key;

    private HashMap<String, Object> userData = new HashMap<String, Object>();

    
    public SpotNodeInfo(String key,Vector3f loc, Vector3f scale, int npcId, int npcTypeId) {
        // The key is kept apart from userData and is not read here.
        this.key = key;
        // These keys are the ones the SpotNode data constructor reads; npcId and npcTypeId are
        // stored boxed, as Integer.
        userData.put("loc",loc);
        userData.put("scale",scale);
        userData.put("npcId",npcId);
        userData.put("npcTypeId",npcTypeId);
    }
    
    public void setData(String key, Object data){
        userData.put(key, data);
    }

    /**
     * @return the userData
     */
    public HashMap<String, Object> getUserData() {
        return userData;
    }

    /**
     * @param userData the userData to set
     */
    public void setUserData(HashMap<String, Object> userData) {
        this.userData = userData;
    }
}
