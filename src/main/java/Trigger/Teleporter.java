/*
 * A trigger that moves whatever collides with it to a stored destination. The constructor builds a
 * TeleportControl around a box shape, puts it in collision group 04 reacting to group 03,
 * registers it with the physics space as control and collision listener, attaches this node to the
 * scene node and places it. trigger reads the colliding spatial and the destination from that
 * control; build does nothing.
 */
package Trigger;

import Controls.TeleportControl;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.CharacterControl;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.logging.Level;

/**
 * Trigger that moves the colliding spatial to a destination.
 * 
 */
public class Teleporter extends AbstractTrigger
{

    /**
     * Control detecting the collision and holding the destination.
     */
    protected TeleportControl teleportControl;

    public Teleporter( String name, Node sceneNode, PhysicsSpace physicsSpace, Vector3f position, Vector3f destination )
    {
        // Box half-extents of 2 on each axis, giving a cube 4 units wide.
        this( name, sceneNode, physicsSpace, position, destination, 2f, 2f, 2f );

    }

    public Teleporter( String name, Node sceneNode, PhysicsSpace physicsSpace, Vector3f position, Vector3f destination, float xSize, float ySize, float zSize )
    {
        super( name );

        // The inherited control field is not set; this class works only through teleportControl,
        // which also holds the destination.
        teleportControl = new TeleportControl( this, new BoxCollisionShape( new Vector3f( xSize, ySize, zSize ) ), destination );
        this.addControl( teleportControl );
        teleportControl.setCollisionGroup( PhysicsCollisionObject.COLLISION_GROUP_04 );
        teleportControl.setCollideWithGroups( PhysicsCollisionObject.COLLISION_GROUP_03 );

        // Without a physics space the control gets no collisions; this is only logged at FINEST.
        if( physicsSpace != null )
        {
            physicsSpace.add( teleportControl );
            physicsSpace.addCollisionListener( teleportControl );
        }
        else
        {
            tl( "Teleporter.constructor() : space not initialized" );
        }

        if( sceneNode != null )
        {
            // Uses attachTo rather than bindToWorld, since the sceneNode field is never set here
            // and the position is applied below.
            this.attachTo( sceneNode );
        }
        else
        {
            tl( "Teleporter.constructor() : sceneNode not initialized" );
        }

        this.setLocalTranslation( position );

    }
    
    /**
     * Teleporter event doesn't waste time on a "ready" action.  
     */
    @Override
    public void setReady()
    {
    }

    @Override
    public void trigger()
    {

        if( teleportControl.getTriggeredSpatial() != null )
        {

            // A CharacterControl keeps its spatial in step with its physics location, so such
            // bodies are moved through it; other spatials just get a new local translation.
            if( teleportControl.getTriggeredSpatial().getControl( CharacterControl.class ) != null )
            {
                ( (CharacterControl) teleportControl.getTriggeredSpatial().getControl( CharacterControl.class ) ).setPhysicsLocation( teleportControl.getDestination() );
            }
            else
            {
                teleportControl.getTriggeredSpatial().setLocalTranslation( teleportControl.getDestination() );
            }
        }
        else
        {
            tl( "trigger() : spatial is null !", Level.WARNING );
        }

    }

    /**
     * Does nothing; the teleporter is set up in its constructor.
     * @param control
     * @param space
     * @param position
     * @param cycle
     */
    @Override
    public void build( AbstractTriggerControl control, PhysicsSpace space, Vector3f position, float cycle )
    {
    }

    public TeleportControl getTeleportControl()
    {
        return teleportControl;

    }

    public void setTeleportControl( TeleportControl teleportControl )
    {
        this.teleportControl = teleportControl;

    }

    public void setDestination( Vector3f destination )
    {
        teleportControl.setDestination( destination );
    }

    public Vector3f getDestination()
    {
        return teleportControl.getDestination();
    }

}
