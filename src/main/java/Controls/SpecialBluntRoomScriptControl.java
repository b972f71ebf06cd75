package Controls;

/**
 * use to listen to a player pushing or pulling triggers in order to drive the queue and
 * then modify the action list of script controls
 *
 */
public class SpecialBluntRoomScriptControl extends AbstractScriptControl {

    /**
     * default constructor used basically for the level loading call.
     * default values : period : 1000, delay : 1000, timeout : 1000, enabled : true
     */
    public SpecialBluntRoomScriptControl() {
        // Name "BluntRoomControl" with delay, period and timeout of 1000 each, enabled.
        super("BluntRoomControl", 1000, 1000, 1000, true);
    }

    public SpecialBluntRoomScriptControl(String name, long delay, long period, long timeout, boolean enabled) {
        super(name, delay, period, timeout, enabled);
    }

    /**
     * create the closing countdown actions of the room sections.
     */
    @Override
    public void createActionList() {
        //create differents actions:
        //firstAction
        pushAction(new ScriptAction("Section 1", 4) {

            @Override
            public void run() {
                // Prints the seconds left before the section closes; with 4 iterations this counts
                // 4, 3, 2, 1 as iteration goes 1 to 4.
                tl("fermeture "+name + " dans " + ((MAX_ITERATION + 1) - getIteration()) + "s");
            }
        });
        pushAction(new ScriptAction("Section 2", 2) {

            @Override
            public void run() {
                tl("fermeture "+name + " dans " + ((MAX_ITERATION + 1) - getIteration()) + "s");
            }
        });
        pushAction(new ScriptAction("Section 3", 5) {

            @Override
            public void run() {
                tl("fermeture "+name + " dans " + ((MAX_ITERATION + 1) - getIteration()) + "s");
            }
        });
    }

    public void switchToNextAction() {
        // Drops the current section and moves the queue on to the next one.
        pollNextAction();
    }
}
