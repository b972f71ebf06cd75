package Entity;

import Enum.FactionEnum;

import java.util.logging.Level;

/**
 * Faction of a game character. The PvP group and the friendly fire flag belong to this instance.
 */
public final class Faction extends Entity_2 {

    private FactionEnum factionEnum;
    /**
     * -1 means no PvP group.
     */
    private int pvpGroupId = -1;
    private boolean friendlyFire = false;

    public Faction(String factionEnumName) {
        // valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException for null.
        this(FactionEnum.valueOf(factionEnumName));
    }

    public Faction(FactionEnum fe) {
        this.factionEnum = fe;
        // The name is the constant's name, so log names read e.g. "Faction[Merals#3]".
        this.name = fe.name();
        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }

    public int getGrade() {
        return factionEnum.getGrade();
    }

    public int getGroupId() {
        return pvpGroupId;
    }

    public void setPvP_GroupId(int pvpGroupId) {
        this.pvpGroupId = pvpGroupId;
    }

    public void setFriendlyFire(boolean friendlyFire) {
        this.friendlyFire = friendlyFire;
    }
}
