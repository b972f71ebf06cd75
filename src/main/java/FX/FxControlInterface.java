package FX;

import com.jme3.scene.Node;

/**
 * Implementations are driven in the order createShape, setupNodeAttachment, setupParticleEmitter
 * by buildUp; motionUpdate then runs every frame.
 */
public interface FxControlInterface {

    /**
     for particle emitters ( and each accessory ), use the "power" var ( = strength * coef ) to adjust the fx size ( only for particleEmitters )
     - for spatials geometry ( with a pre-designed (and sized) geometry, following the log of the input power ( not linear) ):
     - use : "power * magic_strength_balance"
     - for very big effect you might want to use : scale(Math.log(power))
     - for very big power like 10000+ , use a sqrt(log) function 
     */
    public void motionUpdate(float tpf);

/* CALL order : */
    /**
     * Use this one to build your spatials geometry and to apply scale to make it bigger
     */
    public void createShape();

    /**
     *
     * Optional usage: but you can create your customs particle emitters setup then use :
     * emitter.setParticlesPerSec(amount * initial_power); //multiply by a density factor ( >1 is a "dense" mist
     * emitter.emitAllParticles();
     *
     */
    public void setupParticleEmitter();

    /**
     * Must attach the effect node to owner, which is set by the time this runs.
     */
    public void setupNodeAttachment();

    public AbstractFxControl createInstance( Node rootNode);

    /**
     * owner must be non-null; target may be null.
     */
    public void buildUp(Node owner, Node target);
}
