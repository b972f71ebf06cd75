/*
 * While aggro, counts the invoke timer down and at 0 summons one Reaper beside itself aimed at its
 * target, resetting the timer to 22 s. The timer starts at 0, so the first Reaper comes on the
 * first aggro frame.
 */
package AI;

import Entity.GameCharacter;

import Enum.NpcEnum;

import Requests.ActionRequest;

public class AiSummonerControl extends SpecialAiControl {

    public AiSummonerControl(GameCharacter object) {
        super(object);
    }

    @Override
    public void runSpecialAction(float tpf) {
        if (object.isAggro()) {
            nextInvokeTime -= tpf;
            if (nextInvokeTime <= 0) {
                invoke(NpcEnum.Reaper, 1, 22.0f);
            }
        }
    }

    @Override
    public boolean dropAggroConditions() {
        return standardDropAggroConditions();
    }

    @Override
    public ActionRequest doSpecialSequence() {
        return null;
    }

}
