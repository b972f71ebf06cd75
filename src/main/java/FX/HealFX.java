/*
 * Heal effect: a small sparkle emitter on a ball node circles the owner, spinning around the
 * vertical axis while slowly climbing. No geometry is built; the ball only carries the emitter and
 * the light control, so the light moves with the sparkles. With selfTiming 2 the inherited fade
 * lowers intensity by 90 degrees per second.
 */
package FX;

import com.jme3.asset.AssetManager;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;

public class HealFX extends InteractionFX {

    private Node ball;
    private float y = -2;

    public HealFX(Node rootNode, AssetManager assetManager, String soundName, ColorRGBA color, Material mat_Graphic, Material mat_Emitter, boolean useLighting) {
        super(rootNode, assetManager, soundName, color, mat_Graphic, mat_Emitter, useLighting);
        selfTiming = 2;
    }

    public HealFX(Node rootNode, AssetManager assetManager, InteractionFX sFx) {
        this(rootNode, assetManager, sFx.getNode().getName(), sFx.getColor(), sFx.getMat_Graphic(), sFx.getMat_Emitter(), sFx.isUseLighting());
    }

    @Override
    public HealFX createInstance(Node rootNode) {
        return new HealFX(rootNode, assetManager, this);
    }

    @Override
    public final void createShape() {

        ball = new Node(this.getClass().getSimpleName());
        ball.setShadowMode(RenderQueue.ShadowMode.Off);
        ball.setQueueBucket(RenderQueue.Bucket.Inherit);
    }

    public final void setupNodeAttachment() {

        ball.addControl(lightControl);
        ball.attachChild(emitter);
        node.attachChild(ball);
        owner.attachChild(node);
    }

    @Override
    public final void setupParticleEmitter() {

        emitter.setShape(new EmitterSphereShape(Vector3f.ZERO, 0.2f));
        emitter.setImagesX(2);
        emitter.setImagesY(2);
        // A fixed half-second life at 100 particles per second keeps about 50 alive, well under
        // the 500 the base emitter holds.
        emitter.setLowLife(0.5f);
        emitter.setHighLife(0.5f);
        emitter.setStartSize(0.25f);
        emitter.setEndSize(0.005f);
        emitter.setGravity(0, 2f, 0);
        emitter.getParticleInfluencer().setInitialVelocity(Vector3f.UNIT_Z.mult(0.5f));
        emitter.getParticleInfluencer().setVelocityVariation(1);
        emitter.setStartColor(color.mult(2f));
        // Only lasts until the first frame, because intensityUpdate resets the emitter end color
        // to color times radValue while color interpolation is on.
        emitter.setEndColor(ColorRGBA.Black);
        emitter.setParticlesPerSec(100f);
        emitter.setMaterial(mat_Emitter);
        emitter.setRotateSpeed(2);
    }

    @Override
    public void motionUpdate(float tpf) {
        node.rotate(0, 8 * tpf, 0);
        // The ball sits 1.2 units off the spin axis, so it orbits; y grows by one per frame, not
        // per second, so height goes -0.036, 0, 0.018 and so on, and climb speed depends on frame
        // rate.
        ball.setLocalTranslation(1.2f, y++ * 0.018f, 0);
    }

}
