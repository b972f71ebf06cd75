package Controls;

import com.jme3.light.PointLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.scene.control.LightControl;

/**
 * Makes a point light flicker like fire. The intensity sweeps between minIntensity and maxIntensity; each time a
 * bound is reached the direction is inverted and a new random opposite bound is picked.
 */
public class FireControl extends LightControl
{

  // ============================================================
  //ATTRIBUTES  - NO SETTERS for up and sign
  // ============================================================
  /*
   * intensity change per second (sign gives the direction of the sweep).
   */
  private float step = 8.0f;
  //ceiling value to reach
  private float upClamp = 6.0f;
  //ground value to reach
  private float downClamp = 3.0f;
  //current upper bound of the sweep
  private float maxIntensity = upClamp;
  //current lower bound of the sweep
  private float minIntensity = downClamp;
  //current intensity of the light
  private float intensity = 1.0f;
  //a multiplier to invert Step sign
  private final float sign = -1.0f;
  //is it up the intensity value ?
  private boolean up = true;
  //intensity change applied in the last update.
  private float v = 0.0f;
  //the light
  private PointLight light;
  private final ColorRGBA color;
  //is the light flickering
  private boolean flick = true;

  // ===============================================
  //  CONSTRUCTORS
  // ===============================================

  /**
   * creates a light with custom color/ custom step/radius/name
   *
   * @param name
   * @param light
   * @param step
   * @param color
   * @param radius
   */
  public FireControl(final String name, final PointLight light, final float step, final ColorRGBA color, final float radius)
  {
    super(light);

    //set private params
    this.light = light;
    this.light.setColor(color);
    this.light.setRadius(radius);
    this.step = step;
    this.color = color;
    this.light.setName(name);

  }

  /**
   * creates a light with custom color/ step/radius possibilities
   *
   * @param light
   * @param step
   * @param color
   * @param radius
   */
  public FireControl(final PointLight light, final float step, final ColorRGBA color, final float radius)
  {
    super(light);

    //set private params
    this.light = light;
    this.light.setColor(color);
    this.light.setRadius(radius);
    this.step = step;
    this.color = color;
    this.light.setName("defaultLight");

  }

  /**
   * creates a light with custom color/step and a radius of 27 (do not forget to add the light to rootNode if it
   * should illuminate Spatials)
   *
   * @param light
   * @param step
   * @param color
   */
  public FireControl(final PointLight light, final float step, final ColorRGBA color)
  {
    // The default radius is 27.
    this(light, step, color, 3.0f * 9.0f);
  }

  /**
   * creates a light with native color and a radius of 27 (do not forget to add the light to rootNode if it should
   * illuminate Spatials)
   *
   * @param light
   */
  public FireControl(final PointLight light)
  {
    super(light);
    this.light = light;
    this.light.setRadius(3.0f * 9.0f);
    // This constructor leaves step at 8 and keeps the light's existing color and name.
    this.color = light.getColor();
  }

  // ===============================================
  //  METHODES
  // ===============================================
  @Override
  protected void controlUpdate(final float tpf)
  {
    super.controlUpdate(tpf);

    //Make it FIRE :p
    if(isFlick())
    {
      v = tpf * step;
      // Math.min only caps positive values, so while step is negative the downward change is not
      // capped.
      v = Math.min(v, 0.032f);
      intensity += v;
      //set to light the new intensity
      light.setColor(color.mult(intensity));
      // This is the bottom bound while sweeping down. The new ceiling is drawn in hundredths
      // between minIntensity+1 and upClamp. The (int) cast applies before ×100, so a minimum of
      // 3.7 gives a range of 400 to 600, which is 4.00 to 6.00.
      if(intensity <= minIntensity && !up)
      {
        intensity = minIntensity;
        //do not forget to convert to int * 100 then to float.
        maxIntensity = (float) FastMath.nextRandomInt((int) minIntensity * 100 + 100, (int) upClamp * 100) / 100;
        //invert step
        step = step * sign;
        up = !up;
        // The return prevents both bound checks from firing in the same frame.
        return;
      }
      if(intensity >= maxIntensity && up)
      {
        intensity = maxIntensity;
        //do not forget to convert to int * 100 then to float.
        minIntensity = (float) FastMath.nextRandomInt((int) downClamp * 100, (int) (maxIntensity * 100) - 100) / 100;
        //invert step
        step = step * sign;
        up = !up;
      }
    }
  }

  @Override
  public String toString()
  {
    return "FireControl{" + "step=" + step + ", maxIntensity=" + maxIntensity + ", minIntensity=" + minIntensity + ", intensity=" + intensity + ", v=" + v + '}';
  }

  // ============================================================
  //                SETTERS GETTERS
  // ============================================================
  /**
   * is the light flickering
   *
   * @return the flick
   */
  public boolean isFlick()
  {
    return flick;
  }

  /**
   * set light flicker on
   *
   * @param flick
   *          the flick to set
   */
  public void setFlick(final boolean flick)
  {
    this.flick = flick;
  }

  public float getIntensity()
  {
    return intensity;
  }

  public void setIntensity(final float intensity)
  {
    this.intensity = intensity;
  }

  public float getMaxIntensity()
  {
    return maxIntensity;
  }

  public void setMaxIntensity(final float maxIntensity)
  {
    this.maxIntensity = maxIntensity;
  }

  public float getMinIntensity()
  {
    return minIntensity;
  }

  public void setMinIntensity(final float minIntensity)
  {
    this.minIntensity = minIntensity;
  }

  public float getStep()
  {
    return step;
  }

  public void setStep(final float step)
  {
    this.step = step;
  }

  public float getV()
  {
    return v;
  }

  public void setV(final float v)
  {
    this.v = v;
  }

  public PointLight getL()
  {
    return light;
  }

  public void setL(final PointLight l)
  {
    this.light = l;
  }

  public ColorRGBA getColor()
  {
    return color;
  }
}
