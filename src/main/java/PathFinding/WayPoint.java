/*
 * A jME Box-shaped Geometry that marks a waypoint or an NPC spot, drawn unshaded and alpha-blended
 * in the transparent bucket. Plain waypoints are green at 0.25 alpha; spots take their NpcTypeEnum
 * spot color scaled by 0.9. Each instance is named "wp_" plus a static counter, and links to other
 * waypoints are stored by name and kept two-way by linkTo and removeLink. Names read from the
 * geometry that contain "wp" are passed over by PathFinder's sight test.
 */
package PathFinding;

import Enum.NpcEnum;

import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.shape.Box;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * is a waypoint Mesh or spot
 *
 */
public class WayPoint extends Geometry {

    /**
     * Shared by all instances; each construction takes the next number, and resetInstanceId
     * restarts it at 0, so names can repeat afterward.
     */
    private static int nbInstance = 0;
    /**
     * Names of linked waypoints rather than references, so a link survives only as long as the
     * names stay unique.
     */
    private ConcurrentLinkedQueue<String> linkedWayPoint = new ConcurrentLinkedQueue<>();
    private int mapNodeInstanceId = -1;
    private boolean spot, roamingSpot;
    private int npcEnumTypeId = -1;
    private BitmapText index;

    public WayPoint(AssetManager mf, int spotEnumName, Mesh mesh) {
        super("wp_" + (nbInstance++), mesh);
        Material m = new Material(mf, "Common/MatDefs/Misc/Unshaded.j3md");
        m.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        // -1 means a plain waypoint; any other value is used as an index into
        // NpcTypeEnum.values(), and an out-of-range value throws ArrayIndexOutOfBoundsException.
        if (spotEnumName != -1) { // is a spot
            this.npcEnumTypeId = spotEnumName;
            spot = true;
            // ColorRGBA.mult(float) scales all four channels, so a spot's alpha is also reduced to
            // 90% of the enum color's alpha.
            m.setColor("Color", getSpotColor(spotEnumName).mult(0.9f));
        } else {
            spot = false;
            m.setColor("Color", new ColorRGBA(0, 1, 0, .25f));
        }
        setQueueBucket(RenderQueue.Bucket.Transparent);
        setMaterial(m);
    }

    public void addBitmapText(BitmapText bt) {
        // Sets the same field as setIndex.
        this.index = bt;
    }

    public static void resetInstanceId() {
        nbInstance = 0;
    }

    public static ColorRGBA getSpotColor(int ordinal) {
        return NpcEnum.NpcTypeEnum.values()[ordinal].getSpotColor();
    }

    public WayPoint(AssetManager mf) {
        // Box extents are half-sizes, so the default marker is 4 units on each side.
        this(mf, -1, new Box(2, 2, 2));
    }

    public boolean hasLinkTo(WayPoint wp) {
        // Compared by name, so another waypoint with the same name also counts as linked.
        return linkedWayPoint.contains(wp.getName());
    }

    public void linkTo(WayPoint wp) {
        // Adds this side, then calls the other side, which adds its own link. Its call back here
        // finds the link present and stops, so the recursion is two levels deep. A self-link stops
        // after one add.
        if (!hasLinkTo(wp)) {
            linkedWayPoint.add(wp.getName());
            wp.linkTo(this);
        }
    }

    public void removeLink(WayPoint wp) {
        // Mirrors linkTo: both sides drop the name, and the check stops the call back.
        if (hasLinkTo(wp)) {
            linkedWayPoint.remove(wp.getName());
            wp.removeLink(this);
        }
    }

    /**
     * @return the linkedWayPoint
     */
    public ConcurrentLinkedQueue<String> getLinkedWayPoint() {
        // Returns the queue itself, so changes by callers bypass the two-way rule of linkTo and
        // removeLink.
        return linkedWayPoint;
    }

    /**
     * @return the mapNodeInstanceId
     */
    public int getMapNodeInstanceId() {
        return mapNodeInstanceId;
    }

    /**
     * @param mapNodeInstanceId the mapNodeInstanceId to set
     */
    public void setMapNodeInstanceId(int mapNodeInstanceId) {
        this.mapNodeInstanceId = mapNodeInstanceId;
    }

    /**
     * @return the spot
     */
    public boolean isSpot() {
        return spot;
    }

    /**
     * @param spot the spot to set
     */
    public void setSpot(boolean spot) {
        this.spot = spot;
    }

    /**
     * @return the npcEnumTypeId
     */
    public int getNpcEnumTypeId() {
        return npcEnumTypeId;
    }

    /**
     * @param spotEnumName the npcEnumTypeId to set
     */
    public void setNpcEnumTypeId(int spotEnumName) {
        this.npcEnumTypeId = spotEnumName;
    }

    /**
     * @return the roamingSpot
     */
    public boolean isRoamingSpot() {
        return roamingSpot;
    }

    /**
     * @param roamingSpot the roamingSpot to set
     */
    public void setRoamingSpot(boolean roamingSpot) {
        this.roamingSpot = roamingSpot;
    }

    /**
     * @return the index
     */
    public BitmapText getIndex() {
        return index;
    }

    /**
     * @param index the index to set
     */
    public void setIndex(BitmapText index) {
        this.index = index;
    }
}
