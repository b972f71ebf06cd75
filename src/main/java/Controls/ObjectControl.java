/*
 * Base jME scene control that keeps a character together with a target location, a move direction
 * and a view vector for its subclasses. Target getters and setters delegate to the character.
 * Logging goes to LoggerManager.
 */
package Controls;

import Entity.GameCharacter;

import Logger.LoggerManager;
import Logger.LoggerUser;

import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

import de.lessvoid.nifty.tools.Color;

import java.util.logging.Level;

public abstract class ObjectControl extends AbstractControl implements LoggerUser
{
	protected GameCharacter object;
	/**
	 * setTargetLoc and setDir copy into these vectors, so a caller keeps its own instance. setView
	 * stores the given reference.
	 */
	protected Vector3f targetLoc = new Vector3f( 0, 0, 0 );
	protected Vector3f dir = new Vector3f( 0, 0, 0 );
        protected Vector3f view = new Vector3f( 0, 0, 0 );
	
	public ObjectControl()
	{
		this.enabled = true;
	}

	public ObjectControl(GameCharacter object)
	{
		this();
		this.object = object;
	}

	@Override
	protected void controlRender(RenderManager rm, ViewPort vp)
	{
		
	}

	public GameCharacter getObject()
	{
		return object;
	}

	public void setObject(GameCharacter object)
	{
		this.object = object;
	}

	public GameCharacter getTarget()
	{
		// Throws NullPointerException if no character was set, as with the no-argument
		// constructor.
		return object.getTarget();
	}
	
	public void setTarget(GameCharacter target)
	{
		object.setTarget(target);
	}
	
	public Vector3f getTargetLoc()
	{
		return targetLoc;
	}

	public void setTargetLoc(Vector3f targetLoc)
	{
		this.targetLoc.set(targetLoc);	
	}

	public Vector3f getView()
	{
		return view;
	}

	public void setView(Vector3f view)
	{
		this.view = view;
	}
	
	

	public Vector3f getDir()
	{
		return dir;
	}
	
	public void setDir(float x, float y, float z)
	{
		this.dir.set(x, y, z);
	}

	public void setDir(Vector3f dir)
	{
		this.dir.set(dir);
	}
        
        
        
        
        
    @Override
    public void tl(Object mess)
    {
    	// Messages without a level are logged at FINEST.
    	tl(mess, Level.FINEST);
    }
	
    @Override
    public void tl(Object mess, Level lvl)
    {
    	LoggerManager.tl(mess, lvl);
    }
    
    public void tl(Object mess, Level lvl, Color color)
    {
        // This colored overload always throws, so callers must use one of the other two.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
