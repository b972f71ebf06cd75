/*
 * Carries a skill book's level, experience and network data as one serializable request, built
 * from a saved player and replayed onto a SkillManager through applyData.
 */
package Requests;

import Serialization.SavablePlayer;

import LanneTia.SkillManager;

import com.jme3.network.serializing.Serializable;

@Serializable
public class LanneTiaUpdateRequest extends Request {

    private Object[] data;
    private byte lvl;
    private byte xp;

    public LanneTiaUpdateRequest() {
    }

    public LanneTiaUpdateRequest(Object[] data, float lvl, float xp) {
        this();
        this.data = data;
        // The float level and xp are narrowed to byte, so values outside -128 to 127 wrap: 200
        // arrives as -56.
        this.lvl = (byte) lvl;
        this.xp = (byte) xp;
    }

    public LanneTiaUpdateRequest(SavablePlayer player) {
        this(player.getSavableLanneTia().getNetWorkData(), player.getSavableLanneTia().getLvl(), player.getSavableLanneTia().getXp());
    }

    public void applyData(SkillManager manager) {
        manager.setBookLvl(lvl);
        manager.setXp(xp);
        manager.setWithNetworkData(data);
        manager.updateConcentrationAndPoint();

    }
}
