/*
 * Bundles per-player sync requests into one fixed-size array so a whole snapshot travels as a
 * single message.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

@Serializable
public class SnapShotRequest extends Request {

    NSyncPlayerRequest[] syncMatrix;

    public SnapShotRequest() {
    }

    public SnapShotRequest(int count) {
        this();
        syncMatrix = new NSyncPlayerRequest[count];
    }

    /**
     * The array must already be sized by the count constructor or by createMatrix; otherwise
     * syncMatrix is null and this throws. Slots that are never filled stay null.
     */
    public void add(int index, NSyncPlayerRequest request) {
        syncMatrix[index] = request;
    }

    public NSyncPlayerRequest[] getSyncMatrix() {
        return syncMatrix;
    }

    public void setSyncMatrix(NSyncPlayerRequest[] syncMatrix) {
        this.syncMatrix = syncMatrix;
    }

    public void createMatrix(int count) {
        syncMatrix = new NSyncPlayerRequest[count];
    }

    @Override
    public String toString() {
        return "SnapShotRequest[" + "syncMatrix=" + syncMatrix.length + ']';
    }
}
