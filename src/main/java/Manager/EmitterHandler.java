/*
 * Groups the particle emitters found under one node so they can be attached, detached and toggled
 * together. The added flag keeps add and remove from repeating their work.
 */
package Manager;

import com.jme3.effect.ParticleEmitter;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.ArrayList;

public final class EmitterHandler {

    private ArrayList<ParticleEmitter> list = new ArrayList<>();
    private ParticleEmitter particle;
    private Node parent;
    private Vector3f worldLocation;
    private boolean added;

    /**
     * Every child of the node must be a ParticleEmitter, or the cast fails. The emitters start
     * disabled but still attached while added is false, so remove does nothing until add has run.
     * The world position is read once here and is not refreshed later.
     */
    public EmitterHandler(Node object) {
        this.parent = object;
        for (Spatial spatial : this.parent.getChildren()) {
            ParticleEmitter particle = (ParticleEmitter) spatial;
            particle.setName("emitter_FX");
            list.add(particle);
        }

        worldLocation = parent.getWorldTranslation();

        setEnabled(false);
    }

    public void remove() {
        if (added) {
            for (ParticleEmitter particle : list) {
                particle.setEnabled(false);
                particle.killAllParticles();
                particle.removeFromParent();
            }
        }
        added = false;
    }

    public void add() {

        if (!added) {

            for (ParticleEmitter particle : list) {

                parent.attachChild(particle);
                particle.setEnabled(true);

            }
        }
        added = true;

    }

    public void setEnabled(boolean b) {

        for (ParticleEmitter particle : list) {

            particle.setEnabled(b);


        }
    }

    public Vector3f getWorldTranslation() {
        return worldLocation;
    }
}
