/*
 * Ties a skill enum entry to the character that owns it, and can be registered with a ListenerLink
 * to receive events.
 */
package Effect;

import CustomListener.AbstractListenerEvent;
import CustomListener.ListenerLink;

import Entity.GameCharacter;

import Enum.SkillEnum;

import java.util.Observable;

public class AbstractAura extends Observable implements ListenerLink.ListenerInterface
{
    private final SkillEnum   skillEnum;
    private final GameCharacter owner; //Proprietaire de la skill

    public AbstractAura(GameCharacter owner, SkillEnum skillEnum) 
    {
        this.skillEnum = skillEnum;
        // Construction has a side effect: the skill's effect is stamped with the enum's ordinal as
        // its parent skill id.
        this.skillEnum.getEffect().setParentSkillId(skillEnum.ordinal());
        this.owner = owner;
    }

    @Override
    public <T> void listenEvent(AbstractListenerEvent<T> event) 
    {
        
    }

    public SkillEnum getSkillEnum() {
        return skillEnum;
    }

    public GameCharacter getOwner() {
        return owner;
    }
}
