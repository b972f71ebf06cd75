/*
 * Holds the settings for creating a MapMatrix and keeps the last plan it made. A plan comes from
 * generation, using either explicit sizes or the square MAX_SIZE, or from a nested String array.
 * Constructing a builder also sets the game-wide max level. A boss counter and a static rotation
 * lookup are kept here for code that fills the plan.
 */
package Map;

import Logger.LoggerManager;

import Manager.GameManager;

import java.util.logging.Level;

/**
 * Builds the dungeon plan (a MapMatrix), either generated or from a String matrix.
 */
public class DungeonBuilder {

    // Ref : 0 | 1 | 2 | 3
    private static int[] rotationTable = {0, 3, 2, 2, 1, 1, 1, 1, 0, 3, 0, 2, 0, 3, 0, 0};
    /**
     * MAX_SIZE is the side length of the square plan made by createPlan(int).
     */
    private final int MAX_SIZE, spotMaxLvl, spotMinLvl;
    /**
     * Counts setBossAdded calls since the last reset.
     */
    private int bossAdded;
    private MapMatrix plan;

    public DungeonBuilder() {
        // Defaults are a 4 by 4 plan and spot levels from 1 to 10.
        this(4, 1, 10);
    }

    /**
     * @param maxSize       Size of the matrix
     * @param spotMinLvl    Lowest spot lvl
     * @param spotMaxLvl    Highest spot lvl, also used as the game max lvl
     */
    public DungeonBuilder(int maxSize, int spotMinLvl, int spotMaxLvl) {
        this.MAX_SIZE = maxSize;
        this.spotMaxLvl = spotMaxLvl;
        this.spotMinLvl = spotMinLvl;
        // This writes a static field, so each new builder changes the max level for the whole
        // game.
        GameManager.GAME_MAX_LVL = spotMaxLvl;
    }

    public MapMatrix createPlan(int sizeX, int sizeY, int matrixFloor) {
        plan = new MapMatrix(sizeX, sizeY, matrixFloor, spotMinLvl, spotMaxLvl);
        return plan;
    }

    public MapMatrix createPlan(int matrixFloor) {
        plan = new MapMatrix(MAX_SIZE, MAX_SIZE, matrixFloor, spotMinLvl, spotMaxLvl);
        return plan;
    }

    public void buildPlanFromMatrix(String[][][] planJSon) {
        plan = new MapMatrix(planJSon);
        tl("buildPlanFromMatrix() : plan successfully builded !", Level.FINE);
        plan.printModuleList();
    }

    public int getCreatedTD() {

        if (plan != null) {
            // Returns the length of the matrix's first dimension, or 0 before any plan exists.
            return plan.getMatrix().length;
        } else {
            return 0;
        }
    }

    public MapMatrix getPlan() {
        return plan;
    }

    public void setPlan(MapMatrix plan) {
        this.plan = plan;
    }

    public static int getRotationFromTable(int index) {
        // There is no bounds check; the table has 16 entries, so index must be from 0 to 15.
        return rotationTable[index];
    }

    public int getBossCount() {
        return bossAdded;
    }

    public boolean isBossAdded() {
        // Only an exact count of 3 is true; a fourth setBossAdded makes this false again until
        // resetBossCount is called.
        return bossAdded == 3;
    }

    public void resetBossCount() {
        this.bossAdded = 0;
    }

    public void setBossAdded() {
        this.bossAdded++;
    }

    public int getSpotMaxLvl() {
        return spotMaxLvl;
    }

    public int getSpotMinLvl() {
        return spotMinLvl;
    }

    public void tl(Object o, Level lvl) {
        LoggerManager.tl(o, lvl);
    }

    public void tl(Object o) {
        // Messages without a level are logged at FINEST.
        tl(o, Level.FINEST);
    }

}
