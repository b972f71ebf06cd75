/*
 * Plain holder for one instance: its name, the scene node its objects hang from, an AmbientEnum
 * value, a start location and an optional ZonePortal, with getters and setters and no logic of its
 * own.
 */
package Trigger;

import Enum.AmbientEnum;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

/**
 * This data structure holds instance data.
 * 
 *
 */
public class InstanceObject
{

    /**
     * Name of the instance
     */
    private String name;
    /**
     * Scene node holding the objects in the instance.  
     */
    private Node sceneNode;
    /**
     * Not set by the constructor, so it stays null until setPortal or setZp is called; both
     * accessor pairs read and write this one field.
     */
    private ZonePortal portal;
    private AmbientEnum amb;
    /**
     * Start location in the instance
     */
    private Vector3f startLoc;

    /**
     * Stores the four references as passed, with no null checks.
     */
    public InstanceObject( String name, Node sceneNode, AmbientEnum amb, Vector3f startLoc )
    {
        this.name = name;
        this.amb = amb;
        this.sceneNode = sceneNode;
        this.startLoc = startLoc;
    }

    public AmbientEnum getAmb()
    {
        return amb;
    }

    public void setAmb( AmbientEnum amb )
    {
        this.amb = amb;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public Node getSceneNode()
    {
        return sceneNode;
    }

    public void setSceneNode( Node sceneNode )
    {
        this.sceneNode = sceneNode;
    }

    public Vector3f getStartLoc()
    {
        return startLoc;
    }

    public void setStartLoc( Vector3f startLoc )
    {
        this.startLoc = startLoc;
    }

    public void setPortal( ZonePortal portal )
    {
        this.portal = portal;
    }

    public ZonePortal getPortal()
    {
        return portal;
    }

    /**
     * Same field as getPortal.
     */
    public ZonePortal getZp()
    {
        return portal;
    }

    public void setZp( ZonePortal zp )
    {
        this.portal = zp;
    }

}
