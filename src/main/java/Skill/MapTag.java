/*
 * Builds a small colored marker node with a box ghost for collision tests, and names each new
 * marker from a shared instance counter.
 */
package Skill;

import com.jme3.asset.AssetManager;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.GhostControl;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Sphere;

/**
 * This class is added to the worldNode individualy the have a visual position
 * represented by a geometry and a box collision shape for collision detection
 */
public class MapTag extends Node {

    Geometry mark;
    Material mat;
    public static int nbInstance;
    GhostControl ghost;

    public MapTag(String name, AssetManager assetManager, ColorRGBA color) {
        super();

        nbInstance++;
        mark = new Geometry(name + "_geo", new Sphere(16, 16, .25f));
        mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", color);
        mark.setMaterial(mat);
        this.attachChild(mark);

        BoxCollisionShape shape = new BoxCollisionShape(new Vector3f(3, 3, 3));
        ghost = new GhostControl(shape);
        addControl(ghost);
        // These are Bullet group bitmasks: the ghost sits in group 2 and reports contacts with
        // group 8.
        ghost.setCollideWithGroups(8);
        ghost.setCollisionGroup(2);

        // Replaces the node name with the counter, so the first marker after a reset is named
        // 10001; the name argument only names the geometry.
        this.name = "1000" + nbInstance;

    }

    public GhostControl getGhost() {
        return ghost;
    }

    public static void resetInstanceId() {
        // Restarts numbering, so markers created afterwards reuse names that were already given
        // out.
        nbInstance = 0;
    }
}
