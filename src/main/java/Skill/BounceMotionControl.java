/*
 * Steers a linear projectile from target to target. When the parent's stop test passes,
 * checkStopCondition picks the nearest eligible object in the ghost overlap as nextTarget and
 * counts a ricochet. Each frame, fireUpdate steers toward nextTarget's current position, or stops
 * the control once no target remains.
 */
package Skill;

import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.control.GhostControl;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.List;

/**
 * LinearMotionControl that bounces between multiple targets
 */
public class BounceMotionControl extends LinearMotionControl {

    private final int nbRicochet;
    private int ricochetDone = 0;
    private int closestDist;
    private int dist;

    public BounceMotionControl(Node worldNode) {
        // Defaults to 3 ricochets.
        this(worldNode, 3);
    }

    public BounceMotionControl(Node worldNode, int nbRicochet) {
        super(worldNode);
        this.nbRicochet = nbRicochet;
        // Sets a bounce speed of 40, replacing whatever the parent set.
        speed= 40;
    }

    @Override
    public boolean checkStopCondition() {
        boolean b = super.checkStopCondition();
        // Retargeting happens only when the parent reports a stop and targetLoc is non-zero.
        if(b && this.targetLoc.length()!=0){
            nextTarget =searchForNextTarget();
            if(nextTarget==null){
                tl("checkStopCondition() : no more target found");
                return true;
            }else{
                ricochetDone++;
                setCollateralUsage(true);
            }
        }
        // With 3 ricochets, the control stops right after the third retarget.
        return (this.ricochetDone==this.nbRicochet);
    }
    
    public Spatial searchForNextTarget(){
        Spatial target =null;
        // Distances are cut to ints, so among objects within the same whole unit the first one
        // found wins.
        closestDist = Integer.MAX_VALUE;
        dist = 0;
        GhostControl gh = getSpatial().getControl(GhostControl.class);
        for (PhysicsCollisionObject pco : gh.getOverlappingObjects()) {
            Spatial n = (Spatial) pco.getUserObject();
            dist = (int)n.getWorldTranslation().distance(this.spatial.getWorldTranslation());
            // The current target is excluded, so the projectile never chooses the object it has
            // just reached.
            if(dist < closestDist && !n.equals(nextTarget) && checkCollisionCondition(n)){
                //the spatial can be a fx
                target = n;
                closestDist = dist;
            }
        }
        return target;
    }
    
    @Override
    public void fireUpdate(float tpf) {
        if(nextTarget!=null){
            setNextTargetLoc(nextTarget.getWorldTranslation());
        }else{
            stop();
        }
        if (enabled) {
            // At tpf 0.016 and speed 40, the FX moves 0.64 units along dir in that frame.
            spatial.move(dir.normalizeLocal().multLocal(tpf * speed));
        }
    }
  

    @Override
    public BounceMotionControl cloneForSpatial(Spatial spatial) {
        // The clone keeps the ricochet limit, light, sound and dynamic light setting, but its
        // ricochet count starts again at 0.
        BounceMotionControl control = new BounceMotionControl(worldNode, nbRicochet);
        control.setSpatial(spatial);
        control.setLightColor(lightColor.clone());
        if (sound != null) {
            control.setSound(sound.clone());
        }
        control.setUseDynLight(useDynLight);
        return control;
    }
}
