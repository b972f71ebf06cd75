/*
 * Builds a concrete skill from a SkillEnum. Defense switches its action locker off. Each consumed
 * iteration plays the "Heal" effect at the target through the world manager, grows the source
 * spatial by 20% and moves to the next iteration. onStart sets the index back to 0, so it must run
 * before a new pass through the iterations.
 */
package Skill;

import Enum.SkillEnum;

import com.jme3.bullet.collision.PhysicsCollisionEvent;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.Observable;
import java.util.logging.Level;

public class Skill_2 extends AbstractSkill {

	public Skill_2(AbstractSkill ab) {
		this(ab.getSkillEnum());
	}

	public Skill_2(SkillEnum se) {
		super(se);

		if (se.equals(SkillEnum.Defense)) {
			setActionLocker(false);
		}
	}

	@Override
	public void update(Observable arg0, Object arg1) {
	}

	@Override
	public void apply(AdvancedSkillManager asm, Spatial appliedOn, IterationSettings is) {
		tl("apply() : " + is + " on " + appliedOn.getName(), Level.INFO);
		asm.getWorldManager().runSafeFX("Heal", appliedOn.getParent(), appliedOn.getWorldTranslation());
	}

	@Override
	public void buildFX(Node caster) {
		this.caster = caster;
	}

	@Override
	public boolean consumeIteration(AdvancedSkillManager asm, Spatial appliedFrom, Spatial appliedOn) {
		if (iteration == null || iteration.isEmpty()) {
			return false;
		}

		// Reads the iteration at the current index. Scaling multiplies the spatial's local scale,
		// so three calls make it 1.2³ ≈ 1.73 times larger.
		apply(asm, appliedOn, iteration.get(iterationIndex));
		appliedFrom.scale(1.2f);
		iterationIndex++;
		return true;
	}

	@Override
	public Node getControlledModel() {
		return controlledModel;
	}

	@Override
	public void onStart() {
		iterationIndex = 0;
	}

	@Override
	public void onImpact(Spatial from, PhysicsCollisionEvent pCollide) {
	}

	@Override
	public void onEnd() {
	}

}
