/*
 * Base for the interaction effects: it holds the effect node, a point light with its LightControl,
 * a 500-slot emitter, the materials and color, and runs as a control on its own node. buildUp
 * wires an instance to an owner in a fixed order: subclass createShape, removal of any earlier
 * attachment, subclass setupNodeAttachment, light registration, initialiseEffect, then
 * setupParticleEmitter. Each frame controlUpdate calls the subclass motionUpdate, then
 * intensityUpdate lowers intensity, sets material, emitter and light colors from its cosine, and
 * calls endEffect and destroyInstance once that cosine reaches zero.
 */
package FX;

import Main.Storage;

import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioNode;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.light.PointLight;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;
import com.jme3.scene.control.LightControl;

import java.util.logging.Level;

public abstract class InteractionFX extends AbstractFxControl {

    /**
     * Static and shared by every subclass, so instance names count all effects built since the
     * last resetInstanceId call.
     */
    private static int nbInstance = 0;
    protected final Node node;

    protected Node owner;
    protected Node target;

    protected Material mat_Graphic = new Material();
    protected Material shockwave_mat;
    protected String mat_ColorTag;
    protected Material mat_Emitter = new Material();

    protected float lightRadius = 10f;
    protected float lightPower = 1f;
    protected ColorRGBA color = new ColorRGBA();
    protected boolean running = false;

    protected ParticleEmitter emitter;
    protected LightControl lightControl;

    protected boolean started = false;
    protected boolean readyForDestroy = false;

    protected boolean useColorInterpolation = true;
    protected AudioNode audioFX = null;
    protected String soundName = null;
    //runtime control
    protected boolean endLess = false;
    protected boolean canRotate = true;
    protected boolean canScale = true;
    protected boolean removeOwnerWhenEnded = false;
    protected float power = 1f;
    protected float internalScaleCoef = 0.5f;

    public InteractionFX(Node rootNode, AssetManager assetManager, String soundName, ColorRGBA color, Material mat_Graphic, Material mat_Emitter, boolean useLighting) {

        nbInstance++;
        this.assetManager = assetManager;
        this.rootNode = rootNode;
        this.soundName = soundName;
        this.name = soundName + "_FX[" + nbInstance + "]";
        this.node = new Node(soundName + "_FX");
        this.node.setShadowMode(RenderQueue.ShadowMode.Off);
        this.node.setQueueBucket(RenderQueue.Bucket.Transparent);
        this.light = new PointLight();

// Material, color, texture, .. setup
        this.color = color;
        this.mat_Graphic = mat_Graphic;
        this.mat_ColorTag = "Color";
        // Materials without a Color parameter throw here; the failure is only logged so such
        // materials can still be used.
        try {
            this.mat_Graphic.setColor(mat_ColorTag, this.color);
        } catch (Exception e) {
            tl("InteractionFX() : material does not support param Color", Level.FINEST);
        }
        this.mat_Graphic.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

        shockwave_mat = new Material(assetManager, "Common/MatDefs/Misc/Particle.j3md");
        shockwave_mat.setTexture("Texture", assetManager.loadTexture("Textures/FX/shockwave.png"));

        try {
            // The sound path uses the graphic material's name as a folder; if loading fails
            // audioFX stays null and nothing is attached.
            audioFX = new AudioNode(Storage.app.getAssetManager(), "Sounds/Effects/" + mat_Graphic.getName() + "/" + this.soundName + ".wav", false);
            node.attachChild(audioFX);
        } catch (Exception e) {
            audioFX = null;
        }

        this.mat_Emitter = mat_Emitter;
        this.emitter = new ParticleEmitter("points", ParticleMesh.Type.Triangle, 500);
        this.emitter.setQueueBucket(RenderQueue.Bucket.Transparent);

        this.useLighting = useLighting;
        this.light.setName(soundName);
        this.light.setRadius(lightRadius);
        this.light.setColor(this.color.mult(lightPower));
        this.lightControl = new LightControl(this.light);

        // The control is always created but enabled only with lighting; bindToControl then makes
        // this object a control of node, so updates run only while node sits in an updated scene
        // graph.
        this.lightControl.setEnabled(useLighting);
        this.bindToControl();
    }

    public static void resetInstanceId() {
        nbInstance = 0;
    }

    // extra arguments are ignored
    @Override
    public void buildUp(final Node owner, Node target, Vector3f some_vec) {
        buildUp(owner, target);
    }

    // extra arguments are ignored
    @Override
    public void buildUp(final Node owner, Node target, float usePower, Vector3f some_vec) {
        buildUp(owner, target);
    }

    // extra arguments are ignored
    @Override
    public void buildUp(final Node owner, Node target, float usePower, Vector3f some_vec, long timeAdvance) {
        buildUp(owner, target);
    }

    @Override
    public void buildUp(final Node owner, final Node target) {

        // Runs before owner is set, so createShape may only build under this effect's own nodes.
        createShape();

        this.owner = owner;
        this.target = target;

        // Runs before the new attachment so this instance's node is taken off owner or rootNode
        // first if already attached; owner must already be set here or the lookup throws on null.
        destroyInstance();

        setupNodeAttachment();

        if (useLighting) {
            // The light goes on rootNode, so it lights the whole scene while the LightControl
            // moves it with its node.
            rootNode.addLight(light);
        }

        initialiseEffect();
        /*
         the creation of emitter is the logical final step here
         ** the particles emitter influencers can be modified when creating the emitters {VARIATION,Vector-direction, GRAVITY ,quantity, EndColor(...)}
         */
        setupParticleEmitter();

    }

    @Override
    public void buildUp(final Node owner, Node target, float usePower) {
        // Power is strength times internalScaleCoef: usePower 4 with coefficient 0.5 gives 2; zero
        // or negative falls back to the coefficient alone.
        if (usePower > 0) {
            this.power = usePower * internalScaleCoef;
        } else {
            this.power = internalScaleCoef;
        }
        // Node.scale multiplies the current scale, so calling a power overload twice on one
        // instance squares the factor.
        this.node.scale(power);
        buildUp(owner, target);
    }

    public void buildUp(final Node owner, final Node target, final double power, boolean _endLess, boolean _canRotate, boolean _canScale, float usePower) {
        this.setInitialIntensity(power);
        this.setEndLess(_endLess);
        this.setCanRotate(_canRotate);
        this.setCanScale(_canScale);
        // No guard here: usePower 0 gives power 0 and scales the node to nothing.
        this.power = usePower * internalScaleCoef;
        this.node.scale(this.power);
        buildUp(owner, target);
    }

    public void startEffect() {
        started = true;
    }

    @Override
    public void endEffect() {
    }

    public void destroyInstance() {

        Node destroyOwner = owner;
        // Every instance of one effect type shares soundName + "_FX", so this instance's own node
        // is looked up rather than a child by name.
        Spatial s = node.hasAncestor(destroyOwner) ? node : null;
        if (s == null) {
            destroyOwner = rootNode;
            s = node.hasAncestor(destroyOwner) ? node : null;
        }

        if (s != null) {
            s.removeFromParent();
            // This instance's own light is removed, since the light name is shared by the type.
            if (useLighting) {
                rootNode.removeLight(light);
            }
            // detachChild removes only direct children, so the owner is taken off only if rootNode
            // is its parent.
            if (removeOwnerWhenEnded) {
                rootNode.detachChild(destroyOwner);
            }
        }
    }

    @Override
    public void initialiseEffect() {
        intensity = initialIntensity;
        // Intensity is in degrees: intensity 0 gives radValue 1 and full color, while -60 gives
        // 0.5 and half brightness.
        radValue = (float) Math.cos(intensity * ((FastMath.PI / 180)));
        if (useColorInterpolation) {
            if (mat_Graphic.getMaterialDef().getMaterialParam(mat_ColorTag) != null) {
                mat_Graphic.setColor(mat_ColorTag, color.mult(radValue));
            }
            emitter.setEndColor(color.mult(radValue));
        }
        if (useLighting) {
            light.setColor(color.mult(radValue * 10));
        }
    }

    @Override
    public void intensityUpdate(float tpf) {

        if (checkUpdateConditions()) {
            // tick is degrees for this frame: selfTiming 2 and tpf 0.02 give 1.8; starting at 0,
            // radValue hits zero once intensity passes -90, about one second, which is half of
            // selfTiming.
            tick = (180 / selfTiming) * tpf;
            intensity -= tick;
            radValue = (float) Math.cos(intensity * ((FastMath.PI / 180)));

            if (useColorInterpolation) {
                if (mat_Graphic.getMaterialDef().getMaterialParam(mat_ColorTag) != null) {
                    mat_Graphic.setColor(mat_ColorTag, color.mult(radValue));
                }
                emitter.setEndColor(color.mult(radValue));
            }
            if (useLighting) {
                light.setColor(color.mult(radValue * 10));
            }
        }
        // Checked even for endless effects, but since their radValue never changes, they end only
        // if it started at or below zero.
        if (checkEndConditions()) {
            endEffect();
            destroyInstance();

        }
    }

    public final void bindToControl() {
        this.node.addControl(this);
    }

    @Override
    public boolean checkUpdateConditions() {
        return (!isEndLess());
    }

    @Override
    public boolean checkEndConditions() {
        if (radValue <= 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void controlUpdate(float tpf) {
        // Motion runs first, so the last frame still moves the effect before it may be taken down.
        motionUpdate(tpf);
        intensityUpdate(tpf);
    }

    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    @Override
    public Control cloneForSpatial(Spatial spatial) {
        return this;
    }

    @Override
    public boolean isEndLess() {
        return endLess;
    }

    @Override
    public void setEndLess(boolean endLess) {
        this.endLess = endLess;
    }

    public ColorRGBA getColor() {
        return color;
    }

    public Material getMat_Emitter() {
        return mat_Emitter;
    }

    public Material getMat_Graphic() {
        return mat_Graphic;
    }

    public Node getNode() {
        return node;
    }

    public ParticleEmitter getemitter() {
        return emitter;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public float gettick() {
        return tick;
    }

    public void settick(float mv) {
        this.tick = mv;
    }

    public Node getOwner() {
        return owner;
    }

    public void setOwner(Node owner) {
        this.owner = owner;
    }

    public boolean isCanRotate() {
        return canRotate;
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    public boolean isCanScale() {
        return canScale;
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }
}
