/*
 * Chaos-heal particle effect: a small sphere emitter sends up to 15 particles, 10 per second, that
 * shift from a transparent purple to an opaque cyan while shrinking to nothing.
 * setupNodeAttachment() puts the light control and the emitter on the effect node and hangs that
 * node under the owner. It has no shape and no per-frame motion.
 */
package FX;

import com.jme3.asset.AssetManager;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

/**
 * Particle effect used for chaos healing.
 *
 */
public class ChaosHealFX extends InteractionFX {

    public ChaosHealFX(Node rootNode, AssetManager assetManager, String textureName, ColorRGBA color, Material matGraphic, Material matEmitter, boolean useLighting) {
        super(rootNode, assetManager, textureName, color, matGraphic, matEmitter, useLighting);
        selfTiming = 2f;
        useColorInterpolation = false;
        initialIntensity = 50; //set OutLight intensity
        internalScaleCoef = 1f;
    }

    public ChaosHealFX(Node rootNode, AssetManager assetManager, InteractionFX hfx) {
        // Copies another effect's settings, with its node name passed in the texture-name slot.
        this(rootNode, assetManager, hfx.getNode().getName(), hfx.getColor(), hfx.getMat_Graphic(), hfx.getMat_Emitter(), hfx.isUseLighting());
    }

    @Override
    public ChaosHealFX createInstance(Node parent) {
        // parent becomes the rootNode argument of the new instance, which takes its other settings
        // from this one.
        return new ChaosHealFX(parent, this.assetManager, this);
    }

    @Override
    final public void createShape() {
    }

    @Override
    final public void setupNodeAttachment() {
        node.addControl(lightControl);
        node.attachChild(emitter);
        owner.attachChild(node);
    }

    @Override
    final public void setupParticleEmitter() {
        emitter.setShape(new EmitterSphereShape(Vector3f.ZERO, 0.1F));
        emitter.setNumParticles(15);
        emitter.setParticlesPerSec(10.0f);
        emitter.setImagesX(1);
        emitter.setImagesY(1);

        // Particles live 0.5 to 1.5 seconds and, with no gravity, move only by their upward
        // starting speed of 0.5 plus a full random variation.
        emitter.setLowLife(0.5f);
        emitter.setHighLife(1.5f);

        emitter.setStartSize(1.0f);
        emitter.setEndSize(0.0f);

        emitter.setGravity(0.0F, 0.0F, 0.0F);
        emitter.getParticleInfluencer().setInitialVelocity(new Vector3f(0.0F, 0.5F, 0.0F));
        emitter.getParticleInfluencer().setVelocityVariation(1F);

        emitter.setStartColor(new ColorRGBA(0.6f, 0f, 0.6f, 0f));
        emitter.setEndColor(new ColorRGBA(0.2f, 1f, 1f, 1f));
        emitter.setMaterial(mat_Emitter);
    }

    @Override
    public void motionUpdate(float tpf) {
    }
}
