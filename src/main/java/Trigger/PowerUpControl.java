package Trigger;

import Manager.NetWorkInterface;

import Requests.MessageRequest;

import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

/**
 * Class handles collision from PowerUp object.
 *  If network is running, it sends a request to the server.
 *  Otherwise, it triggers the power up directly.
 *
 *
 */
public class PowerUpControl extends AbstractTriggerControl
{

    private NetWorkInterface network;
    /**
     * Shared by every control built with the short constructor. The half extents are 1, which
     * makes a 2x2x2 box.
     */
    private static final BoxCollisionShape box = new BoxCollisionShape( new Vector3f( 1, 1, 1 ) );
    private float deltaY;
    private float y;

    public PowerUpControl( NetWorkInterface net, CollisionShape colShape )
    {
        super( colShape );

        this.setCollisionGroup( PhysicsCollisionObject.COLLISION_GROUP_06 );
        
        this.network = net;
        // Random start phase in whole radians from 0 to 6, so items placed together do not bob in
        // step.
        deltaY = FastMath.nextRandomInt( 0, (int) ( FastMath.TWO_PI ) );
    }
    
    public PowerUpControl( NetWorkInterface net )
    {
        this( net, box );
    }

    @Override
    public void update( float tpf )
    {
        super.update( tpf );

        // bob the spatial up and down around y
        deltaY += tpf * 4;
        // Phase advances 4 radians per second, so one bob takes about 1.57 s. It wraps by
        // resetting to 0.
        if( deltaY > FastMath.TWO_PI )
        {
            deltaY = 0;
        }
        
        // Moves up and down by 0.25 around y. y comes from build(); if it is never set, the item
        // bobs around 0.
        spatial.setLocalTranslation( spatial.getLocalTranslation().getX(), this.getY() + FastMath.sin( deltaY ) * 0.25f, spatial.getLocalTranslation().getZ() );

    }

    /**
     * If there's a network interface, a request is sent for the event,
     *  else the trigger is fired immediately.
     */
    @Override
    public void run()
    {
        
        // With a network, only the trigger name is sent, and trigger() is left to whatever handles
        // the request.
        if( network != null )
        {
            network.sendRequest( new MessageRequest( "/powerUp " + this.getTrigger().getName() ) );
        }
        else
        {
            this.getTrigger().trigger();
        }
    }

    /**
     * @return the y
     */
    public float getY()
    {
        return y;
    }

    /**
     * @param y the y to set
     */
    public void setY( float y )
    {
        this.y = y;
    }

}
