/*
 * Throws a spatial along a jump arc by driving a Bullet CharacterControl, reusing one already on
 * the spatial or adding a temporary capsule. buildTempControl prepares that control and the
 * ghost's collision shape, and removeTempControl removes only a control that was added here. fire
 * makes the character jump with a scaled walk direction and a low fall speed. The motion stops on
 * landing, on impact or after maxControlTime milliseconds, and stop then clears the walk direction
 * and sets the fall speed to 55.
 */
package Skill;

import com.jme3.asset.AssetManager;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.CapsuleCollisionShape;
import com.jme3.bullet.control.CharacterControl;
import com.jme3.bullet.util.CollisionShapeFactory;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Sphere;

public class PhysicMotionControl extends AbstractMotionControl {

    private boolean stopOnGround = true;
    private CharacterControl phyControl;
    Vector3f offSet;
    boolean useTempPhyControl;

    /**
     *
     * @param assetManager
     * @param motionEnum
     * @param ghostRadius
     * @param space
     * @param maxControlTime max time of control in milliseconds
     */
    public PhysicMotionControl(AssetManager assetManager, MotionEnum motionEnum, float ghostRadius, PhysicsSpace space, int maxControlTime) {
        super(assetManager, motionEnum, ghostRadius, space, maxControlTime);
        // Impact ends the motion by default; the ground check can be switched off through fire.
        stopOnImpact = true;
    }

    public PhysicMotionControl(AssetManager assetManager, MotionEnum motionEnum, PhysicsSpace space, int maxControlTime) {
        // A ghost radius of -1 tells buildTempControl to reuse the character control's collision
        // shape.
        this(assetManager, motionEnum, -1, space, maxControlTime);
    }

    public void fire(Vector3f targetLoc, float time, boolean stopOnGround) {
        this.fire(targetLoc, time);

        // Set after fire returns and read only by checkStopCondition, so it applies from the next
        // check.
        this.stopOnGround = stopOnGround;
    }

    @Override
    public void fire(Vector3f targetLoc, float time) {
        super.fire(targetLoc, time);

        // phyControl is assigned only in buildTempControl, which must have run before this line.
        phyControl.jump();
        // multLocal rescales dir in place; with coef 2 and a physics accuracy of 1/60, the factor
        // is 120.
        phyControl.setWalkDirection(dir.multLocal((coef * 1f) / space.getAccuracy()));
        // A fall speed of 1 keeps the character in the air much longer than the 55 that stop sets.
        phyControl.setFallSpeed(1);
    }

    @Override
    protected boolean checkStopCondition() {
        return (stopOnGround && phyControl.onGround())
                || (stopOnImpact && hasImpact)
                || startTime + maxControlTime < System.currentTimeMillis();
    }

    @Override
    protected void buildTempControl() {

        //add physic ctrl for linear movement
        phyControl = spatial.getControl(CharacterControl.class);
        if (phyControl == null) {
            CapsuleCollisionShape collideFX = new CapsuleCollisionShape(1f, 0.5f);
            phyControl = new CharacterControl(collideFX, 0.5f);
            spatial.addControl(phyControl);
            phyControl.setEnabled(true);
            space.add(phyControl);
            // Records that this control was added here, so removeTempControl detaches and removes
            // only this one.
            useTempPhyControl = true;
        }

        if (ghostRadius == -1) {
            // Gives the ghost the same shape as the moving body.
            ghost.setCollisionShape(phyControl.getCollisionShape());
        } else {
            Sphere s = new Sphere(16, 16, ghostRadius);
            Geometry geo = new Geometry("collisionShape", s);
            ghost.setCollisionShape(CollisionShapeFactory.createDynamicMeshShape(geo));
        }
    }

    @Override
    protected void removeTempControl() {
        if (useTempPhyControl) {
            spatial.removeControl(phyControl);
            space.remove(phyControl);
            useTempPhyControl = false;
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Logs the distance travelled from the origin.
        tl(origin.distance(spatial.getLocalTranslation()));
        phyControl.setWalkDirection(Vector3f.ZERO);
        phyControl.setFallSpeed(55);
    }

    @Override
    protected void deceleration() {
    }

    @Override
    protected void acceleration() {
    }

    @Override
    protected void update() {
    }

    /**
     * @return the stopOnGround
     */
    public boolean isStopOnGround() {
        return stopOnGround;
    }

    /**
     * @return the phyControl
     */
    public CharacterControl getPhyControl() {
        return phyControl;
    }

    /**
     * @return the offSet
     */
    public Vector3f getOffSet() {
        return offSet;
    }

    /**
     * @return the useTempPhyControl
     */
    public boolean isUseTempPhyControl() {
        return useTempPhyControl;
    }
}
