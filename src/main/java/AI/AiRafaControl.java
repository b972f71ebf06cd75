/*
 * Casts DeathLook on its current target once that target is alive and below 20 percent hp. Aggro
 * drops under the standard conditions, and no special action runs per frame.
 */
package AI;

import Entity.GameCharacter;

import Enum.SkillEnum;

import Requests.ActionRequest;

public class AiRafaControl extends SpecialAiControl {

    public AiRafaControl(GameCharacter object) {
        super(object);
    }

    @Override
    public void runSpecialAction(float tpf) {

    }

    @Override
    public boolean dropAggroConditions() {
        return standardDropAggroConditions();
    }

    @Override
    public ActionRequest doSpecialSequence() {
        return execute(SkillEnum.DeathLook, .2f, object.getTarget());
    }

}
