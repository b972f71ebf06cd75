package Controls;

import com.jme3.math.FastMath;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

/**
 * Spins its spatial about the Y axis, a quarter turn a second.
 */
public class RotationControl extends AbstractControl {

    @Override
    protected void controlUpdate(float tpf) {
        // HALF_PI radians per second, so a full turn takes four seconds regardless of frame rate.
        spatial.rotate(0, tpf * FastMath.HALF_PI, 0);
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }
}
