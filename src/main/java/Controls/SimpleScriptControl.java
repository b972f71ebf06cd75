/*
 * A script control with no actions of its own; the three-argument constructor uses one time value
 * for delay, period and timeout.
 */
package Controls;

public class SimpleScriptControl extends AbstractScriptControl {

    public SimpleScriptControl(String name, long delay, long period, long timeout, boolean enabled) {
        super(name, delay, period, timeout, enabled);
    }

    public SimpleScriptControl(String name, long time, boolean enabled) {
        this(name, time, time, time, enabled);
    }


    @Override
    public void createActionList() {
    }
}
