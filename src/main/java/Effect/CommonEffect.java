/*
 * Effect with no behaviour of its own. apply only returns true and fadeAction does nothing, so it
 * matters only through its name, duration and definition.
 */
package Effect;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;

public class CommonEffect extends AbstractEffect {

    public CommonEffect(EffectDefinitionEnum ede) {
        super(null, ede.name(), ede.getDuration().getPower(), ede);
    }

    public CommonEffect(EffectDefinitionEnum ede, long duration) {
        super(null, ede.name(), duration, ede);
    }

    /**
     * Only the caster is set here; the owner stays null, as in the other constructors.
     */
    public CommonEffect(GameCharacter caster, EffectDefinitionEnum ede, long duration) {
        super(null, ede.name(), duration, ede);
        this.caster = caster;
    }

    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public void fadeAction() {
    }
}
