package FX;

import com.jme3.audio.AudioNode;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;

/**
 * Control for all simple visual effect like emissions and nothing else, it
 * can manipulate the intensity of a light controlled by a calculation. It is
 * called in the render loop. The controlUpdate() method lets the spatial
 * control by this Control perform actions every frame.
 */
public class EmitterControlFX extends AbstractFxControl {

    public EmitterControlFX(float selfTiming, ColorRGBA lightColor) {
        // This shortcut enables lighting, so lightColor must not be null, or the clone below
        // throws.
        this(selfTiming, null, true, lightColor);
    }

    public EmitterControlFX(float selfTiming, AudioNode sound, boolean useLight, ColorRGBA lightColor) {
        // The root node is left null, so setRootNode() must be called before buildUp().
        this(null, selfTiming, sound, useLight, lightColor, null);
    }

    public EmitterControlFX(Node rootNode, float selfTiming, AudioNode sound, boolean useLight, ColorRGBA lightColor, Material dynamicMat) {
        this.selfTiming = selfTiming;
        this.sound = sound;
        enabled = false;
        this.rootNode = rootNode;
        useLighting = useLight;
        // The fade-out window is a third of selfTiming. For example, selfTiming 3000 gives 990.
        lightFadeOutTime = selfTiming * 0.33f;
        if (useLighting) {
            // The colour is cloned so that later changes by the caller do not alter this effect.
            this.lightColor = lightColor.clone();
        }
        this.dynamicMat = dynamicMat;
    }

    /**
     * Nothing to render for this effect.
     *
     * @param rm the render manager
     * @param vp the view port
     */
    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    @Override
    public void motionUpdate(float tpf) {
    }

    /**
     * These builder hooks throw UnsupportedOperationException, so this control can only wrap a
     * node that is already built.
     */
    @Override
    public void createShape() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setupParticleEmitter() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setupNodeAttachment() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public AbstractFxControl createInstance(Node parentNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
