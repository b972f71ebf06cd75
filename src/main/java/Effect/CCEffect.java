/*
 * Base class for crowd-control effects. Its constructors turn DurationEnum and PowerEnum values
 * into the numeric duration and power that AbstractEffect takes, and one constructor copies
 * another effect's fields.
 */
package Effect;

import Entity.GameCharacter;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;
import Enum.PowerEnum;

public abstract class CCEffect extends AbstractEffect {

    public CCEffect(GameCharacter o, String name, DurationEnum de, EffectDefinitionEnum ede, PowerEnum pe) {
        super(o, name, de.getPower(), ede, pe.getPower(), null, null);
    }

    public CCEffect(GameCharacter o, String name, DurationEnum de, EffectDefinitionEnum ede) {
        super(o, name, de.getPower(), ede);
    }

    public CCEffect(CCEffect eff) {
        super(eff.getOwner(), eff.getName(), eff.getDuration(), eff.getEffectDefinition(), eff.getPower(), eff.getEventInteractionEnum(), eff.getReverseEventInteractionEnum());
    }

    @Override
    public String printMe(Object... effArgs) {
        // The title is the part of the effect material before the first "_FX", so "ABC_FX_1" gives
        // "ABC".
        String line = getEffectDefinition().getEffectMaterial().split("_FX")[0] + System.getProperty("line.separator");
        line += System.getProperty("line.separator") + "You are " + getEffectDefinition().getLogEffect() + " !";
        return line;
    }

    @Override
    public void interruptAction() {
        // The stat or control changes are undone first, and only then is the fade event fired.
        fadeAction();
        fireFadeEvent();
    }
}
