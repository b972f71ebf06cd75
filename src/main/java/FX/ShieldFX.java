/*
 * Shows a shield as a transparent sphere of initialRadius using the given material, and spins it
 * each frame. The constructor stores the material and root node, creates the j3o node, and only
 * then builds the shape.
 */
package FX;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Sphere;

/**
 * create shield effect. the effect is a simple sphere
 *
 */
public class ShieldFX extends EmitterControlFX {

    private Material mat_Graphic;

    public ShieldFX(Node rootNode, float radius, ColorRGBA color, Material mat_Graphic) {
        super(radius, color);

        // The material must be stored before createShape runs, or the sphere geometry would get a
        // null material.
        this.mat_Graphic = mat_Graphic;
        this.rootNode = rootNode;
        //create FX node
        this.j3o = new Node();
        createShape();
    }

    @Override
    public final void createShape() {

        Sphere sp = new Sphere(24, 24, initialRadius);
        sp.setTextureMode(Sphere.TextureMode.Projected);

        //create geometry
        Geometry fxGeometry = new Geometry("geom_FX", sp);
        //assign material
        fxGeometry.setQueueBucket(RenderQueue.Bucket.Transparent);
        fxGeometry.setMaterial(mat_Graphic);
        j3o.attachChild(fxGeometry);

    }

    /**
     * rotates the shield on every axis
     */
    @Override
    public void motionUpdate(float tpf) {
        // Turning by tpf radians on each axis gives one radian per second around X, Y and Z,
        // whatever the frame rate.
        j3o.rotate(tpf, tpf, tpf);
    }
}
