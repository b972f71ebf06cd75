/*
 * Orbits a jME camera around a target spatial. The camera sits on a sphere defined by a horizontal
 * angle, a vertical angle and a distance. It is pulled closer when a physics ray from the target
 * hits a rigid body. Mouse input arrives through onAction and onAnalog, which only change target
 * angles and the zoom limit. Each frame the scene graph calls update, which copies those targets
 * into the live values, recomputes position and collision, adds any shake, then moves and aims the
 * camera. Only the min and max distance survive write and read.
 */
package Controls;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.PhysicsRayTestResult;
import com.jme3.export.InputCapsule;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.OutputCapsule;
import com.jme3.input.ChaseCamera;
import com.jme3.input.InputManager;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.controls.MouseAxisTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;

import java.io.IOException;
import java.util.LinkedList;

public class ChaosChaseCamera implements ActionListener, AnalogListener, Control
{

  protected Spatial target = null;
  protected float minVerticalRotation = 0.00F;
  protected float maxVerticalRotation = 1.553343f;
  protected float minDistance = 1.0f;
  protected float maxDistance = 40.0f;
  /**
   * Live orbit distance read by computePosition; updateCamera overwrites it every frame from
   * targetDistance, which collide sets.
   */
  protected float distance = 20;
  protected float zoomSpeed = 2f;
  protected float rotationSpeed = 1f;
  protected float rotation = 0;
  protected float trailingRotationInertia = 0.05f;
  protected float zoomSensitivity = 5f;
  protected float rotationSensitivity = 5f;
  protected float chasingSensitivity = 5f;
  protected float trailingSensitivity = 0.5f;
  protected float vRotation = 0.5235988f;
  protected boolean smoothMotion = false;
  protected boolean trailingEnabled = true;
  protected float rotationLerpFactor = 0;
  protected float trailingLerpFactor = 0;
  protected boolean rotating = false;
  protected boolean vRotating = false;
  protected float targetRotation = rotation;
  protected InputManager inputManager;
  protected Vector3f initialUpVec;
  protected float targetVRotation = vRotation;
  protected float vRotationLerpFactor = 0;
  protected float targetDistance = distance;
  protected float distanceLerpFactor = 0;
  protected boolean zooming = false;
  protected boolean trailing = false;
  protected boolean chasing = false;
  /**
   * Gate for rotateCamera and vRotateCamera. In drag-to-rotate mode it is true only while a toggle
   * button is held; otherwise setDragToRotate sets it true.
   */
  protected boolean canRotate;
  /**
   * Minimum change in position before updateCamera moves or re-aims the camera.
   */
  protected float offsetDistance = .002f;
  /**
   * Starts at the target's position; after each re-aim it holds the last look-at point, which
   * updateCamera compares with the camera position.
   */
  protected Vector3f prevPos;
  protected boolean targetMoves = false;
  protected boolean enabled = true;
  protected Camera cam = null;
  protected final Vector3f targetDir = new Vector3f();
  protected float previousTargetRotation;
  protected final Vector3f pos = new Vector3f();
  protected Vector3f targetLocation = new Vector3f(0f, 0f, 0f);
  protected boolean dragToRotate = true;
  protected Vector3f lookAtOffset = new Vector3f(0f, 0f, 0f);
  protected boolean leftClickRotate = true;
  protected boolean rightClickRotate = true;
  protected Vector3f temp = new Vector3f(0f, 0f, 0f);
  protected boolean invertYaxis = false;
  protected boolean invertXaxis = false;
  protected static final String ChaseCamDown = "ChaseCamDown";
  protected static final String ChaseCamUp = "ChaseCamUp";
  protected static final String ChaseCamZoomIn = "ChaseCamZoomIn";
  protected static final String ChaseCamZoomOut = "ChaseCamZoomOut";
  protected static final String ChaseCamMoveLeft = "ChaseCamMoveLeft";
  protected static final String ChaseCamMoveRight = "ChaseCamMoveRight";
  protected static final String ChaseCamToggleRotate = "ChaseCamToggleRotate";
  protected PhysicsSpace physicsSpace;
  /**
   * End point of the collision ray: where the camera would sit at maxDistanceByZoom with the
   * current angles.
   */
  protected Vector3f maxPos = new Vector3f();
  /**
   * Zoom-controlled distance limit that collide scales by the ray hit fraction to get
   * targetDistance. Its initial 50 is above the default maxDistance of 40 and is only clamped on
   * the first zoomCamera call.
   */
  protected float maxDistanceByZoom = 50f;
  /**
   * Last zoom direction seen by onAnalog, true for zoom in.
   */
  private boolean zoomin;
  /**
   * Scratch horizontal radius, reused by computePosition for both pos and maxPos.
   */
  private float hDistance;
  /**
   * Current amplitude of the random camera offset, decayed in updateCamera.
   */
  protected float shakePower = 0;

  public ChaosChaseCamera(final Camera cam, final Spatial target, final InputManager manager, final PhysicsSpace ps)
  {
    this.cam = cam;
    this.target = target;
    initialUpVec = cam.getUp().clone();
    // Assigned before computePosition because collide ray-tests against this space; any exception
    // thrown there is caught inside collide.
    physicsSpace = ps;
    computePosition();

    // Spatial.addControl calls setSpatial on this instance, which already runs computePosition and
    // places the camera; the two lines after repeat that with the same values.
    target.addControl(this);

    prevPos = new Vector3f(target.getWorldTranslation());
    cam.setLocation(pos);
    registerWithInput(manager);
  }

  /**
   * Only the toggle-rotate mapping is handled, and only in drag-to-rotate mode while enabled.
   * Pressing a mapped button allows rotation and hides the cursor; releasing it stops rotation and
   * shows the cursor.
   */
  public void onAction(final String name, final boolean isPressed, final float tpf)
  {
    if(dragToRotate)
    {
      if(name.equals(ChaseCamToggleRotate) && enabled)
      {
        if(isPressed)
        {
          canRotate = true;
          inputManager.setCursorVisible(false);
        }
        else
        {
          canRotate = false;
          inputManager.setCursorVisible(true);
        }
      }
    }
  }

  /**
   * Analog values are non-negative magnitudes, so direction comes from which mapping fired. Left,
   * down and zoom in negate the value. Example: one wheel step of 1 on zoom in with zoomSpeed 2
   * lowers maxDistanceByZoom by 2.
   */
  public void onAnalog(final String name, final float value, final float tpf)
  {
    if(name.equals(ChaseCamMoveLeft))
    {
      rotateCamera(-value);
    }
    else if(name.equals(ChaseCamMoveRight))
    {
      rotateCamera(value);
    }
    else if(name.equals(ChaseCamUp))
    {
      vRotateCamera(value);
    }
    else if(name.equals(ChaseCamDown))
    {
      vRotateCamera(-value);
    }
    else if(name.equals(ChaseCamZoomIn))
    {
      zoomCamera(-value);
      // Changing zoom direction resets distanceLerpFactor to 0; repeated steps in the same
      // direction leave it alone.
      if(!zoomin)
      {
        distanceLerpFactor = 0;
      }
      zoomin = true;
    }
    else if(name.equals(ChaseCamZoomOut))
    {
      zoomCamera(value);
      if(zoomin)
      {
        distanceLerpFactor = 0;
      }
      zoomin = false;
    }
  }

  /**
   * Stores the manager used by every input setter below, so it must run before them; the
   * constructor calls it. Both mouse buttons map to toggle-rotate, and the invert flags decide
   * which sign of each axis feeds which name.
   */
  public final void registerWithInput(final InputManager inputManager)
  {
    final String[] mappings = new String[]
    {
      ChaseCamToggleRotate, ChaseCamDown, ChaseCamUp, ChaseCamMoveLeft, ChaseCamMoveRight, ChaseCamZoomIn, ChaseCamZoomOut
    };

    this.inputManager = inputManager;

    // mouse axes - rotation of cam
    if(!invertYaxis)
    {
      inputManager.addMapping(ChaseCamDown, new MouseAxisTrigger(MouseInput.AXIS_Y, true));
      inputManager.addMapping(ChaseCamUp, new MouseAxisTrigger(MouseInput.AXIS_Y, false));
    }
    else
    {
      inputManager.addMapping(ChaseCamDown, new MouseAxisTrigger(MouseInput.AXIS_Y, false));
      inputManager.addMapping(ChaseCamUp, new MouseAxisTrigger(MouseInput.AXIS_Y, true));
    }
    inputManager.addMapping(ChaseCamZoomIn, new MouseAxisTrigger(MouseInput.AXIS_WHEEL, false));
    inputManager.addMapping(ChaseCamZoomOut, new MouseAxisTrigger(MouseInput.AXIS_WHEEL, true));

    if(!invertXaxis)
    {
      inputManager.addMapping(ChaseCamMoveLeft, new MouseAxisTrigger(MouseInput.AXIS_X, true));
      inputManager.addMapping(ChaseCamMoveRight, new MouseAxisTrigger(MouseInput.AXIS_X, false));
    }
    else
    {
      inputManager.addMapping(ChaseCamMoveLeft, new MouseAxisTrigger(MouseInput.AXIS_X, false));
      inputManager.addMapping(ChaseCamMoveRight, new MouseAxisTrigger(MouseInput.AXIS_X, true));
    }

    inputManager.addMapping(ChaseCamToggleRotate, new MouseButtonTrigger(MouseInput.BUTTON_LEFT));
    inputManager.addMapping(ChaseCamToggleRotate, new MouseButtonTrigger(MouseInput.BUTTON_RIGHT));

    // One registration covers all seven names; the zoom mappings do not depend on the invert
    // flags.
    inputManager.addListener(this, mappings);
  }

  public void setToggleRotationTrigger(final Trigger... trigger)
  {
    // Deleting a mapping also drops the listeners attached to it, so the listener is added again
    // for the new triggers; the zoom setters below follow the same pattern.
    inputManager.deleteMapping(ChaseCamToggleRotate);
    inputManager.addMapping(ChaseCamToggleRotate, trigger);
    inputManager.addListener(this, new String[]
    {
      ChaseCamToggleRotate
    });
  }

  public void setZoomInTrigger(final Trigger... trigger)
  {
    inputManager.deleteMapping(ChaseCamZoomIn);
    inputManager.addMapping(ChaseCamZoomIn, trigger);
    inputManager.addListener(this, new String[]
    {
      ChaseCamZoomIn
    });
  }

  public void setZoomOutTrigger(final Trigger... trigger)
  {
    inputManager.deleteMapping(ChaseCamZoomOut);
    inputManager.addMapping(ChaseCamZoomOut, trigger);
    inputManager.addListener(this, new String[]
    {
      ChaseCamZoomOut
    });
  }

  // places the cam around the target and limits its distance by collision
  private void computePosition()
  {
    // sin(HALF_PI - v) equals cos(v), so hDistance is the horizontal radius. Example: distance 10,
    // vRotation 0, rotation 0 gives pos = target + (10, 0, 0); with rotation HALF_PI it gives
    // target + (0, 0, 10).
    hDistance = distance * FastMath.sin((FastMath.HALF_PI - vRotation));
    pos.set(
      hDistance * FastMath.cos(rotation),
      distance * FastMath.sin(vRotation),
      hDistance * FastMath.sin(rotation));
    pos.addLocal(target.getWorldTranslation());

    // Same spherical point, but at the zoom limit; collide casts its ray toward it.
    hDistance = maxDistanceByZoom * FastMath.sin((FastMath.HALF_PI - vRotation));
    maxPos.set(
      hDistance * FastMath.cos(rotation),
      maxDistanceByZoom * FastMath.sin(vRotation),
      hDistance * FastMath.sin(rotation));
    maxPos.addLocal(target.getWorldTranslation());
    // collide only changes targetDistance, so the pos just computed still uses the previous
    // distance; the collision result reaches the camera on the next update.
    collide();
  }

  /**
   * Accumulates the horizontal angle with no wrap or clamp. sin and cos in computePosition give
   * the same point for angles 2π apart. Input is ignored while rotation is not allowed or the
   * camera is disabled.
   */
  private void rotateCamera(final float value)
  {
    if(canRotate && enabled)
    {
      rotating = true;
      targetRotation += value * rotationSpeed;

    }
    else
    {
      return;
    }
  }

  /**
   * Zoom changes only the distance limit, clamped to [minDistance, maxDistance]; the actual
   * distance follows through collide. Example: limit 39, value 1, zoomSpeed 2 gives 41, clamped to
   * 40 with the default maximum.
   */
  public void zoomCamera(final float value)
  {
    if(!enabled)
    {
      return;
    }

    zooming = true;
    maxDistanceByZoom += value * zoomSpeed;

    if(maxDistanceByZoom > maxDistance)
    {
      maxDistanceByZoom = maxDistance;
    }

    if(maxDistanceByZoom < minDistance)
    {
      maxDistanceByZoom = minDistance;
    }

    // Same vertical floor rule as vRotateCamera: the floor is enforced only while targetDistance
    // exceeds minDistance by more than 1.
    if(targetVRotation < minVerticalRotation && targetDistance > minDistance + 1)
    {
      targetVRotation = minVerticalRotation;
    }
  }

  // shakes the camera with the given strength, fading out in half a second per unit of power
  public void shake(final float power)
  {
    // A weaker request never cuts a stronger running shake short. Power 3 during a shake at 1
    // raises it to 3, while power 0.5 leaves it at 1.
    shakePower = Math.max(shakePower, power);
  }

  /**
   * The upper clamp always applies, but the lower clamp is skipped when targetDistance is within 1
   * of minDistance. Example: with minDistance 1 and a collision pulling targetDistance to 1.5, the
   * angle may drop below minVerticalRotation.
   */
  private void vRotateCamera(final float value)
  {
    if(canRotate && enabled)
    {
      vRotating = true;
      targetVRotation += value * rotationSpeed;
      if(targetVRotation > maxVerticalRotation)
      {
        targetVRotation = maxVerticalRotation;
      }
      if(targetVRotation < minVerticalRotation && targetDistance > minDistance + 1)
      {
        targetVRotation = minVerticalRotation;
      }
    }
    else
    {
      return;
    }
  }

  /**
   * Target values are copied straight into the live ones, so motion follows input with no easing.
   * When disabled, the camera is not moved, but the look-at step at the end still runs with the
   * last stored points.
   */
  protected void updateCamera(final float tpf)
  {

    if(enabled)
    {
      // The offset is added to the world translation without applying the target's rotation. The
      // collision ray in collide starts from the translation without this offset.
      targetLocation.set(target.getWorldTranslation()).addLocal(lookAtOffset);

      targetDir.set(targetLocation).subtractLocal(prevPos);

      targetDir.length();

      vRotation = targetVRotation;
      rotation = targetRotation;
      distance = targetDistance;
      computePosition();
      if(shakePower > 0)
      {
        // Each axis gets a random offset in [-0.5, 0.5) times shakePower, and power decays by 2
        // per second. Example: shakePower 1 at tpf 0.1 drops to 0.8 and reaches 0 after 0.5 s.
        pos.addLocal((FastMath.nextRandomFloat() - 0.5f) * shakePower, (FastMath.nextRandomFloat() - 0.5f) * shakePower, (FastMath.nextRandomFloat() - 0.5f) * shakePower);
        shakePower = Math.max(0, shakePower - tpf * 2);
      }

      // Moves smaller than offsetDistance are skipped, so tiny position changes do not reset the
      // camera location.
      if(cam.getLocation().distance(pos) > offsetDistance)
      {
        cam.setLocation(pos);
      }
    }

    // After the first pass, prevPos is the previous look-at point, so this compares the camera
    // position with it. When they differ by more than offsetDistance, the camera is re-aimed using
    // initialUpVec as up.
    if(prevPos.distance(pos) > offsetDistance)
    {
      prevPos.set(targetLocation);
      cam.lookAt(targetLocation, initialUpVec);
    }
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Clearing canRotate means drag rotation does not resume on re-enable until a toggle button is
   * pressed again. With drag-to-rotate off, canRotate stays false until setDragToRotate(false)
   * runs again.
   */
  public void setEnabled(final boolean enabled)
  {
    this.enabled = enabled;
    if(!enabled)
    {
      canRotate = false;
    }
  }

  /**
   * 
   * @return The maximum zoom distance of the camera. default is 40
   * @see #setMaxDistance(float) 
   */
  public float getMaxDistance()
  {
    return maxDistance;
  }

  /**
   * Set the maximum zoom distance of the camera, default is 40
   * @param maxDistance 
   */
  public void setMaxDistance(final float maxDistance)
  {
    // Takes effect on the next zoomCamera call, which clamps maxDistanceByZoom to this value.
    this.maxDistance = maxDistance;
  }
  
  /**
   * 
   * @return The minimum zoom distance of the camera. default is 1
   * @see #setMinDistance(float) 
   */
  public float getMinDistance()
  {
    return minDistance;
  }

  /**
   * Set the minimum zoom distance of the camera, default is 1
   * @param minDistance 
   */
  public void setMinDistance(final float minDistance)
  {
    this.minDistance = minDistance;
  }

  public Control cloneForSpatial(final Spatial spatial)
  {
    // The clone is a stock ChaseCamera, not a ChaosChaseCamera. Only the min and max distance are
    // carried over.
    final ChaseCamera cam = new ChaseCamera(this.cam, spatial, inputManager);
    cam.setMaxDistance(getMaxDistance());
    cam.setMinDistance(getMinDistance());
    return cam;
  }

  /**
   * Null only clears the target and returns. Otherwise the camera snaps to the new target's orbit
   * at the current angles and distance, and prevPos restarts at the target's position.
   */
  public void setSpatial(final Spatial spatial)
  {
    this.target = spatial;
    if(spatial == null)
    {
      return;
    }
    computePosition();

    prevPos = new Vector3f(target.getWorldTranslation());
    cam.setLocation(pos);
  }

  /**
   * Called each frame by the scene graph while attached; all the work happens in updateCamera,
   * which subclasses can override.
   */
  public void update(final float tpf)
  {
    updateCamera(tpf);
  }

  public void render(final RenderManager rm, final ViewPort vp)
  {
  }

  /**
   * Only the two distance limits are saved, with 40 and 1 as defaults matching the field
   * initialisers; angles, zoom limit and input state are rebuilt at runtime.
   */
  public void write(final JmeExporter ex) throws IOException
  {
    final OutputCapsule oc = ex.getCapsule(this);
    oc.write(maxDistance, "maxDistance", 40);
    oc.write(minDistance, "minDistance", 1);
  }

  public void read(final JmeImporter im) throws IOException
  {
    final InputCapsule ic = im.getCapsule(this);
    maxDistance = ic.readFloat("maxDistance", 40);
    minDistance = ic.readFloat("minDistance", 1);
  }

  public float getMaxVerticalRotation()
  {
    return maxVerticalRotation;
  }

  public void setMaxVerticalRotation(final float maxVerticalRotation)
  {
    this.maxVerticalRotation = maxVerticalRotation;
  }

  public float getMinVerticalRotation()
  {
    return minVerticalRotation;
  }

  public void setMinVerticalRotation(final float minHeight)
  {
    this.minVerticalRotation = minHeight;
  }

  public boolean isSmoothMotion()
  {
    return smoothMotion;
  }

  public void setSmoothMotion(final boolean smoothMotion)
  {
    this.smoothMotion = smoothMotion;
  }

  public float getChasingSensitivity()
  {
    return chasingSensitivity;
  }

  public void setChasingSensitivity(final float chasingSensitivity)
  {
    this.chasingSensitivity = chasingSensitivity;
  }

  public float getRotationSensitivity()
  {
    return rotationSensitivity;
  }

  public void setRotationSensitivity(final float rotationSensitivity)
  {
    this.rotationSensitivity = rotationSensitivity;
  }

  public boolean isTrailingEnabled()
  {
    return trailingEnabled;
  }

  public void setTrailingEnabled(final boolean trailingEnabled)
  {
    this.trailingEnabled = trailingEnabled;
  }

  public float getTrailingRotationInertia()
  {
    return trailingRotationInertia;
  }

  public void setTrailingRotationInertia(final float trailingRotationInertia)
  {
    this.trailingRotationInertia = trailingRotationInertia;
  }

  public float getTrailingSensitivity()
  {
    return trailingSensitivity;
  }

  public void setTrailingSensitivity(final float trailingSensitivity)
  {
    this.trailingSensitivity = trailingSensitivity;
  }

  public float getZoomSensitivity()
  {
    return zoomSensitivity;
  }

  public void setZoomSensitivity(final float zoomSensitivity)
  {
    this.zoomSensitivity = zoomSensitivity;
  }

  public void setDefaultDistance(final float defaultDistance)
  {
    // Both the current and target values are set so that updateCamera does not replace the new
    // value with the old target. A later collide can still rewrite targetDistance.
    this.distance = defaultDistance;
    this.targetDistance = this.distance;
  }

  public void setDefaultHorizontalRotation(final float angleInRadians)
  {
    this.rotation = angleInRadians;
    this.targetRotation = this.rotation;
  }

  public void setDefaultVerticalRotation(final float angleInRadians)
  {
    // Same dual assignment as setDefaultDistance; the angle is not clamped to the vertical limits
    // here.
    this.vRotation = angleInRadians;
    this.targetVRotation = this.vRotation;
  }

  public boolean isDragToRotate()
  {
    return dragToRotate;
  }

  /**
   * Turning drag-to-rotate off allows rotation at all times and hides the cursor. Turning it on
   * shows the cursor and waits for a toggle press. Needs inputManager, which the constructor sets.
   */
  public void setDragToRotate(final boolean dragToRotate)
  {
    this.dragToRotate = dragToRotate;
    this.canRotate = !dragToRotate;
    inputManager.setCursorVisible(dragToRotate);
  }

  public float getDistanceToTarget()
  {
    return distance;
  }

  public float getHorizontalRotation()
  {
    return rotation;
  }

  public float getVerticalRotation()
  {
    return vRotation;
  }

  /**
   * returns the local offset of the lookat target
   * @return look at offset (default is {0,0,0})
   */
  public Vector3f getLookAtOffset()
  {
    // Returns the stored vector itself, so changing it moves the look point.
    return lookAtOffset;
  }

  /** Set the local offset of the look at target. By default it's {0,0,0}
   * 
   * @param lookAtOffset
   */
  public void setLookAtOffset(final Vector3f lookAtOffset)
  {
    // Keeps the caller's vector rather than a copy; updateCamera reads it every frame.
    this.lookAtOffset = lookAtOffset;
  }

  public void setUpVector(final Vector3f upVector)
  {
    // Used as the up direction in every lookAt call from updateCamera; the caller's vector is
    // stored as-is.
    this.initialUpVec = upVector;
  }

  public Vector3f getUpVector()
  {
    return initialUpVec;
  }

  public void setZoomSpeed(final float zoomSpeed)
  {
    this.zoomSpeed = zoomSpeed;
  }

  /** 
   * 
   * @return The camera zoom speed, default is 2
   * @see #setZoomSpeed(float) 
   */
  public float getZoomSpeed()
  {
    return zoomSpeed;
  }

  public void setRotationSpeed(final float rotationSpeed)
  {
    this.rotationSpeed = rotationSpeed;
  }

  /** 
   * 
   * @return The camera rotation speed, default is 1
   * @see #setRotationSpeed(float) 
   */
  public float getRotationSpeed()
  {
    return rotationSpeed;
  }

  /**
   *  Get the internally used close chase cam distance blocking factor.
   * @return offset distance
   */
  public float getOffsetDistance()
  {
    return offsetDistance;
  }

  /** 
   * Sets the internally used close chase cam distance blocking factor.
   * The camera is only moved when its new position differs by more than this value.
   * 
   * @param offsetDistance
   */
  public void setOffsetDistance(final float offsetDistance)
  {
    this.offsetDistance = offsetDistance;
  }

  /**
   * Sets if the vertical camera controls should be inverted (default is false)
   * @param invertYaxis
   */
  public void setInvertVerticalAxis(final boolean invertYaxis)
  {
    this.invertYaxis = invertYaxis;
    // Only the two Y-axis mappings are rebuilt, and the listener is attached to them again because
    // deleting a mapping removes its listeners.
    inputManager.deleteMapping(ChaseCamDown);
    inputManager.deleteMapping(ChaseCamUp);

    if(!invertYaxis)
    {
      inputManager.addMapping(ChaseCamDown, new MouseAxisTrigger(MouseInput.AXIS_Y, true));
      inputManager.addMapping(ChaseCamUp, new MouseAxisTrigger(MouseInput.AXIS_Y, false));
    }
    else
    {
      inputManager.addMapping(ChaseCamDown, new MouseAxisTrigger(MouseInput.AXIS_Y, false));
      inputManager.addMapping(ChaseCamUp, new MouseAxisTrigger(MouseInput.AXIS_Y, true));
    }

    inputManager.addListener(this, new String[]
    {
      ChaseCamDown, ChaseCamUp
    });
  }

  /**
   * Sets if the horizontal camera controls should be inverted (default is false)
   * @param invertXaxis
   */
  public void setInvertHorizontalAxis(final boolean invertXaxis)
  {
    this.invertXaxis = invertXaxis;
    inputManager.deleteMapping(ChaseCamMoveLeft);
    inputManager.deleteMapping(ChaseCamMoveRight);

    if(!invertXaxis)
    {
      inputManager.addMapping(ChaseCamMoveLeft, new MouseAxisTrigger(MouseInput.AXIS_X, true));
      inputManager.addMapping(ChaseCamMoveRight, new MouseAxisTrigger(MouseInput.AXIS_X, false));
    }
    else
    {
      inputManager.addMapping(ChaseCamMoveLeft, new MouseAxisTrigger(MouseInput.AXIS_X, false));
      inputManager.addMapping(ChaseCamMoveRight, new MouseAxisTrigger(MouseInput.AXIS_X, true));
    }

    inputManager.addListener(this, new String[]
    {
      ChaseCamMoveLeft, ChaseCamMoveRight
    });
  }
  // ====================================================================================
  //PHYSICS
  // ====================================================================================
  float hitFraction = 1f;
  /**
   * Reused list of ray hits; collide clears it before each test.
   */
  LinkedList<PhysicsRayTestResult> testResults = new LinkedList<PhysicsRayTestResult>();

  /**
   * Casts a ray from the target's world translation to maxPos. With no hit, hitFraction stays 1
   * and targetDistance becomes the full zoom limit. If the first listed hit's class simple name is
   * not RigidBodyControl, targetDistance keeps its last value; a subclass of that control would
   * not match. Exceptions are caught and printed.
   */
  public void collide()
  {
    String name = "";
    hitFraction = 1f;
    testResults.clear();
    try
    {
      physicsSpace.rayTest(target.getWorldTranslation(), maxPos, testResults);
      if(testResults.size() > 0)
      {
        name = testResults.getFirst().getCollisionObject().getClass().getSimpleName();
        if(!name.equalsIgnoreCase("RigidBodyControl"))
        {
          return;
        }
        // Example: hit fraction 0.4567 with a limit of 40 gives (int) 45.67 = 45, so
        // targetDistance = 0.45 × 40 = 18.
        hitFraction = testResults.getFirst().getHitFraction();
      }
      // shorten the distance to the first hit, rounded down to two decimals
      targetDistance = (int) (hitFraction * 100) / 100f * maxDistanceByZoom;
    }
    catch (final Exception e)
    {
      System.out.println("PhysicsChaseCamera.collide() : error during init().");
    }
  }
}
