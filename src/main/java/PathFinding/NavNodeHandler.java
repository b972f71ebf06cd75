/*
 * Holds one NavNode's search state while PathFinder runs its breadth-first search. The node's id,
 * name and a copied location are fixed at construction. The fixed flag, the hop count and the
 * predecessor id change as the search visits the node. PathFinder builds a fresh handler for every
 * node at the start of each fire, so these fields start from their defaults on every search.
 */
package PathFinding;

import Logger.LoggerUser;

import Map.NavNode;

import com.jme3.math.Vector3f;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NavNodeHandler implements LoggerUser {

    private final int navNodeId;
    private final Vector3f loc;
    private final String name;
    /**
     * -1 means no predecessor yet; PathFinder sets the start node to point at itself.
     */
    private int lastNavNodeId = -1;

    private boolean fixed;
    /**
     * Float.MAX_VALUE marks the node as not yet reached, so any real hop count such as 0 or 3
     * compares smaller and replaces it.
     */
    private float nbJump = Float.MAX_VALUE;

    public NavNodeHandler(NavNode nn) {
        navNodeId = nn.getGameId();
        loc = nn.getLoc().clone();
        name = nn.getName();
    }

    @Override
    public String toString() {
        return "NavNodeHandler{" + "lastNavNodeId=" + lastNavNodeId + ", navNodeId=" + navNodeId + ", fixed=" + fixed + ", nbJump=" + nbJump + ", loc=" + loc + ", name=" + name + '}';
    }

    /**
     * @return the nbJump
     */
    public float getNbJump() {
        return nbJump;
    }

    /**
     * @param nbJump the nbJump to set
     */
    public void setNbJump(float nbJump) {
        this.nbJump = nbJump;
    }

    /**
     * @return the fixed
     */
    public boolean isFixed() {
        return fixed;
    }

    /**
     * @param fixed the fixed to set
     */
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the loc
     */
    public Vector3f getLoc() {
        // Returns a clone, so callers can move the result without changing the stored location.
        return loc.clone();
    }

    /**
     * @return the lastNavNodeId
     */
    public int getLastNavNodeId() {
        return lastNavNodeId;
    }

    /**
     * @param lastNavNodeId the lastNavNodeId to set
     */
    public void setLastNavNodeId(int lastNavNodeId) {
        this.lastNavNodeId = lastNavNodeId;
    }

    /**
     * @return the navNodeId
     */
    public int getNavNodeId() {
        return navNodeId;
    }

    @Override
    public void tl(Object message) {
        // Logs to the root logger at FINE, so the message only shows when the root logger's level
        // and handlers allow FINE.
        Logger.getLogger("").log(Level.FINE, message.toString());
    }

    @Override
    public void tl(Object message, Level level) {
        Logger.getLogger("").log(Level.FINE, message.toString());
    }
}
