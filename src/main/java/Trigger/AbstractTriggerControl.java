package Trigger;

import Logger.LoggerManager;

import com.jme3.bullet.collision.PhysicsCollisionEvent;
import com.jme3.bullet.collision.PhysicsCollisionListener;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.control.GhostControl;
import com.jme3.scene.Node;

import java.util.logging.Level;

/**
 * Provides collision detection for triggers.
 */
public abstract class AbstractTriggerControl extends GhostControl implements PhysicsCollisionListener
{

    /**
     * the Spatial that collided with the trigger's collision box.
     */
    private Node triggeredSpatial;
    /**
     * triggers are one time usage items.  they cannot be re-used unless they are re-set manually.
     */
    private boolean active = true;

    /**
     * Construct a control with the supplied shape.
     *
     * @param cShape the collision shape (not null, alias created)
     */
    public AbstractTriggerControl( CollisionShape cShape )
    {
        super( cShape );
    }

    /**
     * Only acts while active.  On the first collision with a spatial that can trigger,
     * 	deactivates and calls run().
     * 
     * @param event 
     */
    @Override
    public void collision( PhysicsCollisionEvent event )
    {

        // The active check and the deactivation happen under this control's lock, so two collision
        // calls cannot both get past the check and both call run().
        synchronized( this )
        {

            if( !active ) return;
            // Cleared on every event while active, so an event that does not match leaves it null.
            triggeredSpatial = null;

            // Events where either side has no node are ignored.
            if( event.getNodeA() == null || event.getNodeB() == null )
            {
                return;
            }

            // One side must carry the "canTriggerPO" user data and the other must have this
            // control's spatial name, compared ignoring case. Node A is checked first.
            if( event.getNodeA().getUserData( "canTriggerPO" ) != null  && event.getNodeB().getName().equalsIgnoreCase( spatial.getName() ) )
            {
                triggeredSpatial = (Node) event.getNodeA();
            }
            else if( event.getNodeB().getUserData( "canTriggerPO" ) != null && event.getNodeA().getName().equalsIgnoreCase( spatial.getName() ) )
            {
                triggeredSpatial = (Node) event.getNodeB();
            }

            if( triggeredSpatial != null )
            {
                // Deactivated before run(), so the trigger stays spent until setActive(true) is
                // called.
                active = false;
                run();
            }

        }

    }

    /**
     * Action run when the trigger is hit.
     */
    public abstract void run();

    public Node getTriggeredSpatial()
    {
        return triggeredSpatial;
    }

    public void setTriggeredSpatial( Node triggeredSpatial )
    {
        this.triggeredSpatial = triggeredSpatial;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive( boolean active )
    {
        this.active = active;
    }

    public AbstractTrigger getTrigger()
    {
        // Assumes this control is attached to an AbstractTrigger; on any other spatial the cast
        // throws.
        return (AbstractTrigger) spatial;
    }

    /**
     * Logs the value through the LoggerManager.
     * 
     * @param value
     * @param l 
     */
    public void tl( Object value, Level l )
    {

        LoggerManager.tl( value.toString(), l );
    }

    /**
     * Generic throw log for objects with default output as FINEST
     * 
     * @param value 
     */
    public void tl( Object value )
    {
        tl( value, Level.FINEST );
    }
}
