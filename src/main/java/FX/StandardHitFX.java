package FX;

import com.jme3.asset.AssetManager;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;

/**
 * create a small particle emitter to illustrate a basic hit
 *
 *
 */
public class StandardHitFX extends InteractionFX {

    //outcoming wave effect     
    private ParticleEmitter shockwave = new ParticleEmitter("Shockwave", ParticleMesh.Type.Triangle, 1);

    /**
     * Fixes selfTiming at 0.3; the emitter and shockwave use it as their particle lifetime.
     */
    public StandardHitFX(Node rootNode, AssetManager assetManager, String name, ColorRGBA color, Material mat_Graphic, Material mat_Emitter, boolean useLighting) {
        super(rootNode, assetManager, name, color, mat_Graphic, mat_Emitter, useLighting);
        selfTiming = 0.3f;
    }

    public StandardHitFX(Node rootNode, AssetManager assetManager, InteractionFX clone) {
        this(rootNode, assetManager, clone.getNode().getName(), clone.getColor(), clone.getMat_Graphic(), clone.getMat_Emitter(), clone.isUseLighting());
    }

    @Override
    public StandardHitFX createInstance(Node rootNode) {
        return new StandardHitFX(rootNode, assetManager, this);
    }

    @Override
    public void createShape() {        
        //not need a shape since particle effects are used
    }

    @Override
    public void setupParticleEmitter() {

        //set emitter shape
        emitter.setShape(new EmitterSphereShape(Vector3f.ZERO, 0.2f));

        // The particle texture is read as a 2 by 2 atlas.
        emitter.setImagesX(2);
        emitter.setImagesY(2);

        // Low and high life are equal, so every particle lives exactly selfTiming seconds.
        emitter.setLowLife(selfTiming);
        emitter.setHighLife(selfTiming);

        //setup gravity
        emitter.setStartSize(0.25f);
        emitter.setEndSize(0.05f);
        emitter.setGravity(0f, 0f, 0f);
        // Particles start along +Z at 0.5 units per second; a variation of 1 fully randomises that
        // direction.
        emitter.getParticleInfluencer().setInitialVelocity(Vector3f.UNIT_Z.mult(0.5f));
        emitter.getParticleInfluencer().setVelocityVariation(1);

        //color
        emitter.setStartColor(color.mult(2f));
        emitter.setEndColor(ColorRGBA.White.mult(2f));

        //setup number of particle by second
        emitter.setParticlesPerSec(10f);
        //set material for particle emitters
        emitter.setMaterial(mat_Emitter);

        //set particle rotation speed (counterClockwise)
        emitter.setRotateSpeed(1f);

        // Setup out coming shock wave
        shockwave.setMaterial(shockwave_mat);
        // The shockwave texture is a single image, not an atlas.
        shockwave.setImagesX(1);
        shockwave.setImagesY(1);

        shockwave.setStartColor(color);
        shockwave.setEndColor(ColorRGBA.Black);
        // Grows from 0.1 to 1.0 over selfTiming seconds to read as an expanding ring.
        shockwave.setStartSize(0.1f);
        shockwave.setEndSize(1.0f);
        shockwave.setGravity(0, 0, 0);

        shockwave.setLowLife(selfTiming);
        shockwave.setHighLife(selfTiming);
        shockwave.setRotateSpeed(1);

        //only emit once
        shockwave.setParticlesPerSec(1f);
        // emitAllParticles fires the single particle now instead of waiting on the per-second
        // rate.
        shockwave.emitAllParticles();
        shockwave.setQueueBucket(RenderQueue.Bucket.Transparent);        
    }

    /**
     * Attaches to the target, so the hit follows the target as it moves.
     */
    @Override
    public void setupNodeAttachment() {
        //attach particle emitter
        node.attachChild(emitter);
        node.attachChild(shockwave);

        //attach fx node to target
        target.attachChild(node);

    }

    @Override
    public void motionUpdate(float tpf) {
        //no node motion as the effect is quite static
        
    }
}
