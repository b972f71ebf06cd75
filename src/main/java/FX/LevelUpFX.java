/*
 * Level-up effect: a sparkle emitter on a ball node circles the owner while sinking from height 3,
 * and when the fade ends it sets off an explosion on the same owner. Construction also prepares an
 * explosion with its own copies of the color and materials; it is never built itself, only copied
 * when the effect ends. With selfTiming 2 the inherited fade lowers intensity by 90 degrees per
 * second.
 */
package FX;

import com.jme3.asset.AssetManager;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

public class LevelUpFX extends InteractionFX {

    private Node ball;
    private float y = 3;
    private ExplodFX explodeFX;

    public LevelUpFX(Node rootNode, AssetManager assetManager, String soundName, ColorRGBA color, Material mat_Graphic, Material mat_Emitter, boolean useLighting) {
        super(rootNode, assetManager, soundName, color, mat_Graphic, mat_Emitter, useLighting);
        ball = new Node();
        selfTiming = 2;
        y = 3;
        // Lighting is forced on for the explosion whatever this effect's own setting is.
        explodeFX = new ExplodFX(rootNode, assetManager, "SacredExplod", color.clone(), mat_Graphic.clone(), mat_Emitter.clone(), true);
    }

    public LevelUpFX(Node rootNode, AssetManager assetManager, InteractionFX sFx) {
        this(rootNode, assetManager, sFx.getNode().getName(), sFx.getColor(), sFx.getMat_Graphic(), sFx.getMat_Emitter(), sFx.isUseLighting());
    }

    @Override
    public LevelUpFX createInstance(Node rootNode) {
        return new LevelUpFX(rootNode, assetManager, this);
    }

    @Override
    public final void createShape() {
        ball = new Node();
    }

    @Override
    public void endEffect() {
        // intensityUpdate calls this before destroyInstance, so the new explosion is built under
        // owner while this node is still attached; it gets no target.
        explodeFX.createInstance(rootNode).buildUp(owner, null);
    }

    public final void setupNodeAttachment() {

        ball.addControl(lightControl);
        ball.attachChild(emitter);
        node.attachChild(ball);
        // Sets the starting height; motionUpdate then drives y from its own field, which starts at
        // the same value.
        ball.setLocalTranslation(1.2f, 3f, 0);
        owner.attachChild(node);
    }

    @Override
    public final void setupParticleEmitter() {

        emitter.setShape(new EmitterSphereShape(Vector3f.ZERO, 0.2f));
        emitter.setImagesX(2);
        emitter.setImagesY(2);
        emitter.setLowLife(selfTiming);
        emitter.setHighLife(selfTiming);
        emitter.setStartSize(0.25f);
        emitter.setEndSize(0.005f);
        emitter.setGravity(0, 2f, 0);
        emitter.getParticleInfluencer().setInitialVelocity(Vector3f.UNIT_Z.mult(0.5f));
        emitter.getParticleInfluencer().setVelocityVariation(1);
        emitter.setStartColor(color.mult(2f));
        // Shown only until the first update, when intensityUpdate overwrites the end color with
        // color times radValue.
        emitter.setEndColor(ColorRGBA.White.mult(2f));
        emitter.setParticlesPerSec(100f);
        emitter.setMaterial(mat_Emitter);
        emitter.setRotateSpeed(2);
    }

    @Override
    public void motionUpdate(float tpf) {
        node.rotate(0, 8 * tpf, 0);
        // y drops by one per second of frame time, so the ball starts at height 3
        // and moves downward at a steady rate.
        ball.setLocalTranslation(1.2f, y -= tpf, 0);
    }

}
