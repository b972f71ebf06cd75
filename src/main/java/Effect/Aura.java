/*
 * Concrete aura that passes its owner and skill straight to AbstractAura.
 */
package Effect;

import Entity.GameCharacter;

import Enum.SkillEnum;

public class Aura extends AbstractAura {

  public Aura(GameCharacter owner, SkillEnum skill) {
    super(owner, skill);
  }
}
