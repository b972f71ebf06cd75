package Map;

import com.jme3.math.Vector3f;

import java.util.Collections;
import java.util.HashMap;

/**
 * A module (cell) of the dungeon map matrix.
 */
public class GameMapModule {

    /**
     * Shared counter that hands out ids. resetInstanceId restarts numbering from 0 for new
     * modules.
     */
    private static int nbInstance;
    private int id = -1, value = -1, r = 0, c = 0, z = 0;
    private boolean start = false, end = false, entrance = false;
    private int visited = 0, stepId = -1;
    private HashMap<Integer, GameMapModule> exits = new HashMap<Integer, GameMapModule>();
    private int accessCode = 0;
    private boolean extraExitAdded = false;
    private String name;
    private int moduleDecli = 0, rotationCoef = 1;
    private int mapBaseLvl = -1, spotLvl = -1;

    public GameMapModule() {
        id = nbInstance;
        nbInstance++;
    }

    public GameMapModule(int r, int c, int value) {
        this();
        this.r = r;
        this.c = c;
        this.value = value;
    }

    public static void resetInstanceId() {
        nbInstance = 0;
    }

    /**
     * The first module registered for a direction wins; later ones for the same code are ignored.
     */
    public void addExit(int dirCode, GameMapModule GMM) {

        if (!exits.containsKey(dirCode)) {
            exits.put(dirCode, GMM);
        }

    }

    public void addOneVisit() {
        visited++;
    }

    /**
     * Removes the entries that lead to the given module, whatever direction they were stored
     * under.
     */
    public void removeExit(GameMapModule GMM) {
        exits.values().removeAll(Collections.singleton(GMM));
    }

    /**
     * @return a description of the module
     */
    @Override
    public String toString() {
        return "Mod [id=" + id + ", name=" + name + ", value=" + value
                + ", r=" + r + ", c=" + c + ", start=" + start + ", end="
                + end + ", visited=" + visited
                + ", exits=" + getDirCode() + ",rotation=" + rotationCoef
                + ", lvl=" + spotLvl + "]";
    }

    /**
     * @return the value
     */
    public int getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * @return the r
     */
    public int getR() {
        return r;
    }

    /**
     * @param r the r to set
     */
    public void setR(int r) {
        this.r = r;
    }

    /**
     * @return the c
     */
    public int getC() {
        return c;
    }

    /**
     * @param c the c to set
     */
    public void setC(int c) {
        this.c = c;
    }

    /**
     * @return the start
     */
    public boolean isStart() {
        return start;
    }

    /**
     * @param start the start to set
     */
    public void setStart(boolean start) {
        this.start = start;
    }

    /**
     * @return the end
     */
    public boolean isEnd() {
        return end;
    }

    /**
     * @param end the end to set
     */
    public void setEnd(boolean end) {
        this.end = end;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the entrance
     */
    public boolean isEntrance() {
        return entrance;
    }

    /**
     * @param entrance the entrance to set
     */
    public void setEntrance(boolean entrance) {
        this.entrance = entrance;
    }

    /**
     * @return the loc
     */
    public Vector3f getLoc() {

        // Grid position: r goes to x and c goes to z, with y always 0; z is not used.
        return new Vector3f(r, 0, c);
    }

    /**
     * @return the visited
     */
    public int getVisited() {
        return visited;
    }

    /**
     * @param visited the visited to set
     */
    public void setVisited(int visited) {
        this.visited = visited;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the stepId
     */
    public int getStepId() {
        return stepId;
    }

    /**
     * @param stepId the stepId to set
     */
    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    /**
     * @return the exits
     */
    public HashMap<Integer, GameMapModule> getExits() {
        return exits;
    }

    /**
     * @param exits the exits to set
     */
    public void setExits(HashMap<Integer, GameMapModule> exits) {
        this.exits = exits;
    }

    /**
     * @return the accessCode
     */
    public int getAccessCode() {
        return accessCode;
    }

    /**
     * @param accessCode the accessCode to set
     */
    public void setAccessCode(int accessCode) {
        this.accessCode = accessCode;
    }

    /**
     * Sum of the exit keys. For example, exits keyed 1 and 4 give 5. Distinct combinations yield
     * distinct sums only if the keys are distinct powers of two.
     */
    public int getDirCode() {
        int dirCode = 0;
        for (Integer i : exits.keySet()) {
            dirCode += i;
        }
        return dirCode;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public boolean isExtraExitAdded() {
        return extraExitAdded;
    }

    public void setExtraExitAdded(boolean extraExitAdded) {
        this.extraExitAdded = extraExitAdded;
    }

    public int getModuleDecli() {
        return moduleDecli;
    }

    public void setModuleDecli(int moduleDecli) {
        this.moduleDecli = moduleDecli;
    }

    public int getRotationCoef() {
        return rotationCoef;
    }

    public void setRotationCoef(int rotationCoef) {
        this.rotationCoef = rotationCoef;
    }

    public void setMapBaseLvl(int mapBaseLvl) {
        this.mapBaseLvl = mapBaseLvl;
    }

    public int getMapBaseLvl() {
        return mapBaseLvl;
    }

    public int getSpotLvl() {
        return spotLvl;
    }

    public void setSpotLvl(int spotLvl) {
        this.spotLvl = spotLvl;
    }

    /**
     * @return the z
     */
    public int getZ() {
        return z;
    }

    /**
     * @param z the z to set
     */
    public void setZ(int z) {
        this.z = z;
    }
}
