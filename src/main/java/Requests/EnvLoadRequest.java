/*
 * Reliable network message carrying a game serial and, optionally, a three-level String matrix of
 * environment data; the serial-only constructor leaves the matrix null, and getMatrix() returns
 * that null.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

@Serializable
public class EnvLoadRequest extends Request {

    private String[][][] matrix;
    private String gameSerial;

    public EnvLoadRequest() {
    }

    public EnvLoadRequest(String gameSerial) {
        matrix = null;
        this.gameSerial = gameSerial;
        setReliable(true);
    }

    public EnvLoadRequest(String[][][] matrix, String gameSerial) {
        this.matrix = matrix;
        this.gameSerial = gameSerial;
        setReliable(true);
    }

    public String[][][] getMatrix() {
        return matrix;
    }

    public void setMatrix(String[][][] matrix) {
        this.matrix = matrix;
    }

    public String getGameSerial() {
        return gameSerial;
    }

    public void setGameSerial(String gameSerial) {
        this.gameSerial = gameSerial;
    }

    @Override
    public String toString() {
        // Prints only the outer length of the matrix, or null, not its contents.
        return "EnvLoadRequest{" + "matrix=" + (matrix == null ? "null" : String.valueOf(matrix.length)) + ", gameSerial=" + gameSerial + '}';
    }
}
