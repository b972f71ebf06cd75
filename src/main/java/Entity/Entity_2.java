package Entity;

import Logger.LoggerManager;
import Logger.LoggerUser;

import de.lessvoid.nifty.tools.Color;

import java.util.logging.Level;

/**
 * Root of every named game object: an id taken from a shared counter, a name, a game id, a spawn
 * flag and the short tl logging methods.
 */
public abstract class Entity_2 implements LoggerUser {

    /**
     * Shared counter that hands out ids. resetInstanceId restarts numbering from 0.
     */
    protected static int nbInstance = 0;

    protected String name = "";
    protected int instanceId;
    protected int gameId;
    protected boolean spawn = false;

    public Entity_2() {
        // Each construction takes the next counter value. After resetInstanceId, objects made
        // before and after the reset can share an id.
        instanceId = nbInstance++;
    }

    public static void resetInstanceId() {
        nbInstance = 0;
    }

    public int getId() {
        return instanceId;
    }

    /**
     * Only this instance changes; the shared counter keeps its value.
     */
    public void setId(int id) {
        this.instanceId = id;
    }

    /**
     * The same value as getId, boxed.
     */
    public Integer getInstanceId() {
        return instanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogName() {
        // Gives e.g. "Faction[Merals#7]" for a Faction named Merals with id 7.
        return getClass().getSimpleName() + "[" + name + "#" + instanceId + "]";
    }

    public boolean isSpawn() {
        return spawn;
    }

    public void setSpawn(boolean spawn) {
        this.spawn = spawn;
    }

    /**
     * Printable description; the additional objects are appended after the identity.
     */
    public String printMe(Object... additionalText) {
        String s = getLogName();
        for (Object o : additionalText) {
            // Each extra object is joined with one space, so printMe("a", 3) ends with " a 3".
            s += " " + o;
        }
        return s;
    }

    /**
     * Applies coef quarter turns about the Y axis.
     */
    public void rotate(int coef) {
        // A coef of zero or less turns nothing; 5 makes a full turn plus one quarter.
        for (int i = 0; i < coef; i++) {
            localRotation90();
        }
    }

    /**
     * One quarter turn; an entity with no location has nothing to turn.
     */
    protected void localRotation90() {
    }

    @Override
    public void tl(Object o) {
        // Without a level, the message is logged at FINEST.
        tl(o, Level.FINEST);
    }

    @Override
    public void tl(Object o, Level level) {
        tl(o, level, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    public void tl(Object o, Level level, Color color) {
        LoggerManager.tl(o, level, color);
    }
}
