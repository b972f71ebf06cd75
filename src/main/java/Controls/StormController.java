/*
 * Makes a directional light flicker like thunder. Once the current time passes thunderTime, the
 * light's colour is set to the ambient sun colour times a shrinking coef. A second later the plain
 * sun colour comes back and the next flash is scheduled.
 */
package Controls;

import Enum.AmbientEnum;

import Tools.Tools_2;

import com.jme3.light.DirectionalLight;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

//flashes the light at random intervals to simulate thunder
public class StormController  extends AbstractControl{


    DirectionalLight light;
    long thunderTime;
    float coef = 3;
    long timer;
    AmbientEnum townAmb;
   
    public StormController(DirectionalLight light,AmbientEnum townAmb){
        this.light=light;
        this.townAmb=townAmb;
    }


    @Override
    protected void controlUpdate(float tpf) {
        if(light!=null){
        timer = System.currentTimeMillis();
        // coef drops by 2 per second of frame time, and the colour only changes while coef is at
        // least 1. After a reset coef is 4, so over the 1000 ms window the colour goes from about
        // 4 times the sun colour down to about 2 times. The first flash starts from 3, because
        // thunderTime is 0 at first.
        if(timer > thunderTime){
            coef-= tpf*2;
            if(coef>=1)
                light.setColor(townAmb.getSunColor().mult(coef));
             if(timer > thunderTime+1000){
                 // The next flash is placed Tools_2.rand(5000, 15000) milliseconds after now, and
                 // coef is raised to 4 for it.
                 thunderTime=timer+Tools_2.rand(5000,15000);
                 coef=4;
                 light.setColor(townAmb.getSunColor());
            }
        }
        }
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
       
    }

}
