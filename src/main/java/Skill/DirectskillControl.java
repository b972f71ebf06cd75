/*
 * Declares a motion control whose stop check, per-frame update and build-up hooks each throw
 * UnsupportedOperationException, so any of these calls on this type ends in that exception.
 */
package Skill;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

public class DirectskillControl extends AbstractMotionControl2 {

    @Override
    protected boolean checkStopCondition() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void fireUpdate(float tpf) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void buildUp(Node worldNode, Spatial ghostSRC, Spatial nextTarget, Vector3f loc, Vector3f dirParam, AbstractSkill skill) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
