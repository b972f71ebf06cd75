package AI;

import Entity.GameCharacter;

import Enum.SkillEnum;

import Requests.ActionRequest;

public class AiScavengerControl extends SpecialAiControl {

    public AiScavengerControl(GameCharacter object) {
        super(object);
    }

    @Override
    public void runSpecialAction(float tpf) {
        if (object.isAggro()) {
            nextInvokeTime -= tpf;
        }
    }

    @Override
    public boolean dropAggroConditions() {
        return standardDropAggroConditions();
    }

    @Override
    public ActionRequest doSpecialSequence() {
        // Enrage is cast once the target is alive and below half hp; the timer is only counted
        // down while aggro.
        if (nextInvokeTime <= 0) {
            if (!object.getTarget().isAlive() || object.getTarget().getPercentHp() >= .5f) {
                // Retry one second later instead of every frame while the condition is not met.
                nextInvokeTime += 1;
                return null;
            }

            if (action == null) {
                // create the action request
                action = new ActionRequest();
            }
            // for AI, we didn't use the setAction() of GameCharacter
            // so we must, in some cases, init gamecharacter data here for actionRequest use.
            action.setWith(object, SkillEnum.Enrage,
                    new int[][]{new int[]{object.getId(), -1, 0, object.getId()}}, object.getLoc());
            action.setActionFromSkillEnum(true);
            action.setSuccess(false);
            // Ten second cooldown before Enrage can be cast again.
            nextInvokeTime = 10;
            return action;
        }

        return null;
    }
}
