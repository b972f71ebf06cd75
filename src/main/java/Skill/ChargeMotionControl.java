/*
 * Keeps a skill effect spatial fixed to its caster while the charge runs. When it stops, it
 * releases the caster's automatic steering and clears the skill's run-speed buff. On the client
 * whose player is the caster, it also sends a fire request for the skill's alternative skill. It
 * reuses LinearMotionControl's lifetime and range handling but replaces the per-frame movement
 * with a copy of the caster position, so caster and skill must be set before updates or preStop
 * run.
 */
package Skill;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Main.Storage;

import Manager.GameManager;

import Requests.ActionRequest;

import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

public class ChargeMotionControl extends LinearMotionControl {

    protected GameCharacter caster;

    public ChargeMotionControl(Node worldNode, float speed, long lifeTime, long durationTime) {
        super(worldNode, speed, lifeTime, durationTime);
    }

    @Override
    public void fireUpdate(float tpf) {
        // Copies the caster location every frame instead of applying a movement offset, so the
        // effect moves only as the caster moves.
        spatial.setLocalTranslation(caster.getLoc());
    }

    @Override
    public void preStop() {
        super.preStop();
        caster.setAutoControl(false);
        caster.setAutoControlDir(null);
        if (skill != null) {
            // A buff value of 0, keyed by the skill's ordinal, resets the run-speed bonus tied to
            // this skill.
            caster.addBuff(ObjectStateEnum.RUNSPEED, skill.getSkillEnum().ordinal(), 0);
        }

        if (skill != null && GameManager.isClient) {
            // Only the client that controls this caster builds and sends the follow-up request, so
            // other clients showing the same charge send nothing.
            if (Storage.getPlayer().getId() == caster.getId()) {
                //send the alternative skill as a fire request from the caster
                ActionRequest cdf = new ActionRequest(caster.getId(), SkillEnum.valueOf(skill.getSkillEnum().getAlternativeSkill()).ordinal(), new int[][]{{caster.getId(), -1, 0, caster.getId()}}, caster.getWeaponSpeed(), caster.getWeaponBonus(), skill.getValueFromManager(SkillStateEnum.Power).shortValue(), caster.getLoc());
                cdf.setActionFromSkillEnum(true);
                cdf.setParentAction(skill.getSkillEnum().ordinal());
                cdf.setRequestFightStatus(ActionRequest.FightStatus.Fire);
                cdf.setActionAnimId(-1);
                Storage.getClientSideGameManager().sendRequest(cdf);
            }
        }
    }

    @Override
    public ChargeMotionControl cloneForSpatial(Spatial spatial) {
        // The 1000 passed as fade-out time is replaced on the next line; caster and skill are not
        // copied and must be set on the clone.
        ChargeMotionControl control = new ChargeMotionControl(worldNode, speed, lifeTime, 1000);
        control.setFadeOutTime(fadeOutTime);
        control.setRange(range);
        if (sound != null) {
            control.setSound(sound.clone());
        }
        control.setUseDynLight(useDynLight);
        return control;
    }

    /**
     * @return the caster
     */
    public GameCharacter getCaster() {
        return caster;
    }

    /**
     * @param caster the caster to set
     */
    public void setCaster(GameCharacter caster) {
        this.caster = caster;
    }

    /**
     * @return the skill
     */
    public AbstractSkill getSkill() {
        return skill;
    }

    /**
     * @param skill the skill to set
     */
    public void setSkill(AbstractSkill skill) {
        this.skill = skill;
    }
}
