/*
 * Full-screen post filter that tints the view with a colour, red by default, through the
 * TestFilterDef material, whose "Percent" parameter is set by setPercent(). Enabling it starts the
 * "HeartBeat" sound and disabling it stops it.
 */
package FX;

import Main.Storage;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.post.Filter;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;

public class ColorScreenFilter extends Filter {

    private ColorRGBA color;

    public ColorScreenFilter(AssetManager assetManager) {
        this(ColorRGBA.Red, assetManager);
    }
    
    public ColorScreenFilter(ColorRGBA color, AssetManager assetManager) {
        super("TestFilter");
        this.color = color;
        material = new Material(assetManager, "MatDefs/TestFilterDef.j3md");
        material.setColor("Color", color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The isPlaying checks keep repeated enable calls from starting a second heartbeat, and
        // disable calls from stopping a sound that is not running.
        super.setEnabled(enabled);
        if (isEnabled()) {
            if (!Storage.getSoundsManager().isPlaying("HeartBeat")) {
                Storage.getSoundsManager().playSoundFromList("HeartBeat");
            }
            } else {
        if (Storage.getSoundsManager().isPlaying("HeartBeat")) {
            Storage.getSoundsManager().stopSound("HeartBeat");
        }
        }
    }

    @Override
    protected void initFilter(AssetManager am, RenderManager rm, ViewPort vp, int w, int h) {
    }

    public Material getMaterial() {
        return material;
    }

    public void setPercent(float percent) {
        material.setFloat("Percent", percent);
    }
}
