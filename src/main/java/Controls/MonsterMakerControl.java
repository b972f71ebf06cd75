/*
 * Scripted control that queues one action running three hooks in fixed order: preGenerateMonster,
 * generateMonster, then postGenerateMonster. The base hooks only pass a reminder text to tl, so
 * subclasses override them to do real work. Timing arguments go unchanged to the superclass.
 */
package Controls;

public class MonsterMakerControl extends AbstractScriptControl
{

  public MonsterMakerControl(final String name, final long startTime, final long interval, final long endTime, final boolean reset)
  {
    super(name, startTime, interval, endTime, reset);
  }

  @Override
  public void createActionList()
  {
    pushAction(new ScriptAction(name, -1)
    {

      @Override
      public void run()
      {
        MonsterMakerControl.this.preGenerateMonster();
        MonsterMakerControl.this.generateMonster();
        MonsterMakerControl.this.postGenerateMonster();
      }
    });
  }

  protected void preGenerateMonster()
  {
    tl("preGenerateMonster() method to be implemented !");
  }

  protected void generateMonster()
  {
    tl("generateMonster() method to be implemented !");
  }

  protected void postGenerateMonster()
  {
    tl("postGenerateMonster() method to be implemented !");
  }
}
