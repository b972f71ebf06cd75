/*
 * Records a link between exactly two nav nodes, with a distance and an id taken from the shared
 * static counter nbInstance, and can draw that link on a 2D Graphics. Ids follow creation order
 * and restart at 0 whenever resetInstanceId() or MapNodeGraph.clearPath() resets the counter.
 */
package Map;

import Logger.LoggerManager;

import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

public class Path implements Serializable {

	private static final long serialVersionUID = 1L;

	public static int nbInstance = 0;

    private int id;
    private float distance;
    private ArrayList<NavNode> navNodeList = new ArrayList<>();

	public static void resetInstanceId(){
		nbInstance = 0;
	}

    /**
     * Leaves the node list empty, so the node getters and setters throw IndexOutOfBoundsException
     * until two nodes are added.
     */
    public Path() {
	}


	public Path(float distance, NavNode  pathNode1, NavNode  pathNode2) {

		// The first path after a reset gets id 0, the next gets 1, and so on.
		this.id = nbInstance;
        this.distance  = distance;
        this.navNodeList.add(pathNode1);
        this.navNodeList.add(pathNode2);

        nbInstance++;
    }

    public void drawMe(Graphics g) {
        g.setColor(getPathNode1().getColor());
        int x1, x2, y1, y2;
        x1 = (int) getPathNode1().getLoc().x; x2 = (int) getPathNode2().getLoc().x;
        // Projects onto the x-z plane and drops y, truncating toward zero: a node at (3.7, 5,
        // -2.2) is drawn at (3, -2).
        y1 = (int) getPathNode1().getLoc().z; y2 = (int) getPathNode2().getLoc().z;
        g.drawLine(x1, y1, x2, y2);
    }

    @Override
    public String toString() {
        return "Path " + id + " - distance = " + distance + "\n   "
               + "navNodeList : " + navNodeList.get(0).toString() + ", "  + navNodeList.get(1).toString() + "\n";
    }


    public float getDistance() {
        return distance;
    }


    /**
     * Takes a long and stores it as a float, so fractional distances can only be set through the
     * constructor.
     */
    public void setDistance(long distance) {
        this.distance = distance;
    }


    public NavNode getPathNode1() {
        return navNodeList.get(0);
    }


    public void setNavNode1(NavNode pathNode1) {
        this.navNodeList.set(0, pathNode1);
    }


    public NavNode getPathNode2() {
        return navNodeList.get(1);
    }


    public void setNavNode2(NavNode pathNode2) {
        this.navNodeList.set(1, pathNode2);
    }


	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}


	/**
	 * @return the navNodeList
	 */
	public ArrayList<NavNode> getNavNodeList() {
		return navNodeList;
	}


	/**
	 * @param navNodeList the navNodeList to set
	 */
	public void setNavNodeList(ArrayList<NavNode> navNodeList) {
		this.navNodeList = navNodeList;
	}

	public void writeObject(ObjectOutputStream aOutputStream) throws IOException {
		// perform the default serialization for all non-transient, non-static fields
		aOutputStream.defaultWriteObject();
	}

	public void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
		//perform the default deserialization for all non-transient, non-static fields
		aInputStream.defaultReadObject();
	}

	public void tl(Object obj, Level level) {
		LoggerManager.tl(obj, level);
	}
}
