/*
 * Moves a character's model toward targetLoc each frame and turns the model to face a view
 * direction on the horizontal plane.
 */
package Controls;

import Entity.GameCharacter;
import Entity.GameObject;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

public class MoveControl extends ObjectControl
{

	private Quaternion rotation = new Quaternion();
	private String moveAnim = "";
	private float actualY = 0;
	private float distToTargetLoc;
	
	public MoveControl(GameCharacter character, boolean enable)
	{
		super(character);
		this.enabled = enable;
	}
	
	public MoveControl(GameCharacter character)
	{
		super(character);
		this.enabled = true;
	}

	@Override
	protected void controlUpdate(float tpf)
	{
		

		 distToTargetLoc = object.getRange(targetLoc);

		// The model steps only under auto-control or when the distance lies between 0.1 and 12.
		// Otherwise it snaps to targetLoc. Each step is run speed times tpf, so speed 5 at tpf
		// 0.02 moves 0.1 units.
		if (object.isAutoControl() || !(distToTargetLoc <= 0.1f || distToTargetLoc >= 12))
		{
		
	
			// subtract returns a new vector, so dir is replaced rather than filled in.
			dir = targetLoc.subtract(object.getLoc());
			dir.normalizeLocal().multLocal(object.getRealRunSpeed() * tpf);		
			object.getModel().move(dir);

		} else
		{		
			object.setLoc(targetLoc);

		}
	}

	public void reset()
	{
		setEnabled(false);
	}

	
	public void setView(GameObject tar)
	{		
		setView(tar.getLoc().subtract(this.object.getLoc()).normalizeLocal());
	}
	
	@Override
	public void setView(Vector3f view)
	{
		// The caller's vector is stored and its y zeroed, so the argument itself is flattened
		// before lookAt.
		this.view = view;
		this.view.y = 0;
		this.rotation.lookAt(this.view, Vector3f.UNIT_Y);
		this.object.getModel().setLocalRotation(rotation);
	}

	public String getMoveAnim()
	{
		return moveAnim;
	}

	public void setMoveAnim(String moveAnim)
	{
		this.moveAnim = moveAnim;
	}

	public float getActualY()
	{
		return actualY;
	}

	public void setActualY(float actualY)
	{
		this.actualY = actualY;
	}
	
	

}
