/*
 * Holds one log record: a level, a message object, a color, a creation-time string and an
 * elapsed-time value, plus a sequential id taken from a static counter that all instances share.
 * Every constructor passes through the three-argument one, so each new entry gets the next id and
 * a fresh timestamp. The copy constructor copies only object, level and color, so its times are
 * taken anew. getFullMsg renders the record as text, and toString uses it without the time string.
 */
package Logger;

import Tools.Tools_2;

import de.lessvoid.nifty.tools.Color;

import java.util.logging.Level;

public class LoggerEntry {
    /**
     * Counter shared by all instances; each entry's id is the count before the increment, so the
     * first entry gets id 0 and the next gets 1.
     */
    private static long nbInstance = 0;
    private Level lvl;
    /**
     * Holds epoch milliseconds at construction, but LoggerManager.toLog overwrites it with
     * milliseconds elapsed since its own start time.
     */
    private long execTime;
    private String timeString;
    private Object object;
    private long id;
    /**
     * Stays 0 until setTimeTag is called; no constructor sets it.
     */
    private long timeTag;
    private Color color;

    public LoggerEntry(){
        this(null, Level.FINEST, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    public LoggerEntry(Object o, Level lvl) {
        this(o, lvl, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    /**
     * Copies only object, level and color; id, timestamps and time tag are new, so the copy's
     * execTime is epoch millis, not the source's value.
     */
    public LoggerEntry(LoggerEntry loggerEntry){
        this(loggerEntry.getObject(), loggerEntry.getLvl(), loggerEntry.getColor());
    }

    public LoggerEntry(Object o, Level lvl, Color color){
        this.id = nbInstance;

        this.lvl = lvl;
        this.execTime = System.currentTimeMillis();
        this.timeString = Tools_2.now();
        this.object = o;
        this.color = color;

        nbInstance++;
    }

    /**
     * Example: level FINEST, object "hi", execTime 42 gives "[FINEST]  : hi (42)"; with printTime
     * the timeString and " : " go in front.
     */
    public String getFullMsg(boolean printTime) { // Be careful : DOES NOT UPDATE THE time
        try {
            String fullMsg = "[" + this.lvl.toString() + "]  : " + this.object+" ("+this.execTime+")";
            if (printTime) {
                fullMsg = this.timeString.concat(" : "+fullMsg);
            }
            return fullMsg;
        } catch(Exception e) {
            System.out.println(e.getMessage());
            return "";
        }
    }

    public Level getLvl() {
        return lvl;
    }

    public void setLvl(Level lvl) {
        this.lvl = lvl;
    }

    public long getExecTime() {
        return execTime;
    }

    public void setExecTime(long execTime) {
        this.execTime = execTime;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public long getId() {
        return id;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    /**
     * Uses the form without the time string.
     */
    public String toString() {
        return getFullMsg(false);
    }
}
