/*
 * Moves a spatial straight toward its target by translating it on each update. Any physics control
 * on the spatial is switched off for the flight and switched back on in stop. The ghost gets a
 * sphere shape of the given radius, or a default box when the radius is -1. The motion ends when
 * the remaining distance falls to matchDistanceOffSet or when maxControlTime milliseconds have
 * passed.
 */
package Skill;

import com.jme3.asset.AssetManager;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.PhysicsControl;
import com.jme3.bullet.util.CollisionShapeFactory;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Sphere;

public class SimpleMotionControl extends AbstractMotionControl {

    public SimpleMotionControl(AssetManager assetManager, MotionEnum motionEnum, float ghostRadius, PhysicsSpace space, int maxControlTime) {
        super(assetManager, motionEnum, ghostRadius, space, maxControlTime);
        // Only this constructor sets the arrival tolerance to 0.5; the other keeps whatever value
        // the base class gives.
        matchDistanceOffSet = 0.5f;
    }

    public SimpleMotionControl(AssetManager assetManager, MotionEnum motionEnum, PhysicsSpace space, int maxControlTime) {
        super(assetManager, motionEnum, -1, space, maxControlTime);
    }

    @Override
    protected void buildTempControl() {
        // Half extents of 3 give a 6 by 6 by 6 box; otherwise a sphere mesh of the given radius
        // becomes the ghost shape.
        if (ghostRadius == -1) {
            //set default collision size
            ghost.setCollisionShape(new BoxCollisionShape(new Vector3f(3, 3, 3)));
        } else {
            Sphere s = new Sphere(16, 16, ghostRadius);
            Geometry geo = new Geometry("collisionShape", s);
            ghost.setCollisionShape(CollisionShapeFactory.createDynamicMeshShape(geo));
        }
    }

    @Override
    protected void removeTempControl() {
    }

    @Override
    protected boolean checkStopCondition() {
        return distance <= matchDistanceOffSet || startTime + maxControlTime < System.currentTimeMillis();
    }

    @Override
    public void fire(Vector3f targetLoc, float time) {
        super.fire(targetLoc, time);
        // Physics is disabled so that it does not fight the direct translation done in update.
        if (spatial.getControl(PhysicsControl.class) != null) {
            spatial.getControl(PhysicsControl.class).setEnabled(false);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (spatial.getControl(PhysicsControl.class) != null) {
            spatial.getControl(PhysicsControl.class).setEnabled(true);
        }

    }

    @Override
    protected void deceleration() {
    }

    @Override
    protected void acceleration() {
    }

    @Override
    protected void update() {
        // The step is dir times frame time times coef; dir.mult returns a new vector, so dir
        // itself is unchanged.
        this.spatial.move(dir.mult(tpf).multLocal(coef));
    }
}
