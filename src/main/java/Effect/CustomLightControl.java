/*
 * Light control that keeps its light synced to the spatial. Once the given duration in
 * milliseconds has passed, it fades the light's colour toward black on every frame.
 */
package Effect;

import com.jme3.light.Light;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.control.LightControl;

class CustomLightControl extends LightControl {

    long fadeTime;
    ColorRGBA finalColor = ColorRGBA.Black.clone();

    public CustomLightControl(long duration, Light light) {
        super(light);
        fadeTime = System.currentTimeMillis() + duration;
    }

    @Override
    protected void controlUpdate(float tpf) {
        super.controlUpdate(tpf);
        if (System.currentTimeMillis() > fadeTime) {
            // Each frame moves the colour a fraction tpf of the way to black, so at 60 frames per
            // second about one sixtieth of what remains is removed per frame.
            getLight().getColor().interpolateLocal(ColorRGBA.Black, tpf);
        }

    }
}
