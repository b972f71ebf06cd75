/*
 * Network message with a six-by-four byte table of ids, one row per group, plus a short timing
 * value that the constructors leave at 0.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

import java.util.ArrayList;

@Serializable
public class GroupDataSynchroRequest extends Request {

    private byte[][] idList = new byte[6][4];
    private short timing;

    public GroupDataSynchroRequest() {
    }

    public GroupDataSynchroRequest(int senderId, ArrayList<Integer> idList, int group) {
        super(senderId);
        setIdList(group,idList);
    }

    /**
     * Resets all four slots of the row to -1, then copies the ids in order with byteValue(), so
     * [3, 7] for group 2 gives row 2 = {3, 7, -1, -1}; group must be 0 to 5 and ids may hold at
     * most four entries.
     */
    public final void setIdList(int group, ArrayList<Integer> ids) {
        for (int i = 0; i < 4; i++) {
            idList[group][i] = -1;
        }
        for (int i = 0; i < ids.size(); i++) {
            idList[group][i] = ids.get(i).byteValue();
        }
    }

    public byte[][] getIdList() {
        return idList;
    }

    public short getTiming() {
        return timing;
    }

    public void setTiming(short timing) {
        this.timing = timing;
    }   
}
