/*
 * Generates a multi-floor dungeon plan on a row × col × level grid of GameMapModule cells, and can
 * also rebuild a plan from exported strings. build() runs a random walk on each floor. It starts
 * at a random cell, and chooseDir() then picks an unvisited neighbour gathered by search() and
 * computeChoice(), links both cells with mirrored exit keys, and walks back through the history
 * list when it is stuck. The walk stops once MAP_MAX_STEP cells or the whole floor are used. Along
 * the way it may add loop links between visited neighbours, assigns step ids and spot levels,
 * marks the last cell as the end and may attach one extra dead end. finaliseBuild() then names
 * each linked cell from its exit count and direction code, and getExportedMatrix() writes
 * name#stepId strings that the String[][][] constructor parses back. The walk state (curMod,
 * curLevel, history, choice, lastDirCode, backSequence and the step counters) is shared through
 * fields, so these calls depend on the order build() gives them.
 */
package Map;

import Enum.MapEnum;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Manager.GameManager;

import Tools.Tools_2;

import com.jme3.math.FastMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Grid of GameMapModule used to generate a dungeon plan.
 * 
 */
public class MapMatrix implements LoggerUser {
    private int row; // nb of row of the map -->Z
    private int col; // nb of col of the map -->X
    private int level; // number of stage in map - -->Y
    private GameMapModule[][][] matrix; // map modules by row, col and floor
    /**
     * build() sets this to 1 and does not reset it between floors, so step ids keep rising across
     * floors; chooseDir() and createExtraT10() each advance it by one per new link.
     */
    private int step;
    /**
     * Counts consecutive back moves; chooseDir() uses it to index history and adds it to totalStep
     * once a forward move resumes.
     */
    private int bStep; // back sequence, if build() meet an obstacle
    private int totalStep; // forward steps plus back steps
    private GameMapModule startMod = null; // entry point of the map
    private GameMapModule endMod = null; // final step of the map
    private GameMapModule curMod = null; // current step
    private int curLevel = 0; // current floor in dungeon
    private int spotMinLvl; // minimum level achievable in this map
    private int spotMaxLvl; // maximum level achievable in this map
    private boolean backSequence = false; // true while walking back through history
    /**
     * computeChoice() skips the extra link when FastMath.nextRandomFloat() is above this value, so
     * about half of the eligible visited neighbours get one.
     */
    private float CREATE_NEW_EXIT_RATE = 0.5f; // chance to create new exit
    /**
     * Starts at 1, drops by one on each success in build(int) and is never reset, and
     * createExtraT10() refuses at 0, so one MapMatrix adds at most one extra dead end over all
     * floors and all build() calls.
     */
    private float CREATE_NEW_T10_RATE = 1f; // remaining extra T10 to create
    /**
     * build(int) stops a floor when floorModCount reaches this; buildMapSpotLvl() divides by it,
     * so it must stay above zero.
     */
    private int MAP_MAX_STEP = 6; // map max step
    private GameMapModule temp; // for search()
    private GameMapModule dirPRes; // for chooseDir()
    private int floorModCount = 0; // nb of MapModule created in the current floor
    /**
     * Holds module ids, not positions; visit() appends one entry per move, forward or back.
     */
    private ArrayList<Integer> history = new ArrayList<>(); // to return on a previous step
    /**
     * Keys are walk codes: 10 for row-1, 1 for col+1, 1000 for row+1, 100 for col-1. Each key
     * equals the exit key that neighbour uses to point back at curMod.
     */
    private HashMap<Integer, GameMapModule> choice = new HashMap<>(); // possibles directions
    /**
     * Not reset between floors or builds, so the first move of a later floor is biased by the last
     * move of the previous one.
     */
    private int lastDirCode = 0; // last walked direction (N = 10, S = 1000, E = 1, O = 100)
    /**
     * Filled only with the two directions perpendicular to lastDirCode that are open in choice.
     */
    private HashMap<Integer, GameMapModule> tempChoice = new HashMap<>(); // list of possible choice
    
    /**
     * One floor, with spot bounds 1 and 10.
     */
    public MapMatrix(int row, int col) {
        this(row, col, 1, 1, 10);
    }

    /**
     * Every cell gets a fresh module of value -1, so no cell is null afterwards; the spot bounds
     * are only stored here.
     */
    public MapMatrix(int row, int col, int level, int spotMinLvl, int spotMaxLvl) {
        this.row = row;
        this.col = col;
        this.level = level;
        this.spotMinLvl = spotMinLvl;
        this.spotMaxLvl = spotMaxLvl;
        this.matrix = new GameMapModule[row][col][this.level];
        this.fillWith(-1);
    }

    /**
     * Rebuild a map from an exported matrix.
     *
     * @param modules
     */
    public MapMatrix(String[][][] modules) {
        // Dimensions come from modules[0] and modules[0][0], so the array must be non-empty and
        // rectangular.
        this.row = modules.length;
        this.col = modules[0].length;
        this.level = modules[0][0].length;
        this.matrix = new GameMapModule[row][col][level];
        for (int i = 0; i < this.level; i++) {
            for (int j = 0; j < this.row; j++) {
                for (int k = 0; k < this.col; k++) {
                    tl("MapMatrix() : mapModule " + modules[j][k][i]);
                    // The no-argument GameMapModule constructor is used, so of the cell's position
                    // only Z is set here.
                    this.matrix[j][k][i] = new GameMapModule();
                    matrix[j][k][i].setZ(i);
                    if (modules[j][k][i] != null) {
                        // Entries are read as name R rotation # stepId, e.g. "T13D001R2#4" gives
                        // name T13D001, rotation 2 and step id 4. An entry that does not split
                        // into exactly two parts on "R" is left with only Z set.
                        String[] apt1 = modules[j][k][i].split("R");
                        if (apt1.length == 2) {
                            String[] apt2 = apt1[1].split("#");
                            matrix[j][k][i].setName(apt1[0]);
                            matrix[j][k][i].setRotationCoef(Integer.parseInt(apt2[0]));
                            matrix[j][k][i].setStepId(Integer.parseInt(apt2[1]));
                        }
                    } else {
                        matrix[j][k][i].setName("empty");
                        tl("MapMatrix() : mapModule ignored");
                    }
                }
            }
        }
    }

    /**
     * Get the most distant t1 from Parameter GameMapModule module.
     *
     * @param module
     * @param lvl
     * @return
     */
    public GameMapModule getDistantT1(GameMapModule module, int lvl) {
        GameMapModule greatestGmm = null;
        int greatestDistance = 0;
        int distance = 0;
        // A null module falls back to startMod, which build(int) sets to null when it ends.
        if (module == null) {
            module = startMod;
        }
        GameMapModule temp1;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                temp1 = matrix[i][j][lvl];
                // Only dead ends, meaning cells with exactly one exit, are measured; unlinked
                // cells have no exits and are skipped.
                if (temp1.getExits().size() == 1) {
                    // The distance is truncated to int, and the strict comparison keeps the first
                    // cell in row-major order on ties. The result is null when there are no dead
                    // ends or all of them lie at distance 0.
                    distance = (int) module.getLoc().distance(temp1.getLoc());
                    if (distance > greatestDistance) {
                        greatestDistance = distance;
                        greatestGmm = temp1;
                    }
                }
            }
        }
        return greatestGmm;
    }

    public void build(int level) {
        // One per floor: floorModCount counts the start cell, and history restarts with the start
        // id, so back moves never leave this floor.
        floorModCount = 1; //First Map Module
        curLevel = level;
        this.startMod = this.getRandomGameMapModule(curLevel);
        curMod = startMod;
        history.clear();
        history.add(startMod.getId());
        this.startMod.setStart(true);
        // The floor passed to getMinLvl is 1-based (level + 1).
        this.startMod.setSpotLvl((int) GameManager.getMinLvl(level + 1, GameManager.GAME_DIFFICULTY));
        this.startMod.setVisited(1);
        // The start takes the current step before it is incremented, so the first forward move
        // gets the next id.
        this.startMod.setStepId(this.step);
        this.startMod.setZ(curLevel);
        tl("Map stepId " + this.startMod.getStepId() + ", lvl " + this.startMod.getSpotLvl() + " (N/A)", Level.FINER);
        step++;
        // Loop ends only when floorModCount reaches MAP_MAX_STEP; only chooseDir() returning true
        // counts, so back-steps do not move it. A floor with fewer than MAP_MAX_STEP cells ends
        // once every cell of the floor is used.
        do {
            if (this.chooseDir()) {
                floorModCount++;
            }
        } while (floorModCount != MAP_MAX_STEP && floorModCount != row * col);
        // The cell where the walk stopped becomes the floor's end. isEnd() then bars it from loop
        // links and extra dead ends, and feedWithMapEnum() names it T13D if it has one exit.
        curMod.setEnd(true);
        // Tries each cell against its neighbours at row-1, row+1, col+1 and col-1, stopping at the
        // first success. Each call passes the new cell's exit key and the key for the way back,
        // the same pairs visit() uses (1000 and 10 for row-1).
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                GameMapModule temp2 = this.matrix[i][j][curLevel];
                if (createExtraT10(temp2, temp2.getR() - 1, temp2.getC(), curLevel, 1000, 10)) {
                    CREATE_NEW_T10_RATE--;
                } else {
                    if (createExtraT10(temp2, temp2.getR() + 1, temp2.getC(), curLevel, 10, 1000)) {
                        CREATE_NEW_T10_RATE--;
                    } else {
                        if (createExtraT10(temp2, temp2.getR(), temp2.getC() + 1, curLevel, 100, 1)) {
                            CREATE_NEW_T10_RATE--;
                        } else {
                            if (createExtraT10(temp2, temp2.getR(), temp2.getC() - 1, curLevel, 1, 100)) {
                                CREATE_NEW_T10_RATE--;
                            }
                        }
                    }
                }
            }
        }
        // getStartMod() and getEndMod() return null after each floor unless they are set again.
        this.startMod = null;
        this.endMod = null;
    }

    private void finaliseBuild() {
        // Naming must come after every floor is built because it reads each cell's final exits.
        feedWithMapEnum();
        this.tl("build() : Plan generated in " + this.totalStep + " steps.", Level.FINE);
        // Five minutes per cell on every floor, e.g. a 4 × 4 map with 2 floors gives 160.
        this.tl("build() : Estimated time for full explore = " + (this.row * this.col * this.level * 5) + " minute(s).", Level.FINE);
    }

    public void build() {
        this.tl("build() : Starting generating new Plan", Level.FINE);
        // totalStep is not reset and the matrix is not refilled here, so a second build() on the
        // same instance walks over cells that are already visited.
        this.step = 1;
        this.bStep = 0;
        for (int i = 0; i < this.level; i++) {
            this.build(i);
        }
        this.finaliseBuild();
    }

    /**
     * Here startMod is the candidate cell, not the floor start. The candidate must be unvisited,
     * and the neighbour must have 2 or 3 exits and be neither end, entrance nor start, so the
     * neighbour ends with at most 4 exits. An out-of-range neighbour makes getGameMapModule()
     * return null with a warning, and the method returns false.
     */
    private boolean createExtraT10(GameMapModule startMod, int r, int c, int z, int direction, int reverseDirection) {
        if (CREATE_NEW_T10_RATE == 0) {
            return false;
        }
        if (startMod.getVisited() != 0) {
            return false;
        }
        GameMapModule currentGmm = this.getGameMapModule(r, c, z);
        if (currentGmm != null) {
            if (currentGmm.getExits().size() != 2 && currentGmm.getExits().size() != 3) {
                return false;
            }
            if (currentGmm.isEnd() || currentGmm.isEntrance() || currentGmm.isStart()) {
                return false;
            }
            // Links both ways and gives the new cell the next step id, a spot level one above the
            // neighbour and a base level of the neighbour's step id plus one. For example, a
            // neighbour with step id 7 and spot 12 gives spot 13 and base 8.
            startMod.addExit(direction, currentGmm);
            step++;
            startMod.setStepId(step);
            startMod.setSpotLvl(currentGmm.getSpotLvl() + 1);
            startMod.setMapBaseLvl(currentGmm.getStepId() + 1);
            startMod.setZ(z);
            currentGmm.addExit(reverseDirection, startMod);
            // Marking it visited keeps it out of later walks and out of this pass for the other
            // directions.
            startMod.addOneVisit();
            tl("createExtraT10() : from " + currentGmm.getId() + ", to " + startMod.getId(), Level.FINE);
            return true;
        } else {
            return false;
        }
    }

    private void feedWithMapEnum() {
        ArrayList<MapEnum> tempEnum = new ArrayList<>();
        ArrayList<MapEnum> usedEnum = new ArrayList<>();
        tl("feedWithMapEnum() : processing...");
        for (int z = 0; z < this.level; z++) {
            // Cleared per floor, so each MapEnum constant appears at most once on a floor but can
            // repeat on other floors.
            usedEnum.clear();
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    tempEnum.clear();
                    GameMapModule gmm = this.matrix[i][j][z];
                    String apt = "";
                    // Unlinked cells keep their current name.
                    if (gmm.getExits().isEmpty()) {
                        continue;
                    }
                    // The direction code's decimal digits are read as binary, e.g. 1010 becomes
                    // 10, which indexes the rotation table. Any digit other than 0 or 1 makes
                    // parseInt throw NumberFormatException.
                    gmm.setRotationCoef(DungeonBuilder.getRotationFromTable(Integer.valueOf(Integer.parseInt("" + gmm.getDirCode(), 2))));
                    // One exit is split into start, entrance or end, and plain dead end. Two exits
                    // give T20D only for codes 1010 and 101 and T21D for every other code. Three
                    // and four exits map directly. Any other count leaves apt empty, and every
                    // unused constant then matches below.
                    switch (gmm.getExits().size()) {
                        case 1:
                            if (gmm.isStart()) {
                                apt = "T11D";
                            } else if (gmm.isEntrance() || gmm.isEnd()) {
                                apt = "T13D";
                            } else {
                                apt = "T10D";
                            }
                            break;
                        case 2:
                            if (gmm.getDirCode() == 1010 || gmm.getDirCode() == 101) {
                                apt = "T20D";
                            } else {
                                apt = "T21D";
                            }
                            break;
                        case 3:
                            apt = "T30D";
                            break;
                        case 4:
                            apt = "T40D";
                            break;
                    }
                    // Start and end pieces are named directly with a 1-based floor, e.g. floor 0
                    // and rotation 3 give "T13D001R3"; they draw no MapEnum and are not added to
                    // usedEnum.
                    if (apt.contains("T13D")) {
                        this.matrix[i][j][z].setName("T13D00" + (gmm.getZ() + 1) + "R" + this.matrix[i][j][z].getRotationCoef());
                    } else {
                        if (apt.contains("T11D")) {
                            this.matrix[i][j][z].setName("T11D00" + (gmm.getZ() + 1) + "R" + this.matrix[i][j][z].getRotationCoef());
                        } else {
                            // Candidates are constants whose name() contains the type tag and that
                            // are not yet used on this floor. One is picked at random, and its
                            // getModelName() plus "R" and the rotation becomes the cell name.
                            for (MapEnum me : MapEnum.values()) {
                                if (me.name().contains(apt)) {
                                    if (!usedEnum.contains(me)) {
                                        tempEnum.add(me);
                                    }
                                }
                            }
                            if (!tempEnum.isEmpty()) {
                                MapEnum me = tempEnum.get(Tools_2.rand(0, tempEnum.size() - 1));
                                usedEnum.add(me);
                                this.matrix[i][j][z].setName(me.getModelName() + "R" + this.matrix[i][j][z].getRotationCoef());
                            } else {
                                // With no candidate left the cell keeps its previous name, which
                                // getExportedMatrix() then writes out.
                                this.tl("feedWithMapEnum(" + this.matrix[i][j][z].getName() + ") : no match in MapEnum.", Level.WARNING);
                            }
                        }
                    }
                }
            }
        }
    }

    private void search() {
        // Rebuilt for curMod on every call. Each neighbour getter also stamps that neighbour's
        // access code, which visit() and addExtraExit() read right afterwards, so a lookup must
        // come before any link.
        this.choice.clear();
        //North
        temp = computeChoice(getNorth(), 10);
        if (temp != null) {
            this.choice.put(10, temp);
        }
        //East
        temp = computeChoice(getEast(), 1);
        if (temp != null) {
            this.choice.put(1, temp);
        }
        //South
        temp = computeChoice(getSouth(), 1000);
        if (temp != null) {
            this.choice.put(1000, temp);
        }
        //West
        temp = computeChoice(getWest(), 100);
        if (temp != null) {
            choice.put(100, temp);
        }
        tl("search() : choice =" + choice);
    }

    /**
     * Choose where to go from the position of curMod
     *
     * @return true when a new step/mapModule is created, false otherwise.
     */
    private boolean chooseDir() {
        search();
        // Empty means no neighbour is unvisited and neither start nor end.
        if (choice.isEmpty()) {
            tl("chooseDir() : isFinished =" + this.isFinished());
            // isFinished() checks every cell on every floor; only then does the walk jump back to
            // startMod without moving.
            if (this.isFinished()) {
                this.curMod = this.startMod;
                return false;
            }
            this.bStep++;
            // While this is set, visit() moves without linking and computeChoice() adds no loop
            // links.
            backSequence = true;
            int index = 0;
            int id = 0;
            try {
                // history holds the floor's start id, then one id per visit, forward and back.
                // bStep grows by one per consecutive back move, and each back move adds one entry.
                // Example: with 7 entries when the back sequence began and bStep 2, history holds 8
                // and index 5 is read.
                index = this.history.size() + 1 - 2 * this.bStep;
                // Once the walk has retraced past the floor start the index goes negative and get
                // throws; the catch dumps the plan and the index data and ends the process through
                // System.exit(0).
                id = this.history.get(index);
                dirPRes = this.getGameMapModule(id);
                visit(dirPRes);
            } catch (Exception e) {
                printMe();
                tl(index, Level.FINER);
                tl(id, Level.FINER);
                tl(history, Level.FINER);
                System.exit(0);
            }
            return false;
        } else {
            // A forward move ends any back sequence: its back moves are added to totalStep and
            // linking is enabled again.
            if (this.bStep != 0) {
                this.totalStep += this.bStep;
                this.bStep = 0;
                backSequence = false;
            }
            // True means turn: the choice is limited to directions perpendicular to lastDirCode.
            // False means keep going straight if that direction is open.
            boolean inertie = FastMath.nextRandomFloat() < 0.5f; //chance to turn instead of keeping the same dir
            this.tempChoice.clear();
            //No last direction
            if (lastDirCode == 0) {
                // Only before the instance's first move, since lastDirCode is never reset to 0;
                // picks one open key at random.
                int dirCode = (int) this.choice.keySet().toArray()[Tools_2.rand(0, this.choice.size() - 1)];
                lastDirCode = dirCode; //to compute inertie
                dirPRes = this.choice.get(dirCode);
            } else {
                if (inertie) {
                    // Each case keeps only the two perpendicular keys, e.g. after a move with code
                    // 1 only 10 and 1000 are kept.
                    switch (lastDirCode) {
                        case 1://E
                            if (this.choice.get(10) != null) { //N
                                tempChoice.put(10, this.choice.get(10));
                            }
                            if (this.choice.get(1000) != null) { //S
                                tempChoice.put(1000, this.choice.get(1000));
                            }
                            break;
                        case 10://N
                            if (this.choice.get(1) != null) {    //E
                                tempChoice.put(1, this.choice.get(1));
                            }
                            if (this.choice.get(100) != null) {  //O
                                tempChoice.put(100, this.choice.get(100));
                            }
                            break;
                        case 100://O
                            if (this.choice.get(10) != null) { //N
                                tempChoice.put(10, this.choice.get(10));
                            }
                            if (this.choice.get(1000) != null) { //S
                                tempChoice.put(1000, this.choice.get(1000));
                            }
                            break;
                        case 1000://S
                            if (this.choice.get(1) != null) { //E
                                tempChoice.put(1, this.choice.get(1));
                            }
                            if (this.choice.get(100) != null) {   //O
                                tempChoice.put(100, this.choice.get(100));
                            }
                            break;
                    }
                    if (tempChoice.isEmpty()) {
                        // With no perpendicular option it takes the first value in choice's
                        // iteration order and leaves lastDirCode unchanged.
                        dirPRes = (GameMapModule) this.choice.values().toArray()[0];
                    } else {
                        int dirCode = (int) this.tempChoice.keySet().toArray()[Tools_2.rand(0, this.tempChoice.size() - 1)];
                        lastDirCode = dirCode;
                        dirPRes = this.tempChoice.get(dirCode);
                    }
                } else { //no inertie
                    // Null when the last direction is not open; the fallback below then takes the
                    // first value in choice's iteration order.
                    dirPRes = this.choice.get(lastDirCode);
                }
            }
            //secu on the inertie step
            if (dirPRes == null) {
                dirPRes = (GameMapModule) this.choice.values().toArray()[0];
            }
            // visit() must run first because buildMapSpotLvl() stamps the new curMod. step is
            // incremented after, so the new cell's step id is the value before the increment.
            this.visit(dirPRes);
            this.buildMapSpotLvl();
            this.totalStep++;
            this.step++;
            tl("chooseDir() : step =" + this.step + ", bStep=" + this.bStep + ", totalStep=" + this.totalStep);
            return true;
        }
    }
    
    private void buildSpotLvlFromStepId() {
        // First pass counts visited cells per floor; the second pass uses a running total over
        // floors 0 to z.
        float[] lvlTable = new float[level];
        for (int z = 0; z < level; z++) {
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    if (matrix[i][j][z].getVisited() > 0) {
                        lvlTable[z]++;
                    }
                }
            }
        }
                
        float acc = 0;
                for (int z = 0; z < level; z++) {
        acc += lvlTable[z];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                GameMapModule mod = matrix[i][j][z];
                if (mod.getVisited() > 0) {
                    // Spot level is z*10 + mapBaseLvl/acc*10, truncated. For example, floor 0 with
                    // 6 visited and base 3 gives 5; floor 1 with 4 more visited (acc 10) and base
                    // 8 gives 18.
                    float base = z * 10 + 10;
                    float levelDensity = mod.getMapBaseLvl() / acc;
                    mod.setSpotLvl((int) (base + levelDensity * 10 - 10));
                    tl("buildSpotLvlFromStepId() : Floor " + z + ", Map MapBaseLvl " + mod.getMapBaseLvl() + ", StepId " + mod.getStepId() + ", lvl " + mod.getSpotLvl() + " ( " + levelDensity + ")", Level.FINER);
                }
            }
        }
        }
    }

    /**
     * Calculate lvl area in map.
     */
    private void buildMapSpotLvl() {
        // floorModCount still holds the count before this move. A count of 1 gives 1/6, then 1.67
        // and ceil 2; a count of 5 gives 8.33 and ceil 9.
        float mapLength = (float) floorModCount / MAP_MAX_STEP;
        int lvl = (int) Math.ceil(mapLength * 10);
        curMod.setStepId(this.step);
        // Adds 10 per floor and 30 per difficulty step above 1, e.g. a count of 3 on floor 1 at
        // difficulty 2 gives 5 + 10 + 30 = 45.
        curMod.setSpotLvl(lvl + curLevel * 10 + ((GameManager.GAME_DIFFICULTY - 1) * 30));
        tl("Map stepId " + this.step + ", lvl " + curMod.getSpotLvl() + " ( " + mapLength + ")", Level.FINER);
    }

    private void visit(GameMapModule dirPRes1) {
        // Every move is recorded, forward or back, because chooseDir()'s back-step index depends
        // on one entry per move.
        this.history.add(dirPRes1.getId());
        if (!backSequence) {
            // A forward link uses the access code stamped by the last search() and its reverse for
            // the way back, and counts one visit on the target.
            curMod.addExit(dirPRes1.getAccessCode(), dirPRes1);
            tl("visit() : curMod =" + curMod);
            dirPRes1.addOneVisit();
            dirPRes1.addExit(reverseExitCode(dirPRes1.getAccessCode()), curMod);
            tl("visit() : dirPRes =" + dirPRes1);
        }
        this.curMod = dirPRes1;
        this.curMod.setZ(curLevel);
    }

    /**
     * Pairs 1 with 100 and 10 with 1000. Any other code returns 0, and that 0 then becomes an exit
     * key.
     */
    private int reverseExitCode(int code) {
        switch (code) {
            case 1:
                return 100;
            case 100:
                return 1;
            case 10:
                return 1000;
            case 1000:
                return 10;
            default:
                this.tl("reverseExitCode() : wrong code " + code, Level.FINE);
                return 0;
        }
    }

    /**
     * direction is the choice key, which equals the reverse of the module's access code, so a loop
     * link is keyed the same way as a walked link.
     */
    private void addExtraExit(GameMapModule module, int direction) {
        curMod.addExit(module.getAccessCode(), module);
        module.addExit(direction, curMod);
        curMod.setExtraExitAdded(true);
        module.setExtraExitAdded(true);
        tl("computeChoice() : add extra exit from " + curMod.getId() + " to " + module.getId(), Level.FINE);
    }

    /**
     * Returns the neighbour only if it is unvisited. Visited neighbours never become walk
     * candidates, but outside a back sequence and on about half the draws they get a loop link.
     * This happens only when neither cell is start or end, neither has 4 exits and the two are not
     * yet linked.
     */
    private GameMapModule computeChoice(GameMapModule dirPKnown, int accessCode) {
        if (dirPKnown == null) {
            return null;
        }
        if (dirPKnown.isStart()) {
            return null;
        }
        if (dirPKnown.isEnd()) {
            return null;
        }
        if (dirPKnown.getVisited() == 0) {
            return dirPKnown;
        }
        if (!backSequence) {
            if (FastMath.nextRandomFloat() > CREATE_NEW_EXIT_RATE) {
                return null;
            }
            if (curMod.isEnd()) {
                return null;
            }
            if (curMod.isEnd()) {
                return null;
            }
            if (curMod.isStart()) {
                return null;
            }
            if (curMod.getExits().size() == 4) {
                return null;
            }
            if (dirPKnown.isEnd()) {
                return null;
            }
            if (dirPKnown.isEnd()) {
                return null;
            }
            if (dirPKnown.isStart()) {
                return null;
            }
            if (dirPKnown.getExits().size() == 4) {
                return null;
            }
            if (curMod.getExits().containsValue(dirPKnown)) {
                return null;
            }
            addExtraExit(dirPKnown, accessCode);
        }
        return null;
    }

    private GameMapModule getNorth() {
        GameMapModule module;
        try {
            // An out-of-range row throws, and the catch returns null. 1000 is the exit key curMod
            // will use for the cell at row-1.
            module = matrix[curMod.getR() - 1][curMod.getC()][curLevel];
            module.setAccessCode(1000);
            return module;
        } catch (Exception e) {
            tl("getNorth() : bound reached " + curMod);
            return null;
        }
    }

    private GameMapModule getEast() {
        GameMapModule module;
        try {
            // Same pattern: col+1, with exit key 100.
            module = matrix[curMod.getR()][curMod.getC() + 1][curLevel];
            module.setAccessCode(100);
            return module;
        } catch (Exception e) {
            tl("getEast() : bound reached " + curMod);
            return null;
        }
    }

    private GameMapModule getSouth() {
        GameMapModule module;
        try {
            // Same pattern: row+1, with exit key 10.
            module = matrix[curMod.getR() + 1][curMod.getC()][curLevel];
            module.setAccessCode(10);
            return module;
        } catch (Exception e) {
            tl("getSouth() : bound reached " + curMod);
            return null;
        }
    }

    private GameMapModule getWest() {
        GameMapModule module;
        try {
            // Same pattern: col-1, with exit key 1.
            module = matrix[curMod.getR()][curMod.getC() - 1][curLevel];
            module.setAccessCode(1);
            return module;
        } catch (Exception e) {
            tl("getWest() : bound reached " + curMod);
            return null;
        }
    }

    public String[][][] getExportedMatrix() {
        String[][][] res = new String[this.row][this.col][this.level];
        for (int z = 0; z < this.level; z++) {
            for (int i = 0; i < this.row; i++) {
                for (int j = 0; j < this.col; j++) {
                    // Writes name#stepId per cell. The String[][][] constructor reads it back only
                    // when the name holds exactly one "R" followed by the rotation.
                    res[i][j][z] = this.matrix[i][j][z].getName() + "#" + this.matrix[i][j][z].getStepId();
                }
            }
        }
        return res;
    }

    public void printPlanModId(int level1) {
        String apt;
        // Counts modules on this floor with 1 to 4 exits whose step id is 0 or more.
        Integer[] moduleType = {0, 0, 0, 0,};
        for (int i = 0; i < row; i++) {
            apt = "";
            for (int j = 0; j < col; j++) {
                GameMapModule module = this.matrix[i][j][level1];
                apt += (String.format("%02d", module.getId())) + ", ";
                int apt2 = module.getExits().size() - 1;
                if (apt2 > -1) {
                    if (module.getStepId() >= 0) {
                        moduleType[apt2]++;
                    }
                }
            }
            // Trims the trailing ", "; this needs at least one column, or substring gets -1 and
            // throws.
            apt = apt.substring(0, apt.lastIndexOf(','));
            this.tl("printPlanModId() : " + apt, Level.FINER);
        }
        this.tl("printPlanModId() : [T1, T2, T3, T4]=" + Tools_2.printTab(moduleType), Level.FINER);
    }

    public void printPlanStepId(int level1) {
        String rep = "";
        Integer[] moduleType = {0, 0, 0, 0,};
        for (int i = 0; i < row; i++) {
            rep = "";
            for (int j = 0; j < col; j++) {
                GameMapModule gmm = this.matrix[i][j][level1];
                // Same layout as printPlanModId, with step ids instead of module ids.
                rep += (String.format("%02d", gmm.getStepId())) + ", ";
                int apt = gmm.getExits().size() - 1;
                if (apt > -1) {
                    if (gmm.getStepId() >= 0) {
                        moduleType[apt]++;
                    }
                }
            }
            rep = rep.substring(0, rep.lastIndexOf(','));
            this.tl("printPlanStepId() : " + rep, Level.FINER);
        }
        this.tl("printPlanStepId() : [T1, T2, T3, T4]=" + Tools_2.printTab(moduleType), Level.FINER);
    }

    public void printPlanLevel(int level1) {
        String rep = "";
        Integer[] moduleType = {0, 0, 0, 0,};
        for (int i = 0; i < row; i++) {
            rep = "";
            for (int j = 0; j < col; j++) {
                GameMapModule gmm = this.matrix[i][j][level1];
                // Same layout, with spot levels.
                rep += (String.format("%02d", gmm.getSpotLvl())) + ", ";
                int apt = gmm.getExits().size() - 1;
                if (apt > -1) {
                    if (gmm.getStepId() >= 0) {
                        moduleType[apt]++;
                    }
                }
            }
            rep = rep.substring(0, rep.lastIndexOf(','));
            this.tl("printPlanLevel() : " + rep, Level.FINER);
        }
        this.tl("printPlanLevel() : [T1, T2, T3, T4]=" + Tools_2.printTab(moduleType), Level.FINER);
    }

    public void printPlanLevel() {
        for (int i = 0; i < this.level; i++) {
            this.printPlanLevel(i);
        }
    }

    public void printMe() {
        for (int i = 0; i < this.level; i++) {
            // Also called from chooseDir()'s failure path before the process ends.
            printPlanLevel(i);
            printPlanStepId(i);
            printPlanModId(i);
        }
    }

    public HashMap<String, Integer> getMapEnumList() {
        HashMap<String, Integer> result = new HashMap<>();
        MapEnum[] values = MapEnum.values();

        //fill result
        for (MapEnum mapEnumTemp : values) {
            // Every constant starts at 0, so constants not found still appear.
            result.put(mapEnumTemp.name(), 0);
        }

        String name;

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                // Only floor 0 is counted. A name counts once, under the first key in HashMap
                // iteration order whose name() it contains.
                name = matrix[i][j][0].getName();
                if (name != null) {
                    for (String key : result.keySet()) {
                        if (name.contains(key)) {
                            result.put(key, result.get(key) + 1);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public int[] getTdByGroup() {
        String modName;
        // Floor 0 only; the slots are T10, T11, T13, T20, T21, T30 and T40 in that order, and the
        // first tag found wins.
        int[] result = {0, 0, 0, 0, 0, 0, 0};

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                modName = matrix[i][j][0].getName();
                if (modName != null) {
                    if (modName.contains("T10")) {
                        result[0]++;
                        continue;
                    }
                    if (modName.contains("T11")) {
                        result[1]++;
                        continue;
                    }
                    if (modName.contains("T13")) {
                        result[2]++;
                        continue;
                    }
                    if (modName.contains("T20")) {
                        result[3]++;
                        continue;
                    }
                    if (modName.contains("T21")) {
                        result[4]++;
                        continue;
                    }
                    if (modName.contains("T30")) {
                        result[5]++;
                        continue;
                    }
                    if (modName.contains("T40")) {
                        result[6]++;
                    }
                }
            }
        }
        return result;
    }

    public void printModuleList() {
        for (int k = 0; k < this.level; k++) {
            this.tl(System.lineSeparator() + "printModuleList() : Level " + k + System.lineSeparator(), Level.FINER);
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    //only print connected modules
                    if (this.matrix[i][j][k].getVisited() > 0) {
                        this.tl("printModuleList(" + String.format("%02d", matrix[i][j][k].getId()) + ") : " + matrix[i][j][k], Level.FINER);
                    }
                }
            }
        }
    }

    /**
     * Final because the constructor calls it; it replaces every module, so earlier exits and flags
     * are dropped.
     */
    public final void fillWith(int val) {
        for (int z = 0; z < this.level; z++) {
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    this.matrix[i][j][z] = new GameMapModule(i, j, val);
                }
            }
        }
    }

    public boolean isFinished() {
        for (int z = 0; z < this.level; z++) {
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    // Checks all floors, not just the one being built.
                    if (this.matrix[i][j][z].getVisited() == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public GameMapModule getRandomGameMapModule(int level1) {
        // Any cell on the floor can be returned, whatever its visited state.
        return this.matrix[Tools_2.rand(0, row - 1)][Tools_2.rand(0, col - 1)][level1];
    }

    public GameMapModule getGameMapModule(int id1) {
        // Linear scan over all floors that returns the first id match; a miss logs a warning and
        // returns null.
        for (int z = 0; z < this.level; z++) {
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    if (this.matrix[i][j][z].getId() == id1) {
                        return this.matrix[i][j][z];
                    }
                }
            }
        }
        this.tl("getGameMapModule() : GameMapModule not found " + id1, Level.WARNING);
        return null;
    }

    public GameMapModule getGameMapModule(int r, int c, int z) {
        try {
            // An out-of-range index throws, and the catch returns null with a warning;
            // createExtraT10() relies on this at the grid edges.
            return matrix[r][c][z];
        } catch (Exception e) {
            this.tl("getGameMapModule() : GameMapModule not found", Level.WARNING);
            return null;
        }
    }

    /**
     * @return the row
     */
    public int getRow() {
        return row;
    }

    /**
     * @return the col
     */
    public int getCol() {
        return col;
    }

    /**
     * @return the matrix
     */
    public GameMapModule[][][] getMatrix() {
        return matrix;
    }

    /**
     * @return the step
     */
    public int getStep() {
        return step;
    }

    /**
     * @return the backSteps
     */
    public int getbStep() {
        return bStep;
    }

    /**
     * @return the totalStep
     */
    public int getTotalStep() {
        return totalStep;
    }

    /**
     * Get the singularity value of a element.
     *
     * @param i
     * @param j
     * @param z
     * @return int value
     */
    public int getValue(int i, int j, int z) {
        return matrix[i][j][z].getValue();
    }

    /**
     * set the value of singularity of a MapModule.
     *
     * @param i
     * @param j
     * @param z
     * @param val
     */
    public void setValue(int i, int j, int z, int val) {
        this.matrix[i][j][z].setValue(val);
    }

    /**
     * @return the startMod
     */
    public GameMapModule getStartMod() {
        return startMod;
    }

    /**
     * @param startMod the startMod to set
     */
    public void setStartMod(GameMapModule startMod) {
        this.startMod = startMod;
    }

    /**
     * @return the endMod
     */
    public GameMapModule getEndMod() {
        return endMod;
    }

    /**
     * @param endMod the endMod to set
     */
    public void setEndMod(GameMapModule endMod) {
        this.endMod = endMod;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        // Only the stored count changes; the matrix keeps its allocated depth while the loops use
        // the new count.
        this.level = level;
    }

    /**
     * @return the spotMinLvl
     */
    public int getSpotMinLvl() {
        return spotMinLvl;
    }

    /**
     * @param spotMinLvl the spotMinLvl to set
     */
    public void setSpotMinLvl(int spotMinLvl) {
        this.spotMinLvl = spotMinLvl;
    }

    /**
     * @return the spotMaxLvl
     */
    public int getSpotMaxLvl() {
        return spotMaxLvl;
    }

    /**
     * @param spotMaxLvl the spotMaxLvl to set
     */
    public void setSpotMaxLvl(int spotMaxLvl) {
        this.spotMaxLvl = spotMaxLvl;
    }

    @Override
    public void tl(Object obj, Level lvl) {
        // Every log call of this class ends here.
        LoggerManager.tl(obj, lvl);
    }

    @Override
    public final void tl(Object obj) {
        // The one-argument form logs at FINEST.
        tl(obj, Level.FINEST);
    }
}
