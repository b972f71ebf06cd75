/*
 * Makes fog density rise and fall over time. coef accumulates elapsed seconds, and density is 2.5
 * + (sin(coef) + 1) * 0.5, which sweeps between 2.5 and 3.5; coef restarts at 0 once past 60.
 */
package Controls;

import com.jme3.post.filters.FogFilter;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

public class FogController extends AbstractControl
{

  FogFilter fog;
  float coef;

  public FogController(final FogFilter fog)
  {
    this.fog = fog;
  }

  @Override
  protected void controlUpdate(final float tpf)
  {
    if(fog != null)
    {
      coef += tpf;
      fog.setFogDensity(2.5f + (((float) Math.sin(coef) + 1) * 0.5f));
      if(coef > 60)
      {
        coef = 0;
      }
    }
  }

  @Override
  protected void controlRender(final RenderManager rm, final ViewPort vp)
  {
  }
}
