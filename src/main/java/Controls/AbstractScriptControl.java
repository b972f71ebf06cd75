package Controls;

import Logger.LoggerManager;

import de.lessvoid.nifty.tools.Color;

import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

/**
 * A timed script: a queue of ScriptAction run by a ScriptManager timer. On each tick of an enabled
 * control the action at the head of the queue is fired; an action with no iteration limit fires on
 * every tick, an iterative one is dropped from the queue once it has ended, so the next one starts.
 */
public abstract class AbstractScriptControl extends TimerTask {

    protected String name;
    protected long delay, period, timeout;
    protected boolean enabled;
    /**
     * Read and changed by the timer thread in run() and by callers of pushAction, hence a
     * concurrent queue.
     */
    protected ConcurrentLinkedQueue<ScriptAction> actionList = new ConcurrentLinkedQueue<ScriptAction>();

    public AbstractScriptControl(String name, long delay, long period, long timeout, boolean enabled) {
        this.name = name;
        this.delay = delay;
        this.period = period;
        this.timeout = timeout;
        this.enabled = enabled;
    }

    /**
     * Fills the action list; called once by initialise().
     */
    public abstract void createActionList();

    public void initialise() {
        createActionList();
        // Only actions present at this point get the back-reference; pushAction does not set it.
        for (ScriptAction action : actionList) {
            action.setScriptControl(this);
        }
    }

    public void start(ScriptManager manager) {
        // The first tick comes after delay, then one every period.
        manager.scheduleAtFixedRate(this, delay, period);
    }

    @Override
    public void run() {
        // A disabled control stays scheduled; its ticks are skipped and the queue is left as it
        // is.
        if (!enabled) {
            return;
        }
        ScriptAction action = actionList.peek();
        if (action == null) {
            return;
        }
        // An action whose conditions fail is removed on this tick without running, and its
        // successor is first tried on the next tick.
        if (action.fireConditions()) {
            action.run();
        } else {
            pollNextAction();
        }
    }

    public void pushAction(ScriptAction action) {
        actionList.add(action);
    }

    /**
     * Removes and returns the head action; the next one runs from the next tick.
     */
    public ScriptAction pollNextAction() {
        return actionList.poll();
    }

    public String getName() {
        return name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void tl(Object o) {
        LoggerManager.tl(name + " : " + o);
    }

    public static void tl(Object o, Level level, Color color) {
        LoggerManager.tl(o, level, color);
    }
}
