package Map;

import Entity.Entity_2;

import com.jme3.math.Vector3f;

import java.awt.Color;
import java.io.Serializable;

/**
 * A MapNode is a basic node destined to be used in a NavNode
 */
public abstract class MapNode extends Entity_2 implements Serializable{

    
    /**
     * Bumping this value makes previously serialized nodes unreadable.
     */
    private static final long serialVersionUID =1;

    protected Vector3f      loc          = new Vector3f();
    /**
     * Transient, so a deserialized node has a null colour until setColor is called.
     */
    protected transient Color    color   = Color.YELLOW;
    protected int           nodeType;
    
    /**
     * Transient: a deserialized node has no map until setMap is called, so getMapName and
     * getGameMap throw until then.
     */
    protected transient GameMap 	  map;

    /**
     * Holds the literal text "null" by default, not a null reference.
     */
    protected String		nodeSet		 = "null"; 


    /**
     * @return the localisation (Vector3f) of a node.
     */
    public Vector3f getLoc() {
        return loc;
    }


    /**
     * Applies coef quarter turns about the Y axis; a zero or negative coef leaves the node
     * unchanged.
     */
    public void rotate(int coef) {
        for (int i = 0; i < coef; i++) {
            localRotation90();
        }
    }


    @Override
    protected void localRotation90() {
        // One quarter turn maps (x, z) to (-z, x), so (1, 0, 2) becomes (-2, 0, 1); y is kept.
        float temp = -loc.z;
        float tempX = loc.x;
        loc.setX(temp);
        loc.setZ(tempX);
    }

    public void setLoc(Vector3f loc) {
        // Stores the given vector itself, so later changes by the caller move this node too.
        this.loc = loc;
    }


    /**
     * @param x
     * @param y
     * @param z
     */
    public void setLoc(float x, float y, float z) {

        // Only this overload tolerates a null loc; setX, setY and setZ assume it is already set.
        if (loc == null) {
            loc = new Vector3f(x, y, z);
        } else {
            loc.set(x, y, z);
        }

    }


    public void setX(float x) {
        loc.x = x;
    }


    public void setY(float y) {
        loc.y = y;
    }


    public void setZ(float z) {
        loc.z = z;
    }


    public float getX() {
        return loc.x;
    }


    public float getY() {
        return loc.y;
    }


    public float getZ() {
        return loc.z;
    }


    public Color getColor() {
        return color;
    }


    public void setColor(Color color) {
        this.color = color;
    }


    /**
     * @return the nodeType
     */
    public int getNodeType() {
        return nodeType;
    }


    /**
     * @param nodeType
     *            the nodeType to set
     */
    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }


    public abstract String toBaseString();


    /**
     * @return the map name
     */
    public String getMapName() {
    	return map.getName();
    }

    
    /**
     * @return the gameMapName
     */
    public String getGameMap() {
        return map.getName();
    }


	/**
	 * @return the map
	 */
	public GameMap getMap() {
		return map;
	}


	/**
	 * @param map the map to set
	 */
	public void setMap(GameMap map) {
		this.map = map;
	}

	/**
	 * @return the nodeSet
	 */
	public String getNodeSet() {
		return nodeSet;
	}
	
	/**
	 * @param nodeSet the nodeSet to set
	 */
	public void setNodeSet(String nodeSet) {
		this.nodeSet = nodeSet;
	}


	@Override
	public String toString() {
		return "MapNode [name=" + name + ", id=" + getId() + ", loc=" + loc + ", nodeType="
				+ nodeType + ", map=" + map + "]";
	}
	

	public abstract void reset();

	/**
	 * @return the gameId
	 */
	public int getGameId() {
		return gameId;
	}

	/**
	 * @param gameId the gameId to set
	 */
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

}
