/*
 * Login message built in one of two ways. The first takes credentials, a character name and a
 * public flag. The second takes a saved player and account and adds the character and account ids,
 * level, xp, faction, race, template, stat values, last location, spe data, lanneTia level and
 * game serial. Level-like values are held as floats and cast to int by their getters. The saved
 * player object is held only where the message was built: it is transient, so the serializer
 * leaves it out and getSavablePlayer() returns null on the receiving side.
 */
package Requests;

import Enum.ObjectStateEnum;

import Serialization.SavableAccount;
import Serialization.SavablePlayer;

import com.jme3.network.serializing.Serializable;

import java.util.HashMap;

@Serializable
public final class LoginRequest extends Request {

    private String login;
    private String pass;

    private String charName;

    private String gameSerial;

    //admin data
    private String accountId;
    private String charId;

    //character data
    private short[] lastLoc;

    private boolean AdminMode;
    private boolean publicMode;

    private float lvl, xp, faction, race, template;
    private Object[] stats;

    private Object[] spe;

    private int lanneTiaLvl;

    //server Only
    private transient SavablePlayer player;

    public LoginRequest() {
    }

    /**
     * Ends by printing toString(), which masks the password.
     */
    public LoginRequest(SavablePlayer player, SavableAccount account) {
        charId = player.getUUID();
        accountId = account.getUUID();
        this.player=player;

        charName = player.getName();
        // The values are copied in the user-data map's iteration order; applyData relies on that
        // order.
        stats = player.getUserData().values().toArray();
        lvl = player.getValue(ObjectStateEnum.LVL.name());
        xp = player.getValue(ObjectStateEnum.XP.name());
        faction = player.getValue(ObjectStateEnum.FACTION.name());
        race = player.getValue(ObjectStateEnum.RACE.name());
        template = player.getValue(ObjectStateEnum.TEMPLATE.name());
        gameSerial = player.getGameSerial();

        lastLoc = player.getLastLoc();
        spe= player.getSavableLanneTia().getNetWorkData();
        AdminMode = false;
        publicMode = true;
        login = "plop";
        pass = "0000";
        lanneTiaLvl=(int) player.getSavableLanneTia().getLvl();
        System.out.println(toString());

    }

    /**
     * No character data is set here, so the numeric getters return 0 and the arrays stay null.
     */
    public LoginRequest(String login, String pass, String charName, boolean publicMode) {
        this.login = login;
        this.pass = pass;
        this.charName = charName;
        this.AdminMode = false;
        this.publicMode = publicMode;

    }

    public void applyData(HashMap<String, Float> hash) {
        for (int i = 0; i < hash.size(); i++) {
            // Pairing is positional: the i-th key of hash gets stats[i], so hash must list the
            // same stats in the same order as the map stats came from, and each entry must be a
            // Float. Replacing the value of an existing key leaves the key set unchanged, so index
            // i points at the same key on every pass.
            hash.put((String) hash.keySet().toArray()[i], (Float) stats[i]);
        }
    }

    public int getLanneTiaLvl() {
        return lanneTiaLvl;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    /**
     * Truncates toward zero: a level of 12.9 returns 12; the other float getters do the same.
     */
    public int getLvl() {
        return (int) lvl;
    }

    public int getFaction() {
        return (int) faction;
    }

    public int getRace() {
        return (int) race;
    }

    public int getTemplate() {
        return (int) template;
    }

    public int getXp() {
        return (int) xp;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public boolean isAdminMode() {
        return AdminMode;
    }

    public void setAdminMode(boolean AdminMode) {
        this.AdminMode = AdminMode;
    }

    public boolean isPublicMode() {
        return publicMode;
    }

    public void setPublicMode(boolean publicMode) {
        this.publicMode = publicMode;
    }

    public SavablePlayer getSavablePlayer() {
        return player;
    }

    public Object[] getCharacterData() {
        return stats;
    }

    public String getGameSerial() {
        return gameSerial;
    }

    public void setGameSerial(String gameSerial) {
        this.gameSerial = gameSerial;
    }

    public short[] getLastLoc() {
        return lastLoc;
    }

    public void setLastLoc(short[] lastLoc) {
        this.lastLoc = lastLoc;
    }

    public Object[] getSpe() {
        return spe;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCharId() {
        return charId;
    }

    public void setCharId(String charId) {
        this.charId = charId;
    }
    

    @Override
    public String toString() {
        return "LoginRequest{" + "login=" + login + ", pass=***" + ", charName=" + charName + ", AdminMode=" + AdminMode + ", publicMode=" + publicMode + ", lvl=" + lvl + ", xp=" + xp + ", faction=" + faction + ", race=" + race + ", template=" + template + '}';
    }

}
