/*
 * Realm kinds plus six PvP groups; each constant holds a mutable team list, a lock flag and a frag
 * tally shared across the program.
 */
package Enum;

import java.util.ArrayList;
import java.util.HashMap;

public enum RealmEnum {
    MOB, PLAYER, ALL,
    PVP0, PVP1, PVP2, PVP3, PVP4, PVP5;

    public static final RealmEnum[] pvpList = new RealmEnum[]{PVP0,PVP1,PVP2,PVP3,PVP4,PVP5};

    public ArrayList<Integer> pvpTeamIdList = new ArrayList<>();
    public boolean pvpLocked;

    public HashMap<String, Float> pvpTeamData = new HashMap<>();

    RealmEnum() {
        // Frag starts at 0. After resetData clears the map, getFrag still returns 0 through
        // getOrDefault, and addFrag recreates the entry.
        pvpTeamData.put("Frag", 0f);
    }

    public void addFrag(){
        pvpTeamData.put("Frag", getFrag() + 1f);
    }
    public void resetData(){
        pvpTeamData.clear();
    }
    public float getFrag(){ return pvpTeamData.getOrDefault("Frag", 0f);}

    /**
     * Get the pvp team group 0 to 5
     */
    public static RealmEnum getPvPGroup(int value){
        // value must be 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
        return pvpList[value];
    }

    public boolean isGroupFree(){
        // A group counts as free while it holds fewer than four team ids.
        return pvpTeamIdList.size() < 4;
    }
    public boolean isGroupEmpty(){
        return pvpTeamIdList.isEmpty();
    }

    public void lockGroupSlot(int teamId){
        pvpTeamIdList.add(teamId);
    }

    public void freeGroupSlot(int teamId){
        // teamId must be in the list. remove receives the int index, so only the first matching id
        // is removed.
        int index = pvpTeamIdList.indexOf(teamId);
        pvpTeamIdList.remove(index);
    }

    public ArrayList<Integer> getPvpTeamIdList() {
        return pvpTeamIdList;
    }

    public boolean isPvpLocked() {
        return pvpLocked;
    }

    public void setPvpLocked(boolean pvpLocked) {
        this.pvpLocked = pvpLocked;
    }
}
