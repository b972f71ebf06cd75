/*
 * Adds to a map node the per-search state that a shortest-path search needs (predecessor, tag,
 * temp and fixed flag), plus its neighbour links and the paths it belongs to. reset() clears tag,
 * temp and fixed but keeps last, the links and the paths. setTag() marks a node as settled by
 * setting temp to 0.
 */
package Map;

import Logger.LoggerManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

public abstract class NavNode extends MapNode implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

    // PathFinding part
    protected NavNode	last 			     = null;
    protected float     tag 			     = 0;
    protected float     temp 			     = Float.MAX_VALUE;
    protected boolean   fixed    	         = false;

    protected ArrayList<NavNode> linkedNode = new ArrayList<>();
    protected ArrayList<Path>    pathList   = new ArrayList<>();

    protected boolean   expendNode;

	public NavNode() {
	}

    @Override
    public void reset() {
    	tag    = 0;
        temp   = Float.MAX_VALUE;
        fixed  = false;
    }

    public void addPath(Path path) {
        pathList.add(path);
    }


    public void removePath(Path path) {
        pathList.remove(path);
    }


    public void addLinkedNodeToEachOther(NavNode o) {
        // Does nothing if o is already linked, even when o lacks the link back. Otherwise both
        // sides end up linked, and calling it again in either order adds no duplicate.
        if (!linkedNode.contains(o)) {
			linkedNode.add(o);
			if(!o.getLinkedNode().contains(this)){
				o.getLinkedNode().add(this);
			}
        }
    }


    public void removeLinkedNode(NavNode o) {
        // Removes only this side; the other node keeps its link back, so both sides must be
        // removed to undo addLinkedNodeToEachOther.
        linkedNode.remove(o);
    }


    public String toString2() {
        // Prints each neighbour through toString(), which shows only name and position, so mutual
        // links do not recurse.
        return "PathNode : " + name + ", " + loc + ", linked Node : " + linkedNode;
    }


    @Override
    public String toString() {
        return name + "(" + loc + ")";
    }

    public boolean isFixed() {
		return fixed;
    }

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public NavNode getLast() {
        return last;
    }

    public void setLast(NavNode last) {
        this.last = last;
    }

	/**
	 * @return the tag
	 */
	public float getTag() {
		return tag;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(float tag) {
		// Setting a tag also sets temp to 0 and fixed to true, so this setter cannot change the
		// tag alone.
		this.tag = tag;
		temp = 0;
		fixed = true;

	}



	public float getTemp() {
		return temp;
	}

	public void setTemp(float temp) {
		this.temp = temp;
	}

	public ArrayList<NavNode> getLinkedNode() {
		return linkedNode;
	}

	public void setLinkedNode(ArrayList<NavNode> linkedNodeList) {
		this.linkedNode = linkedNodeList;
	}

	/**
	 * @return the pathList
	 */
	public ArrayList<Path> getPathList() {
		return pathList;
	}

	/**
	 * @param pathList the pathList to set
	 */
	public void setPathList(ArrayList<Path> pathList) {
		this.pathList = pathList;
	}

	public boolean isExpendNode() {
		return expendNode;
	}

	public void setExpendNode(boolean expendNode) {
		this.expendNode = expendNode;
	}

	public void writeObject(ObjectOutputStream aOutputStream) throws IOException {
		// perform the default serialization for all non-transient, non-static fields
		aOutputStream.defaultWriteObject();
	}

	public void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
		//perform the default deserialization for all non-transient, non-static fields
		aInputStream.defaultReadObject();
	}

	@Override
    public void tl(Object obj, Level level) {
		LoggerManager.tl(obj, level);
    }

}
