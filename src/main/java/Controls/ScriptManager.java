/*
 * Keeps script controls in the order they are registered and acts as the Timer they run on.
 * Registering a control initialises it and then starts it with this manager.
 */
package Controls;

import java.util.ArrayList;
import java.util.Timer;

public class ScriptManager extends Timer {

    protected ArrayList<AbstractScriptControl> sControlList = new ArrayList<AbstractScriptControl>();

    public void registerScriptControl(AbstractScriptControl control) {
        sControlList.add(control);
        control.initialise();
        control.start(this);
    }

    /**
     * The index follows registration order, so 0 is the first control registered.
     */
    public AbstractScriptControl getScriptControl(int index) {
        return sControlList.get(index);
    }

    public void tl(Object o) {
        System.out.println(o);
    }
}
