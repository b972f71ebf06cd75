/*
 * Buff that makes its owner immune, non-aggressive and phase-shifted, and ends early when the
 * owner fires another skill of the matching interaction type. Events come in through listenEvent,
 * which filters them and passes matches to reactToEvent to fade the buff. The phase-shift material
 * is drawn only for the local player.
 */
package Effect;

import CustomListener.AbstractListenerEvent;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.ObjectStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Main.Storage;

import java.util.HashMap;

/**
 * Evenascence effect apply buff Most important, work with event listener !
 * Unique Effect, Evanecence must disappear if owner hit something
 * 
 * 
 */
public class EvanescenceEffect extends BuffEffect {

	/**
	 * Each row pairs an ObjectStateEnum ordinal with a SkillStateEnum ordinal for the parent
	 * BuffEffect.
	 */
	public EvanescenceEffect() {
		super(null, "Evanescence_BUFF",
				EffectDefinitionEnum.EVANESCENCE.getDuration().getPower(),
				EffectDefinitionEnum.EVANESCENCE, 0, InteractionEnum.I_DMG,
				null, new int[][] {
				{ ObjectStateEnum.CRITICS.ordinal(),
						SkillStateEnum.Mastery.ordinal() },
				{ ObjectStateEnum.CRITDMG.ordinal(),
						SkillStateEnum.Efficient.ordinal() },
				{ ObjectStateEnum.RUNSPEED.ordinal(),
						SkillStateEnum.Speed.ordinal() } }, -1,
				EffectDefinitionEnum.EVANESCENCE.getEffectMaterial(), false);
	}

	@Override
	public boolean apply() {
		super.apply();
		// These flags are set after the parent buff is applied; fadeAction clears only immunity
		// and phase shift.
		this.owner.setImmune(true);
		this.owner.setAggressive(false);
		this.owner.setPhaseShift(true);
		return true;
	}

	@Override
	public void fadeAction() {
		super.fadeAction();
		this.owner.setImmune(false);
		this.owner.setPhaseShift(false);
	}

	/**
	 * The iteration count is kept and infoMap is not written, so CustomTimer's checkEvent purges
	 * this buff only if iterationLeft is already 0 in the map.
	 */
	@Override
	public void consummeIteration(final GameCharacter target,
			final HashMap<String, Integer> infoMap) {
		// do not consume
		this.removeGraphicalEffect(target);
	}

	@Override
	public <T> void listenEvent(final AbstractListenerEvent<T> event) {
		if (event.getInfo2() != null) {
			// info2 holds a SkillEnum ordinal; events from the buff's own parent skill are
			// ignored.
			final SkillEnum se = SkillEnum.values()[(Integer) event
					.getInfo2()];
			if ((Integer) event.getInfo2() != this.getParentSkillId()
					&& se.getInteraction().equals(
							this.eventInteractionEnum)) {
				this.reactToEvent(event);
			}
		}
	}

	@Override
	public <T> void reactToEvent(final AbstractListenerEvent<T> event) {
		super.fade(false);
	}

	@Override
	public void applyGraphicalEffect(final GameCharacter target) {
		// Only the local player sees the phase-shift material.
		if (Storage.getPlayer().getId() == target.getId()) {
			target.applyMaterialToCharacter(Storage.getWorldManager().phaseShift_mat,true);
		}
	}

	@Override
	public synchronized void removeGraphicalEffect(final GameCharacter target) {
		this.killGraphicalEffect(target);
	}

	@Override
	public synchronized void killGraphicalEffect(final GameCharacter target) {
		// A null material clears the look whoever the target is.
		target.applyMaterialToCharacter(null,false);
	}
}
