/*
 * Lists the loadable maps by model name, each with a display title and an optional array of NPC
 * definitions. getRandomTD picks a random map whose constant name contains a given substring.
 */
package Enum;

import com.jme3.math.FastMath;

import java.util.ArrayList;

public enum MapEnum {
    Town("Town","Fort Merals"),
    TownMod("TownMod","Fort Merals"),
    T10D001("T10D001"),
    T10D002("T10D002"),
    T10D003("T10D003"),
    T10D005("T10D005"),
    T10D006("T10D006"),
    T10D008("T10D008"),
    T11D001("T11D001","Halls of Prayers"),
    T11D002("T11D002","Catacombs"),
    T11D003("T11D003","Sanctuary"),
    T13D001("T13D001"),
    T13D002("T13D002"),
    T13D003("T13D003"),
    T20D001("T20D001"),
    T20D010("T20D010"),
    T20D011("T20D011"),
    T20D012("T20D012"),
    T21D001("T21D001"),
    T21D002("T21D002"),
    T21D003("T21D003"),
    T21D004("T21D004"),
    T21D007("T21D007"),
    T21D009("T21D009"),
    T21D010("T21D010"),
    T21D012("T21D012"),
    T21D013("T21D013"),
    T21D014("T21D014"),
    T30D001("T30D001"),
    T30D002("T30D002"),
    T30D003("T30D003"),
    T30D004("T30D004"),
    T40D001("T40D001"),
    T40D010("T40D010"),
    T50D001("T50D001","Chaos Arena 1");


    private final NpcEnum[] npcEnumListened;
    private final String modelName;
    private final String mapTitle;

    /**
     * Every constant here passes no NPCs, so npcEnumListened is an empty array rather than null.
     */
    MapEnum(String modelName, String mapTitle, NpcEnum... npcEnumListened) {
        this.modelName = modelName;
        this.mapTitle = mapTitle;
        this.npcEnumListened = npcEnumListened;
    }

    MapEnum(String modelName){
        // When no title is given, the model name is reused as the title.
        this(modelName,modelName);
    }

    /**
     * Collects every constant whose name contains the given text and picks one with
     * FastMath.nextRandomInt, whose bounds are both inclusive. For example, "T11" matches the
     * three maps T11D001, T11D002 and T11D003, and one of indices 0 to 2 is drawn.
     */
    public static MapEnum getRandomTD(String contained){
        ArrayList<MapEnum> list=new ArrayList<>();
        for (MapEnum me : values())
            if(me.name().contains(contained))
                list.add(me);
        return list.get(FastMath.nextRandomInt(0,list.size()-1));
    }

    public String getModelName() {
        return modelName;
    }

    public String getMapTitle() {
        return mapTitle;
    }

    public NpcEnum[] getNpcEnumListened() {
        return npcEnumListened;
    }
}
