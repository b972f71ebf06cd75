package FX;

import com.jme3.asset.AssetManager;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Sphere;

/**
 * this class create a moving ball image with particle emitter around. Aim of this class is to setup a particle emitter with sphere shape.
 */
public class MovingBallFX extends InteractionFX {

    /**
     * Direction from the effect node to the target, set in buildUp and recomputed each frame in
     * motionUpdate; lookAt reads it before it is refreshed.
     */
    private Vector3f dir;
    private Node ball = new Node(); //ball node

    /**
     * Explosion played at the target when the ball ends; built once here with cloned color and
     * materials so later changes to this effect's materials do not touch it.
     */
    private ExplodFX impactFX; //sub effect 

    /**
     * Fixes selfTiming at 0.2 and builds the impact sub effect up front, so every instance carries
     * its own ExplodFX.
     */
    public MovingBallFX(Node rootNode, AssetManager assetManager, String name, ColorRGBA color, Material mat_Graphic, Material mat_Emitter, boolean useLighting) {
        super(rootNode, assetManager, name, color, mat_Graphic, mat_Emitter, useLighting);

        selfTiming = 0.2f;

        impactFX = new ExplodFX(rootNode, assetManager, "FireExplod", color.clone(), mat_Graphic.clone(), mat_Emitter.clone(), true);
        
    }

    /**
     * Copy constructor used by createInstance: takes name, color, materials and lighting flag from
     * an existing effect.
     */
    public MovingBallFX(Node rootNode, AssetManager assetManager, InteractionFX clone) {
        this(rootNode, assetManager, clone.getNode().getName(), clone.getColor(), clone.getMat_Graphic(), clone.getMat_Emitter(), clone.isUseLighting());
    }

    @Override
    public MovingBallFX createInstance(Node rootNode) {
        return new MovingBallFX(rootNode, assetManager, this);
    }

    /**
     * Must run after super.buildUp so node and target are set; the first direction is measured
     * from the node's world position at that moment.
     */
    @Override
    public void buildUp(Node owner, Node target) {

        super.buildUp(owner, target);
        //compute target zone
        dir = target.getWorldTranslation().subtract(node.getWorldTranslation());

    }
    
    /**
     * Spawns a fresh instance of the impact effect at the target; passing null as the second
     * argument means the explosion has no target of its own.
     */
    @Override
    public void endEffect(){
        
        //add sub effect
        impactFX.createInstance(rootNode).buildUp(target, null);

    }

    @Override
    public void createShape() {

        // Setup the shape of the effect
        Sphere sp = new Sphere(50, 50, 1f);
        // Projected texture mode maps the material across the sphere instead of wrapping it by
        // latitude and longitude.
        sp.setTextureMode(Sphere.TextureMode.Projected);

        //create sphere shape
        Geometry fxGeometry = new Geometry("geom", sp);
        // Transparent bucket so the ball is sorted and blended with the other see-through effects.
        fxGeometry.setQueueBucket(RenderQueue.Bucket.Transparent);

        //assign material
        fxGeometry.setMaterial(mat_Graphic);

        //set to the node
        ball.attachChild(fxGeometry);

    }

    @Override
    public void setupParticleEmitter() {

        //set emitter shape
        emitter.setShape(new EmitterSphereShape(Vector3f.ZERO, 1.1f));

        // The particle texture is read as a 2 by 2 atlas of four sub-images.
        emitter.setImagesX(2);
        emitter.setImagesY(2);

        // Particles live between 1 and 3 seconds, so the trail lingers behind the moving ball.
        emitter.setLowLife(1f);
        emitter.setHighLife(3f);

        //setup gravity
        emitter.setGravity(0f, -2f, 0f);
        // Particles shrink from 1.5 to 0.01 over their life, fading the trail out.
        emitter.setStartSize(1.5f);
        emitter.setEndSize(0.01f);

        //color
        emitter.setStartColor(color);
        emitter.setEndColor(ColorRGBA.Black);

        //setup number of particle by second
        emitter.setParticlesPerSec(100f);
        //set material for particle emitters
        emitter.setMaterial(mat_Emitter);

        //set particle rotation speed (counterClockwise)
        emitter.setRotateSpeed(1f);

    }

    /**
     * Order matters: emitter and light go on the ball, the ball on the effect node, and the node
     * on the root before it is placed at the owner.
     */
    @Override
    public void setupNodeAttachment() {
        //attach particle emitter
        ball.attachChild(emitter);

        //light control
        ball.addControl(lightControl);

        //attach ball to fx node and fx node to root
        node.attachChild(ball);

        rootNode.attachChild(node);

        //place node in player position
        node.setLocalTranslation(owner.getLocalTranslation());
    }

    /**
     * Speed is 22 units per second; at tpf 0.016 the node moves about 0.35 units per frame.
     */
    @Override
    public void motionUpdate(float tpf) {        

        //rotate ball
        ball.rotate(0, 0, tpf);        

        //orient ball along the current direction
        ball.lookAt(dir, Vector3f.UNIT_XYZ);

        //compute new direction
        dir = target.getWorldTranslation().subtract(node.getWorldTranslation());

        //move to target
        node.move(dir.normalizeLocal().multLocal(tpf * 22f));
    }

    /**
     * Update keeps running only while radValue is below 0.9.
     */
    @Override
    public boolean checkUpdateConditions() {

        if (radValue < 0.9f) {
            return true;
        }

        return false;
    }    

    /**
     * The effect ends once the node is within 1.5 units of the target; with 22 units per second
     * that is reached before a frame can step past it at normal frame rates.
     */
    @Override
    public boolean checkEndConditions() {

        //check distance to te target       
        if (node.getWorldTranslation().distance(target.getWorldTranslation()) <= 1.5f) {
            return true;
        }

        return false;
    }
    


    public Vector3f getDir() {
        return dir;
    }

    public void setDir(Vector3f dir) {
        this.dir = dir;
    }



    public Node getTarget() {
        return target;
    }

    public void setTarget(Node target) {
        this.target = target;
    }


    public Node getBall() {
        return ball;
    }

    public void setBall(Node ball) {
        this.ball = ball;
    }

}
