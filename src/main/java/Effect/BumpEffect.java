/*
 * Knocks the owner away from the caster. apply builds a horizontal direction from the caster to
 * the owner and adds a run-speed buff keyed by the parent skill. It then hands movement to
 * auto-control along that direction and has the physics controller walk, take a bump modifier and
 * jump. fadeAction resets that speed modifier, turns the AI back on and clears auto-control. Both
 * caster and owner must be set before apply runs.
 */
package Effect;

import Enum.EffectDefinitionEnum;
import Enum.ObjectStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Manager.GameManager;

import com.jme3.math.Vector3f;

public class BumpEffect extends AbstractEffect {

    public BumpEffect() {
        super(null, EffectDefinitionEnum.BUMP.name(), EffectDefinitionEnum.BUMP.getDuration().getPower(), EffectDefinitionEnum.BUMP);
    }

    @Override
    public boolean apply() {
        SkillEnum se = SkillEnum.values()[getParentSkillId()];
        // The caster location is cloned so that the setY below does not move the caster itself.
        Vector3f caster = this.caster.getLoc().clone();
        // Putting the caster at the owner's height keeps the push direction flat before it is
        // normalized.
        caster.setY(owner.getLoc().getY());
        Vector3f dir = owner.getLoc().subtract(caster).normalizeLocal();
        owner.addBuff(ObjectStateEnum.RUNSPEED, se.ordinal(), se.getValue(SkillStateEnum.Speed));
        // The unit direction becomes a per-step push: a real run speed of 100 gives a length of 8.
        dir.multLocal(owner.getRealRunSpeed() * 0.08f);

        // objectif, desactiver aicontrol et pathfinder
        if (owner.getAiControl() != null) {
            owner.getAiControl().setPassiveMode(true);
            owner.getAiControl().setEnabled(false);
            owner.getPathFinderMoveControl().setEnabled(false);
        }
        owner.up = false;
        
        // ** autocontrol ** //
        // On met le character en autocontrol, il effectue uniquement le autoControlDir
        owner.setAutoControl(true);
        // ** //

        owner.setAutoControlDir(dir);
        if (GameManager.isClient) {
            // On the client the push is scaled once more, so a run speed of 100 ends up at 8 ×
            // 0.08 = 0.64.
            dir.multLocal(0.08f);
        }
        if (owner.getCharacterControl() != null) {
            owner.getCharacterControl().setWalkDirection(dir);
            // The modifier is keyed by the skill ordinal, the same key fadeAction passes to
            // resetSpeedModifier.
            owner.getCharacterControl().addBumpingModifier(se.ordinal(), se.getValue(SkillStateEnum.Speed), se.getValue(SkillStateEnum.Length));
            owner.getCharacterControl().jump();
        }

        return true;
    }

    @Override
    public void fadeAction() {
        SkillEnum se = SkillEnum.values()[getParentSkillId()];
        if (owner.getCharacterControl() != null) {
            owner.getCharacterControl().resetSpeedModifier(se.ordinal());
        }
        if (owner.getAiControl() != null) {
            owner.getAiControl().setPassiveMode(false);
            owner.getAiControl().setEnabled(true);
        }
        owner.setAutoControl(false);
        owner.setAutoControlDir(null);
        if (owner.getItemManager() != null && GameManager.isClient && owner.isHuman()) {
            owner.getItemManager().updateStat(ObjectStateEnum.RUNSPEED);
        }
    }
}
