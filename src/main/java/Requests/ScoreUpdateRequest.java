/*
 * Packs a scoreboard for a list of characters into two parallel arrays indexed by list position: a
 * five-column short matrix, and an int total for each character.
 */
package Requests;

import Entity.GameCharacter;

import com.jme3.network.serializing.Serializable;

import java.util.ArrayList;

@Serializable
public class ScoreUpdateRequest extends Request {

    private short[][] matrix;
    private int[] array;

    public ScoreUpdateRequest() {
    }

    public ScoreUpdateRequest(ArrayList<GameCharacter> list) {
        build(list);
    }

    /**
     * Each row holds the id, the skill book level, then the trace values KL, DT and VP, each
     * narrowed to short so values past 32767 wrap. array[i] is the sum of DD and HD for the same
     * character. An empty list yields empty arrays.
     */
    public final void build(ArrayList<GameCharacter> list) {
        matrix = new short[list.size()][5];
        for (int i = 0; i < list.size(); i++) {
            GameCharacter character = list.get(i);
            matrix[i][0] = (short) character.getId();
            matrix[i][1] = (short) character.getSkillManager().getBookLvl();
            matrix[i][2] = (short) character.getTraceValue("KL");
            matrix[i][3] = (short) character.getTraceValue("DT");
            matrix[i][4] = (short) character.getTraceValue("VP");
        }
        array = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            GameCharacter character = list.get(i);
            array[i] = (int) (character.getTraceValue("DD") + character.getTraceValue("HD"));
        }
    }

    public short[][] getMatrix() {
        return matrix;
    }

    public int[] getArray() {
        return array;
    }
}
