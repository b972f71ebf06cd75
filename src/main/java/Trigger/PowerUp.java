/*
 * A collectable world item that hides itself when hit and, if its PowerUpEnum gives a positive
 * cycle, comes back after that many seconds. The seven-argument constructor runs the five-argument
 * one, then calls build with a new PowerUpControl, which registers the control with the physics
 * space and attaches the fx and this node to the scene node. A collision makes the control call
 * trigger, either directly or after a network request. trigger hides the node and starts the
 * InternalTimeControl, which later re-enables and reactivates the control and shows the node
 * again.
 */
package Trigger;

import Enum.PowerUpEnum;

import Manager.NetWorkInterface;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.logging.Level;

/**
 * Power up "buff" item placed in the world.
 *
 * When triggered it is hidden and, if it has a repop cycle, reappears
 *  once the cycle has elapsed.
 *
 */
public class PowerUp extends AbstractTrigger
{

    protected PowerUpEnum powerUpEnum;
    protected String ambientSound;
    private InternalTimeControl internalRepopControl;

    /**
     * Constructor with locally scoped reference
     * @param power
     * @param fx 
     */
    public PowerUp( PowerUpEnum power, Spatial fx, String name, Node sceneNode, Vector3f location )
    {
        super( name );
        this.fx = fx;
        // fx must not be null; it is renamed from the PowerUpEnum.
        this.fx.setName( power.getFxName() );
        setLocalTranslation( location );
        this.powerUpEnum = power;
        this.sceneNode = sceneNode;

        // Made for every power up, but build only adds it to this node when the cycle is positive.
        internalRepopControl = new InternalTimeControl( power.getCycle() );
    }

    public PowerUp( PowerUpEnum power, NetWorkInterface network, String name, Spatial fx, Node sceneNode, PhysicsSpace space, Vector3f location )
    {
        this( power, fx, name, sceneNode, location );
        build( new PowerUpControl( network ), space, location, power.getCycle() );
    }

    @Override
    public void trigger()
    {
        setCullHint( CullHint.Always );
        // With no positive cycle the node just stays hidden, and the control, already marked
        // inactive by its collision, does not fire again unless reset.
        if( internalRepopControl.getCycleTiming() > 0 )
        {
            control.setEnabled( false );
            internalRepopControl.setEnabled( true );
        }
    }

    /**
     * This item always goes off immediately, thus the psuedo trigger event is skipped
     */
    @Override
    public void setReady()
    {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public final void build(AbstractTriggerControl control, PhysicsSpace space, Vector3f position, float cycle)
    {
        if( cycle > 0 )
        {
            // Added disabled so it does not count down until trigger enables it; this happens
            // before the null check, so the timer is attached even without a control.
            this.addControl( internalRepopControl );
            internalRepopControl.setEnabled( false );
        }
        
        this.control = control;
        
        if( control == null )
        {
            tl("AbstractTrigger.build() : no control detected for " + name, Level.WARNING );
            return;
        }
        
        ( (PowerUpControl)this.control ).setY( position.y );
        
        // Adding the control here makes this node its spatial, which getTrigger casts back and
        // which its update bobs around the stored y.
        this.addControl(this.control);
        if( space != null )
        {
            space.add(this.control);
            space.addCollisionListener(this.control);
        }
        else
        {
            tl( "AbstractTrigger.build() : space not initialized" );
        }
        
        if( sceneNode != null )
        {
            this.attachChild( fx );
            this.bindToWorld( position );
        }
        else
        {
            tl( "AbstractTrigger.build() : sceneNode not initialized" );
        }
        
    }

    public float getTimeLeft()
    {
        // -100 means no repop countdown is running; otherwise this is the seconds left until the
        // item reappears.
        if( internalRepopControl != null && internalRepopControl.isEnabled() ) return internalRepopControl.getTimeLeft();
        else return -100f;
    }

    public void setTimeLeft( float timeLeft )
    {
        if( internalRepopControl != null ){ internalRepopControl.setTimeLeft( timeLeft ); }
    }

    public PowerUpEnum getPowerUpEnum()
    {
        return powerUpEnum;
    }

    public void setPowerUpEnum( PowerUpEnum powerUpEnum )
    {
        this.powerUpEnum = powerUpEnum;
    }

    /**
     * @return the ambientSound
     */
    public String getAmbientSound()
    {
        return ambientSound;
    }

    /**
     * @param ambientSound the ambientSound to set
     */
    public void setAmbientSound( String ambientSound )
    {
        this.ambientSound = ambientSound;
    }

    public float getCycle()
    {
        return internalRepopControl.getCycleTiming();
    }
}
