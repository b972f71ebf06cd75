/*
 * A physics ghost control that readies its Teleporter when a valid node touches it. collision
 * checks a countdown, lastTriggerTime, and then looks for a pair of nodes: one carries
 * "canTriggerTP" user data and the other has the same name as this control's spatial. A match
 * stores the triggering node, restarts the countdown at 5 seconds and calls tp.setReady(). update
 * lowers the countdown by the frame time. The start value of 1 blocks triggering for about the
 * first second.
 */
package Controls;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Trigger.Teleporter;

import com.jme3.bullet.collision.PhysicsCollisionEvent;
import com.jme3.bullet.collision.PhysicsCollisionListener;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.control.GhostControl;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.logging.Level;

/**
 * Control class that readies a teleporter when a node allowed to trigger it collides with it
 *
 */
public class TeleportControl extends GhostControl implements PhysicsCollisionListener,LoggerUser {

    //time left before the teleporter can be triggered again
    private float lastTriggerTime = 1;
    private Vector3f destination;
    private Teleporter tp;
    private Node triggeredSpatial;
    private boolean active = true;


    public TeleportControl(Teleporter tp, CollisionShape cshape, Vector3f position) {
        super(cshape);
        this.tp = tp;
        // The destination is one unit above the given position. Vector3f.add returns a new vector,
        // so the caller's position is not changed.
        this.destination = position.add(0, 1, 0);
        tl("Constructor.TeleportControl() : new instance "+tp);
    }

    public synchronized void collision(PhysicsCollisionEvent event) {
        // Collisions are ignored while the countdown is still above zero.
        if (lastTriggerTime <= 0) {
            if (event.getNodeB() == null || event.getNodeA() == null) {
                return;
            }
          // This is cleared first, so a collision that matches neither order leaves it null and
          // does not ready the teleporter.
          triggeredSpatial = null;
            // The check works in either order and ignores case when comparing names. The matching
            // node is cast to Node.
            if (event.getNodeA().getUserData("canTriggerTP") != null && event.getNodeB().getName().equalsIgnoreCase(spatial.getName())) {
                triggeredSpatial = (Node) event.getNodeA();                
            } else if (event.getNodeB().getUserData("canTriggerTP") != null && event.getNodeA().getName().equalsIgnoreCase(spatial.getName())) {
                triggeredSpatial = (Node) event.getNodeB();
            }
            if(triggeredSpatial !=null){
                //delay before the teleporter can be triggered again
                lastTriggerTime = 5;
                tp.setReady();
            }
        }
    }

    @Override
    public void update(float tpf) {
        super.update(tpf);
        //count down the trigger delay
        if (lastTriggerTime > 0) {
            // With a 5 second countdown and tpf of about 0.0167 (60 frames per second), it takes
            // about 300 frames to reach zero. It may end slightly below zero, which still passes
            // the check in collision.
            lastTriggerTime -= tpf;
        }        
    }

    /*
     * ACCESSORS
     */

    public Vector3f getDestination() {
        return destination;
    }

    /**
     * The vector is stored as given, without the one-unit lift that the constructor adds.
     */
    public void setDestination(Vector3f destination) {
        this.destination = destination;
    }

    public Teleporter getTp() {
        return tp;
    }

    public void setTp(Teleporter tp) {
        this.tp = tp;
    }

    public Node getTriggeredSpatial() {
        return triggeredSpatial;
    }

    public void setTriggeredSpatial(Node triggeredSpatial) {
        this.triggeredSpatial = triggeredSpatial;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    /**
     * logging methods
     */
    @Override
    public void tl(Object o) {
        tl(o,Level.FINEST);
    }
    @Override
    public void tl(Object o,Level level) {
         LoggerManager.tl(o,level);
    }
}
