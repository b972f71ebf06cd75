/*
 * Holds the navigation and location nodes of one game map and places them in world space. build()
 * creates location nodes from the stored spot records and from the map model's children whose
 * names contain "spot". createNodePath() links nav nodes that lie close together. setMap() and
 * arrageGraphToMap() hand the map to every node and turn each local position into a global one,
 * rotating first and translating second. Lookups scan the node maps by each node's own id or name
 * rather than by map key, so they still work after mergeWith() assigns new keys.
 */
package Map;

import Entity.Entity_2;

import Logger.LoggerManager;
import Logger.LoggerUser;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

/**
 * A MapNodeGraph is data containing LocationNodes and NavNodes associated with a map.
 */
public class MapNodeGraph extends Entity_2 implements LoggerUser, Serializable {


	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized graph has a null map and getMapName() needs setMap() first.
	 */
	private transient GameMap map;

	/**
	 * Logged by createNodePath() but not filled by any method here; clearPath() empties it
	 * together with each node's own path list.
	 */
	private ArrayList<Path>                 pathList         = new ArrayList<>();
	/**
	 * Keys are slots in this map and need not equal a node's getId(), because mergeWith() assigns
	 * new keys.
	 */
	private HashMap<Integer, NavNode>       navNodeList      = new HashMap<>(1024, 1f);
	private HashMap<Integer, LocationNode>  locationNodeList = new HashMap<>(512, 1f);
	/**
	 * Keyed by spot name, so adding a spot with an existing name replaces it; reset() keeps these
	 * records, so a later build() can recreate their nodes.
	 */
	private HashMap<String, SpotNodeInfo>   spotInfoList = new HashMap<>(512, 1f);


	public MapNodeGraph(GameMap map) {
		this.map = map;
		name     = map.getName();
	}


	public MapNodeGraph() {
	}


	/**
	 * Order matters: nodes are rotated about the origin and then shifted, so the landscape offset
	 * is not itself rotated. Each run, including every setMap() call, transforms positions that
	 * were already made global once more.
	 */
	public void arrageGraphToMap() {

		/* set map to all nodes */
		for (NavNode n : getNavNodeList().values()) {
			n.setMap(map);
		}

		for (LocationNode n : getLocationNodeList().values()) {
			n.setMap(map);
		}

		/* put all nodes to the global position of the expected map */
		rotationToGlobal(map.getRotation());
		locationToGlobal(map.getLandScape().getPhysicsLocation());
	}


	public void rotationToGlobal(Quaternion coef) {
		if (coef != null) {
			for (NavNode n : getNavNodeList().values()) {
				// Quaternion.mult returns a new vector, so the node gets a fresh one and any other
				// holder of the old vector keeps the unrotated position.
				n.setLoc(coef.mult(n.getLoc()));
			}
			for (LocationNode n : getLocationNodeList().values()) {
				n.setLoc(coef.mult(n.getLoc()));
			}
		} else {
			tl("rotationToGlobal() : cannot rotate, coef = -1", Level.WARNING);
		}
	}


	public void locationToGlobal(Vector3f loc) {
		if (loc != null) {
			for (NavNode n : getNavNodeList().values()) {
				// addLocal changes the node's own vector in place, so a vector shared with a clone
				// moves too; a node at (1,0,2) with offset (10,0,0) ends at (11,0,2).
				n.getLoc().addLocal(loc);
			}

			for (LocationNode n : getLocationNodeList().values()) {
				n.getLoc().addLocal(loc);
			}
		} else {
			tl("locationToGlobal() : cannot move, loc is null", Level.WARNING);
		}
	}

	/**
	 * Loads spot records first and the model's spot children second, and stops at the first
	 * failure; nodes added before a failure stay in the graph.
	 */
	public boolean build() {

		if (!loadNodeGraphFromFile()) {
			tl("build() : Cannot load NodeGraph from File.", Level.SEVERE);
			return false;
		}

		if (!loadNodeGraphFromJ3o()) {
			tl("build() : Cannot load NodeGraph from J3O.", Level.SEVERE);
			return false;
		}

		return true;
	}


	/**
	 * Adds the nodes of another graph to this graph
	 *
	 * @param mng2
	 */
	public void mergeWith(MapNodeGraph mng2) {
		// The nodes are shared with mng2, not copied, and each keeps its own getId() while
		// receiving a new key here.
		for (NavNode n : mng2.getNavNodeList().values()) {
			// Each node takes the smallest free key, so with keys 1, 2 and 4 the next goes to 3.
			getNavNodeList().put(getFreeNodeId(getNavNodeList()), n);
		}
		for (LocationNode n : mng2.getLocationNodeList().values()) {
			getLocationNodeList().put(getFreeNodeId(getLocationNodeList()), n);
		}
	}


	public boolean createNodePath() {
		return createNodePath(navNodeList);
	}

	/**
	 * The given map is only checked for emptiness and for missing links; the linking itself uses
	 * this graph's own expand nodes.
	 */
	public boolean createNodePath(HashMap<Integer, NavNode> navNodeList2) {
		if (navNodeList2.isEmpty()) {
			return false;
		}

		for (NavNode n : navNodeList2.values()) {
			if (n.getLinkedNode() == null) {
				tl("createNodePath() : no linkedNode sets for " + n.getLogName(), Level.WARNING);
			}
		}

		ArrayList<NavNode> expendNodeList = this.getExpendNodeList();
		for (NavNode NavNode1 : expendNodeList) {
			for (NavNode NavNode2 : expendNodeList) {
				// Links expand nodes that are closer than 10 units, so nodes 6 apart are linked
				// and nodes 10 apart are not. Each pair is visited twice, and the duplicate check
				// in addLinkedNodeToEachOther keeps a single link.
				if (NavNode1.getLoc().distance(NavNode2.getLoc()) < 10 && !NavNode1.equals(NavNode2)) {
					// Create a full bidirectional linkage between two nodes
					NavNode1.addLinkedNodeToEachOther(NavNode2);
				}
			}
		}

		tl("createNodePath() : " + navNodeList2.size()
				+ " pathNode(s) are registered.", Level.FINEST);
		tl("createNodePath() : " + pathList.size()
				+ " path(s) has been created.", Level.FINEST);
		tl("createNodePath() : has been successfully builded.", Level.FINEST);

		return true;
	}

	public NavNode getRandomNavNode(Collection<NavNode> nodeCollection) {

		Object[] objectArray = nodeCollection.toArray();

		if (nodeCollection.isEmpty()) {
			return null;
		} else {
			// FastMath.nextRandomInt includes its upper bound, so length - 1 keeps the index in
			// range.
			return (NavNode) objectArray[FastMath.nextRandomInt(0, objectArray.length - 1)];
		}
	}


	public Vector3f getRandomDistantNode(Vector3f location, float minDist, float maxDist) {

		ArrayList<NavNode> distantNode = getDistantNodeList(location, minDist, maxDist);

		// Falls back first to nodes between 10 and twice maxDist, then to a copy of the start
		// point. The last branch picks again at random, so it may return a different node from the
		// one that was tested.
		if (getRandomNavNode(distantNode) == null) {

			NavNode randomNavNode = getRandomNavNode((getDistantNodeList(location, 10F, maxDist * 2)));

			if (randomNavNode == null) {
				return location.clone();
			} else {
				return randomNavNode.getLoc();
			}

			
		} else {
			return getRandomNavNode(distantNode).getLoc();
		}
	}

	public ArrayList<NavNode> getDistantNodeList(Vector3f location, float minDist, float maxDist) {
		ArrayList<NavNode> s = new ArrayList<>();
		for (NavNode n : navNodeList.values()) {
			float dist = n.getLoc().distance(location);
			// The lower bound is inclusive and the upper exclusive: with 10 and 50, a node at
			// distance 10 is kept and one at 50 is dropped.
			if (dist >= minDist && dist < maxDist) {
				s.add(n);
			}
		}

		return s;

	}


	public ArrayList<NavNode> getExpendNodeList() {
		ArrayList<NavNode> s = new ArrayList<>();
		for (NavNode n : navNodeList.values()) {
			// Every nav node must be a PathNode here, or the cast throws ClassCastException.
			if (((PathNode) n).isExpendNode()) {
				s.add(n);
			}
		}

		return s;

	}


	public void clearPath() {
		pathList.clear();
		for (NavNode n : navNodeList.values()) {
			n.getPathList().clear();
		}
		pathList.trimToSize();
		// The next Path created after this gets id 0.
		Path.nbInstance = 0;
	}


	public void reset() {
		clearPath();
		navNodeList.clear();
		locationNodeList.clear();

	}

	private boolean checkClonedPath(NavNode NavNode1, NavNode NavNode2) {

		for (Path p : pathList) {
			if (p.getNavNodeList().contains(NavNode1) && p.getNavNodeList().contains(NavNode2)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @param name
	 * @param location
	 * @param direction
	 * @param spotType
	 * @param id
	 */
	public void addSpotInfo(String name, Vector3f location, Vector3f direction, int spotType, int id) {
		spotInfoList.put(name, new SpotNodeInfo(name, location, direction, spotType, id));
	}

	public boolean loadNodeGraphFromFile() {
		try {

			for (SpotNodeInfo snd : spotInfoList.values()) {
				SpotNode node = new SpotNode(getMap(),  snd.getUserData());
				// Keyed by the node's id, so if two spots share an id only the last one remains.
				locationNodeList.put(node.getId(), node);
				tl("loadNodeGraphFromFile() : adding " + node.getLogName(), Level.FINEST);
				tl("loadNodeGraphFromFile() : " + node.printMe(), Level.FINEST);
			}

			return true;

		} catch (Exception e) {
			tl("loadNodeGraphFromFile() : " + e.getMessage(), Level.SEVERE);
			return false;
		}
	}


	public boolean loadNodeGraphFromJ3o() {
		try {
			// Matching on "spot" is case-sensitive. Any exception is caught and logged, and nodes
			// added before it stay in the graph.
			for (Spatial s : (List<Spatial>) (List) this.getMap().getModel().getChildren()) {
				if (s.getName().contains("spot")) {
					SpotNode node = new SpotNode(getMap(), s);
					locationNodeList.put(node.getId(), node);
					tl("loadNodeGraphFromJ3o() : adding " + node.getLogName(), Level.FINEST);
				}
			}

			return true;
		} catch (Exception e) {
			tl("loadNodeGraphFromDB() : " + e.getMessage(), Level.SEVERE);
			return false;
		}

	}


	@Override
	public String toString() {
		return "map=" + map + ", navNode =" + navNodeList.size() + ", path =" + pathList.size();
	}


	public LocationNode getLocationNode(String name) {
		return (LocationNode) getNode(name, locationNodeList);
	}

	public NavNode getNavNodeNode(String name) {
		return (NavNode) getNode(name, navNodeList);
	}


	public MapNode getNode(int id, HashMap<Integer, ?> nodeList) {

		for (Object o : nodeList.values()) {
			// Compares the node's own id, not the map key, so it still finds nodes whose keys
			// mergeWith() reassigned.
			if (((MapNode) o).getId() == id) {
				return (MapNode) o;
			}
		}

		tl("getNode() : [Node" + id + "] not found", Level.FINEST);

		return null;
	}


	public MapNode getNode(String name, HashMap<Integer, ?> nodeList) {

		for (Object o : nodeList.values()) {
			// Case-insensitive; when names repeat, which node is returned depends on HashMap
			// iteration order.
			if (((MapNode) o).getName().equalsIgnoreCase(name)) {
				return (MapNode) o;
			}
		}

		tl("getNode() : [Node" + name + "] not found", Level.FINEST);

		return null;
	}


	/**
	 * An empty map gives 1, and zero or negative ids are never returned; each call probes one key
	 * per occupied consecutive id.
	 */
	public int getFreeNodeId(HashMap<Integer, ?> nodeList) {
		int i = 1;
		while (nodeList.containsKey(i)) {
			i++;
		}

		return i;
	}


	public int getNbNode(HashMap<Integer, ?> nodeList) {
		return nodeList.size();
	}


	public int getNbLocationNode() {
		return locationNodeList.size();
	}


	public int getNbNavNode() {
		return navNodeList.size();
	}


	public int getNbPath() {
		return pathList.size();
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}


	/**
	 * @return the pathList
	 */
	public ArrayList<Path> getPathList() {
		return pathList;
	}


	/**
	 * @param pathList
	 *            the pathList to set
	 */
	public void setPathList(ArrayList<Path> pathList) {
		this.pathList = pathList;
	}


	/**
	 * @return the navNodeList
	 */
	public HashMap<Integer, NavNode> getNavNodeList() {
		return navNodeList;
	}


	/**
	 * @param pathNodeList
	 *            the navNodeList to set
	 */
	public void setNavNodeList(HashMap<Integer, NavNode> pathNodeList) {
		this.navNodeList = pathNodeList;
	}


	/**
	 * @return the map name
	 */
	public String getMapName() {
		return map.getName();
	}


	/**
	 * @return the map
	 */
	public GameMap getMap() {
		return map;
	}


	/**
	 * @param map
	 *            the map to set
	 */
	public void setMap(GameMap map) {
		// Needs a non-null map. It also moves every node, so calling it twice shifts the nodes
		// twice.
		this.map = map;
		name = map.getName();

		arrageGraphToMap();
	}


	/**
	 * @return the locationNodeList
	 */
	public HashMap<Integer, LocationNode> getLocationNodeList() {
		return locationNodeList;
	}


	/**
	 * @param locationNodeList
	 *            the locationNodeList to set
	 */
	public void setLocationNodeList(HashMap<Integer, LocationNode> locationNodeList) {
		this.locationNodeList = locationNodeList;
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


	@Override
	public void tl(Object obj) {
		tl(obj, Level.FINEST);
	}


}
