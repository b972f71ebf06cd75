/*
 * Ice effect: seven semi-transparent blocks with random rotation, scale and offset are stacked
 * under the effect node while a wide emitter drifts white sparkles that fade toward the effect
 * color. The blocks are attached in createShape and the emitter and light control in
 * setupNodeAttachment, before the node goes under the owner. It has no motion, and the inherited
 * fade runs at 45 degrees per second from selfTiming 4.
 */
package FX;

import Tools.Tools_2;

import com.jme3.asset.AssetManager;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import java.util.ArrayList;

public class IceFX extends InteractionFX {

    public IceFX(Node rootNode, AssetManager assetManager, String soundName, ColorRGBA color, Material mat_Graphic, Material mat_Emitter, boolean useLighting) {
        super(rootNode, assetManager, soundName, color, mat_Graphic, mat_Emitter, useLighting);
        selfTiming = 4;
    }

    public IceFX(Node rootNode, AssetManager assetManager, InteractionFX sFx) {
        // Unlike the other copy constructors, this one clones the color and both materials, so
        // color interpolation on the copy does not change the source's material.
        this(rootNode, assetManager, sFx.getNode().getName(), sFx.getColor().clone(), sFx.getMat_Graphic().clone(), sFx.getMat_Emitter().clone(), sFx.isUseLighting());
    }

    @Override
    public IceFX createInstance(Node rootNode) {
        return new IceFX(rootNode, assetManager, this);
    }

    @Override
    public final void createShape() {

        ArrayList<Geometry> ball = new ArrayList<Geometry>();
        // One mesh is shared by all seven blocks; Box takes half-extents, so each block is 0.8
        // units wide before its own scale.
        Box mesh = new Box(0.4f, 0.4f, 0.4f);

        for (int i = 0; i < 7; i++) {
            ball.add(new Geometry("bloc" + i, mesh));
            ball.get(i).setQueueBucket(RenderQueue.Bucket.Transparent);
            ball.get(i).setMaterial(mat_Graphic);
            node.attachChild(ball.get(i));
            ball.get(i).rotate(Tools_2.rand(0, 100), Tools_2.rand(0, 100), Tools_2.rand(0, 100));
            ball.get(i).setLocalScale(Tools_2.rand(17 - i, 5 - i) / 10f);
            // (i - 2) / 2 is integer division, so the heights for i = 0 to 6 come out as -1, 0, 0,
            // 0, 1, 1, 2.
            ball.get(i).setLocalTranslation(Tools_2.rand(-8, 8) / 10f, (i - 2) / 2, Tools_2.rand(-8, 8) / 10f);
        }

    }

    public final void setupNodeAttachment() {

        node.addControl(lightControl);
        node.attachChild(emitter);
        owner.attachChild(node);
    }

    @Override
    public final void setupParticleEmitter() {

        emitter.setShape(new EmitterSphereShape(Vector3f.ZERO, 2f));
        emitter.setImagesX(2);
        emitter.setImagesY(2);
        emitter.setLowLife(4f);
        emitter.setHighLife(4f);
        emitter.setStartSize(0.3f);
        emitter.setEndSize(0.01f);
        emitter.setGravity(0, 1, 0);
        emitter.getParticleInfluencer().setVelocityVariation(1);
        emitter.setStartColor(ColorRGBA.White.mult(2f));
        // Shows only until the first update, when intensityUpdate replaces the end color with
        // color times radValue.
        emitter.setEndColor(color);
        emitter.setParticlesPerSec(20f);
        emitter.setMaterial(mat_Emitter);
        emitter.setRotateSpeed(1);
    }

    @Override
    public void motionUpdate(float tpf) {
    }

}
