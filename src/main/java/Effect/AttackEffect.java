/*
 * Ownerless effect whose apply always succeeds and whose fade does nothing, built for ATTACK or
 * from any definition's name and duration.
 */
package Effect;

import Enum.DurationEnum;
import Enum.EffectDefinitionEnum;

public class AttackEffect extends AbstractEffect {

  public AttackEffect() {
    super(null, "Attack", DurationEnum.NONE.getPower(), EffectDefinitionEnum.ATTACK);
  }

  public AttackEffect(EffectDefinitionEnum ede) {
    super(null, ede.name(), ede.getDuration().getPower(), ede);
  }

  @Override
  public void fadeAction() {
  }

  @Override
  public boolean apply() {
    return true;
  }
}
