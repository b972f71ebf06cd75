/*
 * Binds named input mappings to Callables and runs them when their key or mouse button is pressed.
 * Each register call adds a jME input mapping, adds this object as the listener for that name,
 * stores the callable under the name and appends the name to a text record. A press goes to
 * fireAction, which starts a short thread that only hands the callable to app.enqueue, so the work
 * itself runs on the application's update thread.
 */
package PathFinding;

import com.jme3.app.SimpleApplication;
import com.jme3.input.InputManager;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.input.controls.Trigger;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class OnActionManager implements ActionListener {
    private InputManager inputManager;
    private SimpleApplication app;
    /**
     * Keyed by action name; registering the same name again replaces the stored callable.
     */
    private HashMap<String, Callable> actionList = new HashMap<>();
    /**
     * Each registered name followed by the platform line separator; a name registered twice
     * appears twice.
     */
    private String mappingTrack = "";
    
    public OnActionManager(SimpleApplication app) {
        inputManager = app.getInputManager();
        this.app = app;
    }
    /**
     * Only presses fire an action; release events are ignored.
     */
    public void onAction(String actionName, boolean isPressed, float tpf) {

            // fire when a button is pressed
        if (isPressed == true) {
            fireAction(actionName);
        }


    }
    public void registerAction(String actionName, KeyTrigger trigger, Callable action){
        inputManager.addMapping(actionName, new Trigger[] {trigger });
        inputManager.addListener(this, new String[] { actionName });
        actionList.put(actionName, action);
        mappingTrack += actionName + System.getProperty("line.separator");
    }
    public void registerMouseAction(String actionName, MouseButtonTrigger trigger, Callable action){
        inputManager.addMapping(actionName, new Trigger[] {trigger });
        inputManager.addListener(this, new String[] { actionName });
        actionList.put(actionName, action);
        mappingTrack += actionName + System.getProperty("line.separator");
    }
    /**
     * Starts a new thread on every press; that thread only queues the callable on the application.
     */
    public void fireAction(final String name){
        Thread th = new Thread( new Runnable() {
                public void run() {
                    app.enqueue(actionList.get(name));
                }
            });
        th.start();
    }
    public void tl(Object object){
        System.out.println(object.toString());
    }
    public String getMappingTrack() {
        return mappingTrack;
    }
}
