/*
 * Binds key and mouse triggers by name to callables and, when a bound input is released, schedules
 * the matching callable on the application's update queue from a short-lived helper thread.
 * Registration writes the same name into the jME input manager and into the local action table,
 * and removal deletes it from both, so the two stay keyed alike. Mouse picking casts a ray from
 * the cursor into the root node and reads a numeric id from the name of the hit geometry's parent
 * node, or from the geometry itself when it has no parent. Logging goes through the shared logger,
 * and CONFIG-level messages are also shown in the Nifty GUI.
 */
package Manager;

import Logger.LoggerManager;

import Tools.Tools_2;

import com.jme3.app.SimpleApplication;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.input.InputManager;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import de.lessvoid.nifty.tools.Color;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/** 
* With this class you can register typical control action and their callableFunction.
 * Registered actions are stored in an hashmap. 
 * To do something with an action, you simply need to run the function associate to the string passed as parameter.
 */
public class OnActionManager implements ActionListener {
    private InputManager inputManager;
    private SimpleApplication app;
    /**
     * Maps each registered action name to the callable run when that input fires; registering the
     * same name again replaces the earlier callable.
     */
    private HashMap<String,Callable> actionList = new HashMap<String,Callable>();

    private Vector3f camDir = new Vector3f();
    private Vector2f click2d = Vector2f.ZERO;
    private Vector3f click3d = Vector3f.ZERO;
    private Vector3f clickDir = Vector3f.ZERO;
    
    private Ray ray = new Ray();
    private Vector3f rayDir = new Vector3f();
    private CollisionResults results = new CollisionResults();
    /**
     * Holds the id found by the last pick, or -1 when nothing matched; it is reset at the start of
     * each pick.
     */
    private int lastSelectedMeshId;
    
    public OnActionManager(SimpleApplication app){
        inputManager = app.getInputManager();
        this.app = app;
    }
 
    /**
     * Only the release edge triggers the action, so holding a key fires it once, when it is let
     * go.
     */
    public void onAction(String name, boolean isPressed, float tpf) {
        if(!isPressed) {
            fireAction(name);
        }
    }

    public int fireMouseInteraction() {
        lastSelectedMeshId = -1;
        
        click2d = inputManager.getCursorPosition();
        // The cursor is unprojected at depth 0 (near plane) and depth 1 (far plane), and far minus
        // near gives the direction the ray takes through the scene.
        click3d = app.getCamera().getWorldCoordinates(
                    new Vector2f(click2d.x, click2d.y), 0f).clone();
        clickDir = app.getCamera().getWorldCoordinates(
                    new Vector2f(click2d.x, click2d.y), 1f).subtractLocal(click3d);
        
        ray.setDirection(clickDir.normalize());
        ray.setOrigin(click3d);

        results = new CollisionResults();
        app.getRootNode().collideWith(ray , results);
        
		
		// Hits are examined in the order CollisionResults returns them: names containing "_FX" or
		// "emitter" are skipped, a null name is logged and skipped, a numeric name such as "42"
		// returns 42, and a name such as "Wall" leaves -1 as the result.
		for (int i = 0; i < results.size(); i++) {
                    
                Node nodeParent = results.getCollision(i).getGeometry().getParent();
                tl("fireMouseInteraction() : "+nodeParent,Level.WARNING);
                
                String geom;
                if(nodeParent != null){
                    geom = nodeParent.getName();
                }
                else{
                    geom = results.getCollision(i).getGeometry().getName();
                }
                
                if(geom == null){
                    tl("fireMouseInteraction() : Geometry has a null name : "+results.getCollision(i).getGeometry(),Level.WARNING);
                }
		else if(geom.contains("_FX") || geom.contains("emitter")){
			continue;
		} 
		else{
			try{
                            lastSelectedMeshId = Integer.valueOf(geom);
                            return lastSelectedMeshId;
			}
			catch(NumberFormatException e){
                            // The first non-numeric name ends the search
                            break;
			}catch(Exception e2){
                            Tools_2.exceptionToLogger(e2);
                        }
		}
	}

        return lastSelectedMeshId;
    }

    public void removeMapping(String name){
        inputManager.deleteMapping(name);
        actionList.remove(name);
    }

    public void registerAction(String name, KeyTrigger key, Callable callable){
        inputManager.addMapping(name, new Trigger[]{key});
        inputManager.addListener(this, new String[]{name});
        actionList.put(name, callable);
    }

    public void registerMouseAction(String name, MouseButtonTrigger key, Callable callable){
        inputManager.addMapping(name, new Trigger[]{key});
        inputManager.addListener(this, new String[]{name});
        actionList.put(name, callable);
    }
    
    public void fireAction(final String name){
        // The callable is handed to app.enqueue, which runs it on the application's update thread;
        // the helper thread only performs that hand-off.
        new Thread(new Runnable() {

        public void run() {
            app.enqueue(actionList.get(name));
        }
        }).start();
    }

    public void tlSys(Object o){
        System.out.println(o);
    }

    public void tl(Object o){
        tl(o, Level.FINEST);
    }

    public void tl(Object o, Level logLevel){
        tl(o, logLevel, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    public void tl(Object o, Level logLevel, Color color){
        LoggerManager.tl(o, logLevel, color);
        // CONFIG messages are echoed to the GUI; the fallback message logs at FINEST, which does
        // not re-enter this branch.
        if(logLevel.equals(Level.CONFIG)){
            if(NiftyManager.nMod != null){
                NiftyManager.nMod.displayMsg(o);
            }
            else{
                this.tl("nmod == null");
            }
        }
    }

}
