/*
 * Holds a saved snapshot of a skill book: owner name, level, XP, template ordinal and a
 * network-data array. It is built either from raw values or from a SkillManager, and exposes
 * read-only getters.
 */
package Serialization;

import LanneTia.SkillManager;

public class SavableLanneTia extends SavableEntity {

    private int xp = 0;
    private float lvl = 1;
    private final int templateOrdinal;
    private Object[] networkData;

    public SavableLanneTia(String name, float lvl, int xp, int templateOrdinal, Object[] networkData) {
        super(name);
        this.templateOrdinal = templateOrdinal;
        this.xp = xp;
        this.lvl = lvl;
        // A null network array is replaced with an empty one, and there is no setter, so
        // getNetWorkData never returns null.
        if(networkData != null)
        this.networkData = networkData;
        else
        this.networkData = new Object[0];
    }

    public SavableLanneTia(SkillManager manager){
        this(manager.getName(), manager.getBookLvl(), manager.getXp(), manager.getTemplateEnum().ordinal(), manager.getNetworkData());
    }

    public Object[] getNetWorkData() {
        return networkData;
    }

    public int getXp() {
        return xp;
    }

    public float getLvl() {
        return lvl;
    }

    public int getTemplateOrdinal() {
        return templateOrdinal;
    }
}
