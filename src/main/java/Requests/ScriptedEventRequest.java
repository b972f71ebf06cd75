/*
 * Sends a scripted event, identified by its ordinal, with a boolean value and an optional
 * character id.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

@Serializable
public class ScriptedEventRequest extends Request {

    private short gameCharacterId;
    private boolean value;
    private byte scriptedEventOrdinal;

    public ScriptedEventRequest() {
    }

    public ScriptedEventRequest(int gameCharacterId, boolean value, int scriptedEventOrdinal) {
        this.gameCharacterId = (short) gameCharacterId;
        this.value = value;
        // The ordinal is kept in a byte, so ordinals above 127 wrap and getScriptedEventOrdinal
        // returns them as negative numbers.
        this.scriptedEventOrdinal = (byte) scriptedEventOrdinal;
    }

    /**
     * Sends the ordinal with value true and character id -1, meaning no specific character.
     */
    public ScriptedEventRequest(int scriptedEventOrdinal) {
        this(-1, true, scriptedEventOrdinal);
    }

    public int getGameCharacterId() {
        return gameCharacterId;
    }

    public void setGameCharacterId(int id) {
        gameCharacterId = (short) id;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public int getScriptedEventOrdinal() {
        return scriptedEventOrdinal;
    }

    public void setScriptedEventOrdinal(int ordinal) {
        this.scriptedEventOrdinal = (byte) ordinal;
    }
}
