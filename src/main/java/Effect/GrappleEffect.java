package Effect;

import Enum.EffectDefinitionEnum;
import Enum.ObjectStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Manager.GameManager;

import com.jme3.math.Vector3f;

/**
 * Grapple effect: moves the owner toward the caster, using the direction
 * taken at the moment the effect is applied.
 *
 */
public class GrappleEffect extends AbstractEffect {

	public GrappleEffect() {
		super(null, EffectDefinitionEnum.GRAPPLE.name(),
				EffectDefinitionEnum.GRAPPLE.getDuration().getPower(),
				EffectDefinitionEnum.GRAPPLE);
	}

	@Override
	public boolean apply() {
		// A parent skill id of -1 would throw here; a valid caster is required as well.
		final SkillEnum se = SkillEnum.values()[this.getParentSkillId()];
		final Vector3f dir = this.caster.getLoc()
				.subtract(this.owner.getLoc()).normalizeLocal();
		this.owner.addBuff(ObjectStateEnum.RUNSPEED, se
				.ordinal(), se.getValue(SkillStateEnum.Speed));
		float speed = this.owner.getRealRunSpeed();
		speed*=0.08f;
		// Y is cleared before scaling, so the pull stays horizontal.
		dir.setY(0);
		dir.multLocal(speed);
		// AI-driven characters have AI and path finding turned off; others are moved through auto
		// control in the same direction.
		if(this.owner.getAiControl() != null) {
			this.owner.getAiControl().setPassiveMode(true);
			this.owner.getAiControl().setEnabled(false);
			this.owner.getPathFinderMoveControl().setEnabled(false);
			this.owner.up = false;
		}
		else {
			this.owner.setAutoControl(true);
			this.owner.setAutoControlDir(dir);	
		}
		// client side the movement is scaled down by 0.08f
		if(GameManager.isClient){
			dir.multLocal(0.08f);
		}
		//Applique le déplacement au joueur.
		if(this.owner.getCharacterControl() != null) {
			this.owner.getCharacterControl().setWalkDirection( dir );
			//Ajout d'un bumping modifier.
			this.owner.getCharacterControl( ).addBumpingModifier(se.ordinal(), se
					.getValue(SkillStateEnum.Speed), se.getValue(SkillStateEnum.Length));
			//Lance le saut du joueur.
			this.owner.getCharacterControl().jump();
		}

		return true;
	}

	@Override
	public void fadeAction() {
		final SkillEnum se = SkillEnum.values()[this.getParentSkillId()];
		if (this.owner.getCharacterControl() != null) {
			//Enlève le bumping modifier
			this.owner.getCharacterControl().resetSpeedModifier(se
					.ordinal());
		}
		// Path finding, turned off in apply, is not turned back on here.
		if(this.owner.getAiControl() != null) {
			this.owner.getAiControl().setPassiveMode(false);
			this.owner.getAiControl().setEnabled(true);
		}
		else {
			this.owner.setAutoControl(false);
			this.owner.setAutoControlDir(null);
		}
		//update items that were needed.
		if (this.owner.getItemManager()!= null && GameManager.isClient  && this.owner.isHuman()) {
			this.owner.getItemManager().updateStat( ObjectStateEnum.RUNSPEED);
		}
		
	}

}
