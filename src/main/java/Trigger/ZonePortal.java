/*
 * A teleporter that links an InstanceObject to a target InstanceObject and carries a tier, a key
 * id and a return location. It is placed in the scene node of its own instance with a 2 by 2 by 2
 * box. setReady passes this portal to every screen controller registered through
 * addGraphicObserver. trigger teleports the colliding spatial, then has the GameManager load the
 * ambiance for the tier.
 */
package Trigger;

import Enum.AmbientEnum;

import Manager.GameManager;

import ScreenController.AbstractCustomScreenController;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.math.Vector3f;

/**
 * Class represents a ZonePortal event object.
 *
 */
public class ZonePortal extends Teleporter
{

    private InstanceObject instance;
    private ZonePortalNotifier notifier = new ZonePortalNotifier();
    private InstanceObject targetInstance;
    private Vector3f returnLoc;
    private GameManager manager;
    private Integer keyId;
    private Integer tier;

    /**
     * Full constructor.
     *
     * @param manager
     * @param name
     * @param physicsSpace
     * @param position
     * @param destination
     * @param instance the instance whose scene node holds this portal
     * @param targetInstance
     * @param tier
     */
    public ZonePortal( GameManager manager, String name, PhysicsSpace physicsSpace, Vector3f position, Vector3f destination, InstanceObject instance, InstanceObject targetInstance, int tier )
    {

        // instance must not be null, since its scene node is read before any field is set.
        super( name, instance.getSceneNode(), physicsSpace, position, destination, 2f, 2f, 2f );
        this.instance = instance;
        this.manager = manager;
        this.targetInstance = targetInstance;
        this.tier = tier;

    }

    /**
     * Builds an unplaced portal with no scene node or physics space; manager, instance and tier
     * stay null.
     */
    public ZonePortal( String name )
    {
        super( name, null, null, Vector3f.ZERO, Vector3f.ZERO );
    }

    /**
     * Notifies the registered screen controllers that this portal is ready.
     */
    @Override
    public void setReady()
    {
        // The notifier marks itself changed first, since Observable only notifies observers when
        // it is marked changed.
        notifier.notifyScreenController( this );
    }

    public void addGraphicObserver( AbstractCustomScreenController controller )
    {
        // Observable ignores a controller that is already registered.
        notifier.addObserver( controller );
    }

    @Override
    public void trigger()
    {
        super.trigger();

        manager.loadAmbiance( AmbientEnum.getAmbient( tier ), true );
    }

    @Override
    public String toString()
    {
        return name;
    }

    public InstanceObject getInstance()
    {
        return instance;
    }

    public void setInstance( InstanceObject instance )
    {
        this.instance = instance;
    }

    public Vector3f getReturnLoc()
    {
        return returnLoc;
    }

    public void setReturnLoc( Vector3f returnLoc )
    {
        this.returnLoc = returnLoc;
    }

    public void setKeyId( Integer keyId )
    {
        this.keyId = keyId;
    }

    public Integer getKeyId()
    {
        return keyId;
    }

    public Integer getTier()
    {
        return tier;
    }

}
