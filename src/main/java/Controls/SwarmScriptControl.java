package Controls;

/**
 * use to create swarm monster scripts.
 *
 */
public final class SwarmScriptControl extends MonsterMakerControl {

 

    /**
     * creates an enabled swarm control.
     *
     * @param name of the control
     * @param period number of actions monsters which can be generated atthe same time
     * @param delay before monsters are generated on the playable geometry.
     * @param timeout before starting creating monsters on the playable geometry.
     *
     */
    public SwarmScriptControl(String name, long period, long delay, long timeout) {
       // Arguments go on in the order name, period, delay, timeout, and the control is always
       // enabled.
       super(name,period,delay,timeout,true);
    }

    /**
     * The three generation hooks do nothing, so this control creates no monsters.
     */
    @Override
    protected void preGenerateMonster() {
		//empty method
    }
    @Override
    protected void generateMonster() {
		//empty method
    }
	@Override
    protected void postGenerateMonster() {
       //empty method
    }
}
