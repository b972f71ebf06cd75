/*
 * Finds a chain of navigation nodes from the owning character to a target location over a
 * MapNodeGraph. fire picks a start node and a target node: the closest node within 100 units,
 * preferring nodes from which a ray cast through the scene root reaches the character first. It
 * then runs a breadth-first search that stores each node's hop count and predecessor in a
 * NavNodeHandler, and buildFinalPath follows predecessors back from the target. fire only runs
 * after build has set the graph and setGameCharacter has set the owner. The handlers, frontier and
 * path are kept in fields, so clearHandler must run between searches.
 */
package PathFinding;

import Entity.GameCharacter;

import Logger.LoggerManager;

import Main.Storage;

import Map.MapNodeGraph;
import Map.NavNode;

import Tools.Tools_2;

import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public final class PathFinder {

    private MapNodeGraph graph;
    private GameCharacter owner;
    /**
     * Frontier queue for the search; items are taken from index 0 and added at the end, so it
     * behaves as first in, first out.
     */
    private ArrayList<NavNodeHandler> tempList = new ArrayList<>();
    /**
     * Filled target first and start last, so callers poll from the end to walk from the owner
     * toward the target.
     */
    private LinkedList<NavNodeHandler> finalPath = new LinkedList<>();
    public static float reachOffSet = 6;
    private int startHid = -1, targetHid = -1, currentHid = -1;
    /**
     * One handler per node game id; fire overwrites the entries with fresh handlers on each
     * search.
     */
    private ConcurrentHashMap<Integer, NavNodeHandler> hl = new ConcurrentHashMap<>();
    private int closestNodeIdToTarget;

    /**
     * builded only becomes true in build; the constructors and addGraph leave it false.
     */
    private boolean builded, interrupted = false, debug = true;
    /**
     * Ray, vector and result scratch objects shared by every sight test; the synchronized methods
     * keep one test at a time on each instance.
     */
    private Ray tempRay = new Ray();
    private Vector3f tempVec = new Vector3f();
    private CollisionResults tempRes = new CollisionResults();

    public PathFinder() {
    }

    public PathFinder(MapNodeGraph g) {
        addGraph(g);
    }

    public synchronized void fire() {
        // Takes the destination from the owner's move control, so the owner must be set first.
        fire(owner.getPathFinderMoveControl().getTargetLoc());
    }

    public synchronized void fire(Vector3f targetLoc) {
        if (!builded) {
            tl("fire() : pathFinder not built yet !", Level.WARNING);
            return;
        }

        // 1) create handler list
        for (NavNode node : graph.getNavNodeList().values()) {
            hl.put(node.getGameId(), new NavNodeHandler(node));
        }

        // 2) get startNavNode
        ArrayList<NavNode> nodeInRange = getNodeInRangeWithTarget(owner.getLoc());
        // A node passes this check when the nearest relevant ray hit from the node toward the
        // owner's location is geometry named with the owner's id.
        ArrayList<NavNode> nodeWithinVisuList = getNodeInVisuWithTarget(nodeInRange, owner.getLoc(), owner.getId());
        int startNavNodeId = -1;
        // 2bis) get closest node inRange with visu to owner
        try {
            // getClosestNavNode returns null for an empty list, so getGameId throws, the catch
            // leaves -1, and the range-only fallback below runs.
            startNavNodeId = getClosestNavNode(nodeWithinVisuList, owner.getLoc()).getGameId();
        } catch (Exception ex) {
        }
        if (startNavNodeId == -1) {
            // 2bis bis) if no node have been found, simply return the closest node to owner
            try {
                startNavNodeId = getClosestNavNode(nodeInRange, owner.getLoc()).getGameId();
            } catch (Exception ex) {
            }
        }

        tl("fire() : startNavNode is " + startNavNodeId, Level.FINER);

        // 3) get targetNavNode
        ArrayList<NavNode> targetInRange = getNodeInRangeWithTarget(targetLoc);
        ArrayList<NavNode> nodeWithinVisuTargetList = null;
        // With no target entity the list stays null; the closest-node call then throws inside the
        // try, and the choice falls back to the range-only list.
        if (owner.getTarget() != null) {
            nodeWithinVisuTargetList = getNodeInVisuWithTarget(targetInRange, targetLoc, owner.getTarget().getId());
        }
        int targetNavNodeId = -1;
        // 3bis) get closest node inRange visu with target
        try {
            targetNavNodeId = getClosestNavNode(nodeWithinVisuTargetList, targetLoc).getGameId();
        } catch (Exception ex) {
        }
        if (targetNavNodeId == -1) {
            // 3bis bis) get closest node in Range with target
            try {
                targetNavNodeId = getClosestNavNode(targetInRange, targetLoc).getGameId();
            } catch (Exception ex) {
            }
        }

        tl("fire() : targetNavNode is " + targetNavNodeId, Level.FINER);


        // 4) check for not null nodes
        if (startNavNodeId == -1) {
            tl("fire() : startNavNode is Null !", Level.WARNING);
            return;
        } else {
            startHid = startNavNodeId;
        }
        // The start node gets hop count 0 and itself as predecessor; buildFinalPath stops when it
        // reaches this id.
        getStartH().setLastNavNodeId(startHid);
        getStartH().setNbJump(0);
        if (targetNavNodeId == -1) {
            tl("fire() : targetNavNode is Null !", Level.WARNING);
            return;
        } else {
            targetHid = targetNavNodeId;
        }

        currentHid = startHid;
        // Counts hop-count improvements; the loop also ends once this count exceeds the number of
        // handlers.
        float counter = 0;
        // 5) search best path
        while ((targetHid != currentHid) && !(counter > hl.size())) {
            // Expands every neighbour of the current node; nodes already fixed are finished and
            // are skipped.
            for (NavNode node : graph.getNavNodeList().get(currentHid).getLinkedNode()) {
                NavNodeHandler currentNode = hl.get(node.getGameId());
                if (currentNode.isFixed()) {
                    continue;
                }
                // Relaxation step. If the current node is 2 hops from start and a neighbour still
                // holds MAX_VALUE, the neighbour gets 3 hops and the current node as its
                // predecessor.
                if (getCurrentH().getNbJump() + 1 < currentNode.getNbJump()) {
                    currentNode.setNbJump(getCurrentH().getNbJump() + 1);
                    counter++;
                    currentNode.setLastNavNodeId(currentHid);
                }
                // Adds each non-fixed neighbour to the frontier once, whether or not its count
                // improved; contains is a linear scan.
                if (!tempList.contains(currentNode)) {
                    tempList.add(currentNode);
                }
            }
            getCurrentH().setFixed(true);
            // FIFO frontier, so nodes are expanded in breadth-first order. An empty frontier
            // means the target cannot be reached from the start, so no path is built.
            if (tempList.isEmpty()) {
                tl("fire() : no path to targetNavNode !", Level.WARNING);
                return;
            }
            currentHid = tempList.get(0).getNavNodeId();
            tempList.remove(0);
        }
        // Marks the node the loop ended on, normally the target; when start equals target the loop
        // body never runs.
        getCurrentH().setFixed(true);

        tl("fire(" + owner.getLogName() + ") : " + counter + ", " + graph.getNavNodeList().size(), Level.FINE);

        // 6) build final path
        buildFinalPath();
    }

    public NavNodeHandler getStartH() {
        // Returns null while startHid is -1 or has no handler; the same holds for the two getters
        // below.
        return hl.get(startHid);
    }

    public NavNodeHandler getTargetH() {
        return hl.get(targetHid);
    }

    public NavNodeHandler getCurrentH() {
        return hl.get(currentHid);
    }

    /**
     * Appends the target, then each stored predecessor, until the start id is reached. For
     * example, with start 4 and the route 4→7→9, the list becomes [9, 7, 4]. If start and target
     * are the same node, the list holds that single handler. It does not clear finalPath first,
     * and a broken chain ends the walk in the catch with a stack trace.
     */
    public void buildFinalPath() {
        String temp = "";
        finalPath.add(getTargetH());
        temp += targetHid + " ";
        try {
            while (finalPath.getLast().getNavNodeId() != startHid) {
                int id = finalPath.getLast().getLastNavNodeId();
                finalPath.addLast(hl.get(id));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addGraph(MapNodeGraph maps) {
        // The first graph is kept as given; later graphs are merged into it, which changes that
        // first graph object.
        if (graph == null) {
            graph = maps;
        } else {
            graph.mergeWith(maps);
        }
    }

    public final void build(MapNodeGraph maps) {
        // Clears the previous search before swapping the graph, then allows fire to run.
        clearHandler();
        graph = maps;
        builded = true;
    }

    public void clearHandler() {
        finalPath.clear();
        startHid = -1;
        targetHid = -1;
        currentHid = -1;
        tempList.clear();
        // Releases the frontier's spare capacity as well as its contents.
        tempList.trimToSize();
        hl.clear();
    }

    public void reset() {
        // Returns to the unbuilt state; fire only logs a warning until build is called again.
        builded = false;
        graph = null;
        clearHandler();
    }

    private synchronized ArrayList<NavNode> getNodeInVisuWithTarget(ArrayList<NavNode> nearNodeList, Vector3f targetLoc, int targetId) {
        ArrayList<NavNode> withVisu = new ArrayList<>();
        for (NavNode nn : nearNodeList) {
            if (nodeIsInVisu(nn, targetLoc, targetId)) {
                withVisu.add(nn);
            }
        }
        return withVisu;
    }

    private synchronized ArrayList<NavNode> getNodeInRangeWithTarget(Vector3f target) {
        ArrayList<NavNode> nearList = new ArrayList<>();
        for (NavNode nn : graph.getNavNodeList().values()) {
            // Fixed radius of 100 world units, inclusive.
            if (nn.getLoc().distance(target) <= 100) {
                nearList.add(nn);
            }
        }
        return nearList;
    }

    private synchronized NavNode getClosestNavNode(Collection<NavNode> subList, Vector3f loc) {
        // Linear scan with a strict comparison, so the first of two equally distant nodes wins; an
        // empty collection gives null.
        float dist = Long.MAX_VALUE;
        NavNode closest = null;
        for (NavNode node : subList) {
            float check;
            if ((check = loc.distance(node.getLoc())) < dist) {
                dist = check;
                closest = node;
            }
        }
        return closest;
    }

    public synchronized NavNode getClosestInVisuNavNode(Vector3f loc, int targetId) {
        // Closest node within 100 units that passes the sight test for targetId, or null if none
        // does.
        return getClosestNavNode(getNodeInVisuWithTarget(getNodeInRangeWithTarget(loc), loc, targetId), loc);
    }

    public synchronized NavNode getClosestNavNode(Vector3f loc) {
        return getClosestNavNode(graph.getNavNodeList().values(), loc);
    }

    /**
     * Casts a ray from the node toward target through the whole root node and walks the hits
     * nearest first. Each hit is named by its parent, or by the geometry itself when it has no
     * parent. Ground, target and emitter geometry, and names containing _FX, path or wp, are
     * passed over. The first remaining name that is not an integer blocks sight. An integer name
     * equal to nodeId means in sight. Other integer names are passed over, and no deciding hit
     * gives false.
     */
    private synchronized boolean nodeIsInVisu(NavNode nn, Vector3f target, int nodeId) {
        try {
            tempRay.setOrigin(nn.getLoc());
            // No limit is set on the ray's length, so hits beyond the target position are also
            // collected and sorted.
            tempRay.setDirection(target.subtract(nn.getLoc()).normalizeLocal());
            
            tempRes.clear();
            Storage.app.getRootNode().collideWith(tempRay, tempRes);
            List results = new ArrayList();
            for( CollisionResult res : tempRes ){
                results.add(res);
            }
            // sort all of the collisions by distance
            Collections.sort(results, new Comparator<CollisionResult>() {

                @Override
                public int compare(CollisionResult o1, CollisionResult o2) {
                    return Float.valueOf(o1.getDistance()).compareTo(o2.getDistance());
                }

            });
            for( CollisionResult cr : (List<CollisionResult>)results ){
                Node parent = cr.getGeometry().getParent();
                String gameId;
                if (parent != null) {
                    gameId = parent.getName();
                } else {
                    gameId = cr.getGeometry().getName();
                }
                // Hits with no name on either the parent or the geometry are ignored entirely.
                if (gameId != null) {
                    // ...avoid collision for triggers, sensors etc..
                    if ("ground".equalsIgnoreCase(cr.getGeometry().getName())) {
                        // intentional bypass
                        continue;
                    } else if ("target".equalsIgnoreCase(cr.getGeometry().getName())) {
                        // intentional bypass
                        continue;
                    } else if ("emitter".equalsIgnoreCase(cr.getGeometry().getName())) {
                        // intentional bypass
                        continue;
                    } else if (gameId.contains("_FX")) {
                        // intentional bypass
                        continue;
                    } else if (gameId.contains("path")) {
                        // intentional bypass
                        continue;
                    } else if (gameId.contains("wp")) {
                        // intentional bypass
                        continue;
                    } else if (!Tools_2.isInteger(gameId)) {
                        // the node is not in visu (something is between him and the target)
                        return false;
                    } else if (Integer.valueOf(gameId) == nodeId) {
                        return true;
                    }
                }
            }
            return false;

        } catch (Exception ex) {
            // Any exception during the ray test is logged and treated as not in sight.
            Tools_2.exceptionToLogger(ex);
        }
        return false;
    }

    public int getMapIdFromLoc(Vector3f loc) {
        // Integer cast truncates toward zero. For x = 530, (530 - 10) / 40 / 13 = 1; any x from
        // -510 up to, but not including, 530 gives 0.
        return (int)((loc.x - 10) / 40 / 13);
    }

    /**
     * @return the finalPath
     */
    public synchronized LinkedList<NavNodeHandler> getFinalPath() {
        // Returns the field itself, so polling it consumes this pathfinder's path.
        return finalPath;
    }

    /**
     * @param owner the owner to set
     */
    public void setGameCharacter(GameCharacter owner) {
        this.owner = owner;
    }

    /**
     * @return the graph
     */
    public MapNodeGraph getGraph() {
        return graph;
    }

    /**
     * @param graph the graph to set
     */
    public void setGraph(MapNodeGraph graph) {
        this.graph = graph;
    }

    /**
     * @return the closestNodeIdToTarget
     */
    public int getClosestNodeIdToTarget() {
        return closestNodeIdToTarget;
    }

    /**
     * @return the interupted
     */
    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * @param interupted the interupted to set
     */
    public void setInterrupted(boolean interupted) {
        this.interrupted = interupted;
    }

    public void tl(Object message) {
        // debug starts true, so messages reach LoggerManager unless the flag is changed; the
        // one-argument form logs at FINEST.
        if (debug) {
            tl(message, Level.FINEST);
        }
    }

    public void tl(Object message, Level level) {
        if (debug) {
            LoggerManager.tl(message, level);
        }
    }
}
