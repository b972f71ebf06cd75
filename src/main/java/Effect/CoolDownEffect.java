/*
 * Keeps an interaction on cooldown for the length of the effect: apply sets the interaction's
 * cooldown flag and fadeAction clears it.
 */
package Effect;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;
import Enum.PowerEnum;
import Enum.SkillStateEnum;

import Interaction.Interaction_2;

import Skill.AbstractSkill;

public class CoolDownEffect extends AbstractEffect {
    
    private Interaction_2 interaction;
    
    public CoolDownEffect (GameCharacter o, Interaction_2 i) {
        super(o, i.getName(), i.getReUse(), EffectDefinitionEnum.COOLDOWN, PowerEnum.NONE.getPower(), null, null);
        interaction = i;
    }    
    
    public CoolDownEffect (GameCharacter o, AbstractSkill i) {
        // The duration is the skill's Cooldown value cut to a long, so 1500.7 becomes 1500.
        super(o, i.getName(), i.getValueFromManager(SkillStateEnum.Cooldown).longValue(), EffectDefinitionEnum.COOLDOWN, PowerEnum.NONE.getPower(), null, null);
        // A skill can be stored here because AbstractSkill is assignable to Interaction_2.
        interaction = i;
    }       

    @Override
    public boolean apply() {
        interaction.setCoolDown(true);
        return true;
    }

    @Override
    public void fadeAction() {
        interaction.setCoolDown(false);
    }
    
}
