package Trigger;

import Logger.LoggerManager;
import Logger.LoggerUser;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.logging.Level;

/**
 * Base trigger for handling collisions among players, monsters, and items on the map.
 * 
 */

public abstract class AbstractTrigger extends Node implements TriggerInterface, LoggerUser
{

    /**
     * The scene node is where spatials that require user interaction are attached.
     */
    protected Node sceneNode;
    
    /**
     * The control is what handles physics ghosting and collision detection.
     */
    protected AbstractTriggerControl control;
    /**
     * The "eye-candy" aspect of a trigger, some type of item that will show up ingame
     */
    protected Spatial fx;

    /**
     * Builds the trigger under the provided name.
     * 
     * @param name 
     */
    public AbstractTrigger(String name)
    {
        super(name);
    }

    /**
     * Locates the trigger in game
     * 
     * @param location 
     */
    @Override
    public void bindToWorld(Vector3f location)
    {
        // sceneNode must be set first or this throws. The location is applied after attaching, so
        // it is relative to sceneNode.
        sceneNode.attachChild(this);
        setLocalTranslation(location);
    }

    /**
     * Attaches this trigger to the given node.
     */
    protected void attachTo(Node sceneNode)
    {
        // Attaches to the node passed in and leaves the sceneNode field unchanged, so
        // getSceneNode() can still return null.
        sceneNode.attachChild(this);
    }

    /**
     * Fires the trigger's action.
     */
    public abstract void trigger();

    /**
     * Sets up the trigger's control, physics and position.
     * 
     * @param control
     * @param space
     * @param position
     * @param cycle
     */
    public abstract void build(AbstractTriggerControl control, PhysicsSpace space, Vector3f position, float cycle);

    /**
     * Signals that the trigger is ready.
     */
    public abstract void setReady();

    public Node getSceneNode()
    {
        return sceneNode;
    }

    public void setSceneNode(Node sceneNode)
    {
        this.sceneNode = sceneNode;
    }

    public AbstractTriggerControl getControl()
    {
        return control;
    }

    public void setControl(AbstractTriggerControl control)
    {
        this.control = control;
    }

    public Spatial getFx()
    {
        return fx;
    }

    public void setFx(Spatial fx)
    {
        this.fx = fx;
    }

    /**
     * Logs the value through the LoggerManager; non-INFO messages are prefixed with the trigger name.
     * 
     * @param value
     * @param l 
     */
    @Override
    public void tl( Object value, Level l )
    {

        // value must not be null. INFO messages are logged as they are. Other levels get the
        // trigger name in front, e.g. trigger "p1" logging "x" at WARNING gives "p1.x".
        String name = value.toString();

        if( !l.equals( Level.INFO ) )
        {
            name = this.getName() + "." + value.toString();
        }

        LoggerManager.tl( name, l );

    }

    /**
     * Generic throw log for objects with default output as FINEST
     * 
     * @param value 
     */
    @Override
    public void tl( Object value )
    {
        // Defaults to FINEST, so routine messages stay out of normal log output.
        tl( value, Level.FINEST );
    }

}
