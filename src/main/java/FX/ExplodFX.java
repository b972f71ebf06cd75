/*
 * Builds a one-second explosion: a textured sphere that keeps growing and spinning, plus three
 * particle emitters for a glowing burst, spinning debris and a single expanding shockwave ring.
 * The inherited buildUp sequence drives it: createShape puts the sphere under the ball node,
 * setupParticleEmitter configures the three emitters, and setupNodeAttachment hangs them, the ball
 * and the light control under the effect node and that node under the owner. Emitter end sizes
 * scale with power, which here is a quarter of the requested strength.
 */
package FX;

import com.jme3.asset.AssetManager;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Sphere;

public class ExplodFX extends InteractionFX {

    /**
     * A single particle: the shockwave is one quad that grows from 0.5 to 2.3 times power over its
     * life.
     */
    private ParticleEmitter shockwave = new ParticleEmitter("Shockwave", ParticleMesh.Type.Triangle, 1);
    private ParticleEmitter explod = new ParticleEmitter("Explod", ParticleMesh.Type.Triangle, 50);
    private ParticleEmitter debris = new ParticleEmitter("Debris", ParticleMesh.Type.Triangle, 50);
    /**
     * Kept apart from mat_Emitter so setting the debris texture leaves the emitter material passed
     * in untouched.
     */
    private Material debris_mat = new Material(assetManager, "Common/MatDefs/Misc/Particle.j3md");
    private Node ball;

    public ExplodFX(Node rootNode, AssetManager assetManager, String soundName, ColorRGBA color, Material mat_Graphic, Material mat_Emitter, boolean useLighting) {
        super(rootNode, assetManager, soundName, color, mat_Graphic, mat_Emitter, useLighting);

        // With selfTiming 1 the base class lowers intensity by 180 degrees per second; the 0.25
        // coefficient makes buildUp(owner, target, 4f) give power 1.
        selfTiming = 1.0f;
        internalScaleCoef = 0.25f;
        ball = new Node(soundName + "_FX");

        if (useLighting) {
            light.setRadius(30);
        }

        shockwave_mat = new Material(assetManager, "Common/MatDefs/Misc/Particle.j3md");
        shockwave_mat.setTexture("Texture", assetManager.loadTexture("Textures/FX/shockwave.png"));
        shockwave_mat.setFloat("Softness", 3);
    }

    public ExplodFX(Node rootNode, AssetManager assetManager, InteractionFX sFx) {
        // getNode().getName() is the source's soundName plus "_FX", so the copy's soundName, node
        // name and sound path carry that suffix; the color and material objects are passed on as
        // they are, so both instances write into the same material.
        this(rootNode, assetManager, sFx.getNode().getName(), sFx.getColor(), sFx.getMat_Graphic(), sFx.getMat_Emitter(), sFx.isUseLighting());
    }

    @Override
    public ExplodFX createInstance(Node rootNode) {
        return new ExplodFX(rootNode, assetManager, this);
    }

    @Override
    public void createShape() {
        Sphere mesh = new Sphere(24, 24, initialRadius);
        mesh.setTextureMode(Sphere.TextureMode.Projected);
        Geometry sphere = new Geometry("geom", mesh);
        sphere.setQueueBucket(RenderQueue.Bucket.Transparent);
        sphere.setMaterial(mat_Graphic);
        ball.attachChild(sphere);
    }

    @Override
    public void setupParticleEmitter() {
        // Thirty per second with a cap of thirty, each living selfTiming (one second), gives about
        // thirty live particles; at power 1 each grows from 0.2 to 3.
        explod.setParticlesPerSec(30);
        explod.setNumParticles(30);
        explod.setMaterial(mat_Emitter);
        explod.setImagesX(2);
        explod.setImagesY(2);
        explod.setStartColor(color);
        explod.setEndColor(ColorRGBA.Black);
        explod.getParticleInfluencer().setInitialVelocity(new Vector3f(0, 0, 0));
        explod.setEndSize(power * 3);
        explod.setStartSize(0.2f);
        explod.setGravity(0, 3f, 0);
        explod.setLowLife(selfTiming);
        explod.setHighLife(selfTiming);
        explod.getParticleInfluencer().setVelocityVariation(0.3f);

        debris_mat.setTexture("Texture", assetManager.loadTexture("Textures/FX/Debris.png"));
        debris.setMaterial(debris_mat);
        debris.setImagesX(3);
        debris.setImagesY(3);
        debris.setStartSize(0.2f);
        debris.setEndSize(0.2f);
        debris.setRotateSpeed(6);
        debris.setLowLife(selfTiming);
        debris.setHighLife(selfTiming);
        debris.setSelectRandomImage(true);
        debris.getParticleInfluencer().setInitialVelocity(new Vector3f(0, 5, 0));
        debris.setStartColor(color);
        debris.setEndColor(ColorRGBA.Black);
        debris.setGravity(0, 8f, 0);
        debris.getParticleInfluencer().setVelocityVariation(1f);
        // Debris and shockwave release all their particles at once instead of streaming them.
        debris.emitAllParticles();

        shockwave.setMaterial(shockwave_mat);
        shockwave.setImagesX(1);
        shockwave.setImagesY(1);
        shockwave.setStartColor(color);
        shockwave.setEndColor(ColorRGBA.Black);
        shockwave.setStartSize(0.5f);
        shockwave.setEndSize(2.3f * power);
        shockwave.setGravity(0, 0, 0);
        shockwave.setLowLife(selfTiming);
        shockwave.setHighLife(selfTiming);
        shockwave.setRotateSpeed(1);
        shockwave.emitAllParticles();
    }

    @Override
    public void setupNodeAttachment() {
        node.attachChild(explod);
        node.attachChild(debris);
        node.attachChild(shockwave);
        node.attachChild(ball);
        node.addControl(lightControl);
        owner.attachChild(node);
    }

    @Override
    public void motionUpdate(float tpf) {

        // Scale multiplies each frame, so growth compounds: at tpf 0.0167 the factor is about
        // 1.0083, which gives about 1.65 after sixty frames; rotation adds tpf radians per axis,
        // about one radian per second.
        ball.scale(1f + tpf * 0.5f);
        ball.rotate(tpf, tpf, tpf);

    }

}
