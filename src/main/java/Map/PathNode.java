/*
 * Concrete nav node with its own expendNode flag, which hides the field in NavNode and is read
 * through the overridden getter and setter.
 */
package Map;

import com.jme3.math.Vector3f;

import java.util.ArrayList;

public class PathNode extends NavNode{

	private static final long serialVersionUID = 1L;
	private boolean expendNode;

	public PathNode() {
	}

    public PathNode(GameMap gameMap, Vector3f loc) {
    	this(gameMap, loc, false);
    }

    public PathNode(GameMap gameMap, Vector3f loc, boolean expendNode) {
        this();
        this.map    = gameMap;
        this.name   = "pathNode" + instanceId;
        this.temp   = Float.MAX_VALUE;
        this.loc    = loc;
        this.expendNode = expendNode;
    }

	@Override
    public PathNode clone() {
		PathNode n;
		try {
			// Object.clone is shallow, so the copy shares loc and other references with the
			// original. Only the two lists below are copied, and they still hold the same nodes
			// and paths.
			n = (PathNode) super.clone();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		n.setExpendNode(expendNode);
		n.setLinkedNode((ArrayList<NavNode>) linkedNode.clone());
		n.setPathList((ArrayList<Path>) pathList.clone());
    	return n;
    }

	/**
	 * @return the expendNode
	 */
	@Override
	public boolean isExpendNode() {
		return expendNode;
	}

	/**
	 * @param expendNode the expendNode to set
	 */
	@Override
	public void setExpendNode(boolean expendNode) {
		this.expendNode = expendNode;
	}

	/* (non-Javadoc)
	 * @see Map.MapNode#toBaseString()
	 */
	@Override
	public String toBaseString() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
