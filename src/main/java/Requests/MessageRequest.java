/*
 * Network text message with a color index and a game-ready flag; the no-arg constructor leaves it
 * as uncolored text with no combat type.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

@Serializable
public class MessageRequest extends Request {

    public enum InfoMessageType {

        crit, defense, absorb, shieldBreak
    }

    private boolean gameReady = false;
    private String msg = null;
    private byte colorId = 0;
    /**
     * -1 marks an ordinary message; isCombatInfoRequest() returns true for any other value.
     */
    private byte msgTypeOrdinal = -1;

    public MessageRequest() {
    }

    /**
     * The color index is narrowed to a byte, so it must be within -128 to 127 to read back
     * unchanged.
     */
    public MessageRequest(int colorIndex, String txt) {
        this();
        setMsg(txt);
        colorId = (byte) colorIndex;
    }

    public MessageRequest(String txt) {
        this();
        setMsg(txt);
    }

    /**
     * Also sets the text to "ready msg" through the String constructor.
     */
    public MessageRequest(boolean gameReady) {
        this("ready msg");
        this.gameReady = gameReady;
    }

    public boolean isCombatInfoRequest() {
        return msgTypeOrdinal != -1;
    }

    public boolean isGameReady() {
        return gameReady;
    }

    public String getMsg() {
        return msg;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public void setGameReady(boolean gameReady) {
        this.gameReady = gameReady;
    }

    public void setColorId(int colorId) {
        this.colorId = (byte) colorId;
    }

    public int getColorId() {
        return colorId;
    }

    @Override
    public String toString() {
        return "MessageRequest{" + "gameReady=" + gameReady + ", msg=" + msg + '}';
    }

}
