/*
 * Message for creating a player character: name, race, model name, template and faction strings,
 * location and direction vectors, and level and experience packed into a two-short array. The
 * constructor marks the message reliable.
 */
package Requests;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class CreatePlayerCharacterRequest extends Request {

    private Vector3f loc;
    private Vector3f dir;
    private String name;
    private String race;
    private String modelName;
    private String template;
    private String faction;
    //  lvl,xp
    private short stats[] = new short[2];

    public CreatePlayerCharacterRequest() {
        super();
    }

    public CreatePlayerCharacterRequest(String name, int id, Vector3f loc, Vector3f dir, String race, String template, String faction, int lvl, int xp, String modelName) {
        super();
        this.id = (short) id;
        this.loc = loc;
        this.dir = dir;
        this.name = name;
        this.race = race;
        this.modelName = modelName;
        this.template = template;
        this.faction = faction;
        stats[0] = (short) lvl;
        stats[1] = (short) xp;
        setReliable(true);
    }

    public Vector3f getDir() {
        return dir;
    }

    public void setDir(Vector3f dir) {
        this.dir = dir;
    }

    public String getFaction() {
        return faction;
    }

    public void setFaction(String faction) {
        this.faction = faction;
    }

    public Vector3f getLoc() {
        return loc;
    }

    public void setLoc(Vector3f loc) {
        this.loc = loc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public int getLvl() {
        return stats[0];
    }

    public int getXp() {
        return stats[1];
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public String toString() {
        return "CreatePlayerCharacterRequest{" + "id=" + id + ", loc=" + loc + ", dir=" + dir + ", name=" + name + ", race=" + race + ", modelName=" + modelName + ", template=" + template + ", faction=" + faction + ", stats=" + stats + '}';
    }
}
