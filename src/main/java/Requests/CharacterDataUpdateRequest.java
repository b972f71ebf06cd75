/*
 * Sends a character's stat values and its three weapon names. Each row of stats holds a stat's
 * name and its Float value, one row per entry of ObjectStateEnum.statList, and applyData writes
 * every value back onto a GameCharacter through a name lookup in getStatsValue.
 */
package Requests;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;

import com.jme3.network.serializing.Serializable;

import java.util.HashMap;

@Serializable
public class CharacterDataUpdateRequest extends Request {

    private String weapon_L;
    private String weapon_R;
    private String weapon_TH;
    /**
     * Sized from ObjectStateEnum.statList when the object is created, so sender and receiver must
     * share the same stat list for the rows to line up.
     */
    private Object[][] stats = new Object[ObjectStateEnum.statList.length][2];

    public CharacterDataUpdateRequest() {
        super();
    }

    public CharacterDataUpdateRequest(int id, HashMap<String, Float> valueToDisplay, String weapon_L, String weapon_R, String weapon_TH) {
        super(id);
        int i = 0;
        // With a null map, every row keeps a null name and applyData changes no stat.
        if (valueToDisplay != null) {
            for (ObjectStateEnum ose : ObjectStateEnum.statList) {
                stats[i][0] = ose.name();
                stats[i][1] = valueToDisplay.get(ose.name());
                i++;
            }
        }
        this.weapon_L = weapon_L;
        this.weapon_R = weapon_R;
        this.weapon_TH = weapon_TH;
    }

    /**
     * Linear search comparing names without regard to case; returns -1 when no row's name matches.
     */
    public float getStatsValue(String valueName) {
        for (int i = 0; i < stats.length; i++) {
            if (((String) stats[i][0]).equalsIgnoreCase(valueName)) {
                return (Float) stats[i][1];
            }
        }
        return -1;
    }

    public String getWeapon_L() {
        return weapon_L;
    }

    public String getWeapon_R() {
        return weapon_R;
    }

    public String getWeapon_TH() {
        return weapon_TH;
    }

    public void applyData(GameCharacter gc) {
        // A request built with a null stat map carries no stats.
        if (stats[0][0] == null) {
            return;
        }
        for (ObjectStateEnum ose : ObjectStateEnum.statList) {
            gc.setValue(ose, getStatsValue(ose.name()));
        }
    }
}
