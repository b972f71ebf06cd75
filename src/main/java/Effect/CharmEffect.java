/*
 * Pulls the owner toward the caster. An owner with AI control has its AI and pathfinder switched
 * off. Any other owner is put in auto-control along the direction to the caster. fadeAction
 * follows the same branch to give control back.
 */
package Effect;

import Enum.EffectDefinitionEnum;

import com.jme3.math.Vector3f;

public class CharmEffect extends AbstractEffect {

    public CharmEffect() {
        super(null, EffectDefinitionEnum.CHARM.name(), EffectDefinitionEnum.CHARM.getDuration().getPower(), EffectDefinitionEnum.CHARM);
    }

    @Override
    public boolean apply() {
        // The vector is normalized before Y is zeroed, so a height gap shortens the walk vector:
        // (0.6, 0.8, 0) becomes (0.6, 0, 0).
        Vector3f dir = caster.getLoc().subtract(owner.getLoc()).normalizeLocal();
        dir.setY(0);
        if (owner.getAiControl() != null) {
            owner.getAiControl().setPassiveMode(true);
            owner.getAiControl().setEnabled(false);
            owner.getPathFinderMoveControl().setEnabled(false);
            owner.up = false;
        } else {
            owner.setAutoControl(true);
            owner.setAutoControlDir(dir);
        }
        // Physics sur le player controller
        if (owner.getCharacterControl() != null) {
            owner.getCharacterControl().setWalkDirection(dir);
        }

        return true;
    }

    @Override
    public void fadeAction() {
        // Tested the same way as in apply, so each owner gets back the kind of control it lost.
        if (owner.getAiControl() != null) {
            owner.getAiControl().setPassiveMode(false);
            owner.getAiControl().setEnabled(true);
        } else {
            owner.setAutoControl(false);
            owner.setAutoControlDir(null);
        }
    }
}
