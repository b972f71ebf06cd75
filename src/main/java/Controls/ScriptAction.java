package Controls;

/**
 * creation of this class allows an AbstractScriptControl to execute a certain action that
 * can be looped a specific number of time.
 * This is done by using the basic queuing functions of the AbstractScriptControl
 * right into the run() method of this action.
 *
 */
public abstract class ScriptAction implements Runnable {

    /**
     * READY until the first counted firing, FIRED while iterations remain, ENDED once
     * MAX_ITERATION is reached; reset() brings it back to READY.
     */
    public static enum ScriptActionStatusEnum {

        READY, FIRED, ENDED;
    }

    /**
     * the parent abstract script control that calls this action
     */
    protected AbstractScriptControl sControl;
    protected String name;
    //is set only for specific case, otherwise it is something like sControl.getLoc()
    protected Object object;
    //time of the first check of this action
    protected long startTime = 0L;
    //used to know when this action should be fired (deduction from priorized actions and selected actionList)
    protected long fireTime;
    /**
     * the status of this iterative action
     */
    private ScriptActionStatusEnum status = ScriptActionStatusEnum.READY;
    /**
     * the maximum number of time this action can be executed until it ends. if set to 0, then this action act like a normal action,
     * and the internal priority time delta is applied to know when the action can be executed again.
     */
    protected int MAX_ITERATION;
    /**
     * current number of iterations for this action. Any action runs until it reaches the MAX_ITERATION limit.
     */
    protected int iteration = 0;

    /**
     * A max_iteration of 0 or less makes the action non-iterative: fireConditions() then always
     * returns true and never ends it.
     */
    public ScriptAction(String name, int max_iteration) {
        this.MAX_ITERATION = max_iteration;
        this.name = name;
    }

    /**
     * method to call into the ScriptAction.run() in order to manage the differents REPEATED actions.
     * This method basically checks to see if the action can be fired.
     *
     * @return true if this action can be executed again, false once it has reached its MAX_ITERATION value
     * @see ScriptActionStatusEnum
     */
    public boolean fireConditions() {
        //init time at first action
        if (startTime == 0L) {
            // Zero means not yet checked, so the start time is taken only on the first call.
            startTime = System.currentTimeMillis();
        }
        //case when this action should not set the internal time delta,
        //because actions iteration can be set from the external (therefore fired from the normal AbstractControl.controlUpdate thus after them)
        if (!useIteration()) {
            // Without iterations the status becomes FIRED on every call and the counter is never
            // touched.
            setStatus(ScriptActionStatusEnum.FIRED);
            return true;
        }
        // With MAX_ITERATION 4 this returns true four times (iteration 0 to 3 before the
        // increment), then false and ENDED from the fifth call on.
        if (iteration < MAX_ITERATION) {
            // The status is compared by name, so FIRED is set only from READY and is never set
            // back from ENDED here.
            if (getStatus().equalsIgnoreCase(ScriptActionStatusEnum.READY.name())) {
                setStatus(ScriptActionStatusEnum.FIRED);
            }
            iteration++;//increment number of iteration
            return true;
        } else {//ends the action
            setStatus(ScriptActionStatusEnum.ENDED);
            tl(this + " is " + getStatus());
            return false;
        }
    }

    public void reset() {
        this.setStatus(ScriptActionStatusEnum.READY);
        // The counter is set back to 0, so the next fireConditions() runs the action again
        // for up to MAX_ITERATION times.
        this.iteration = 0;
        tl(this + " is reset.");
    }

    public void setStatus(ScriptActionStatusEnum status) {
        this.status = status;
    }

    public boolean useIteration() {
        return MAX_ITERATION > 0;
    }

    public String getStatus() {
        return status.name();
    }

    public String getName() {
        return name;
    }

    public AbstractScriptControl getsControl() {
        return sControl;
    }

    public void setsControl(AbstractScriptControl sControl) {
        this.sControl = sControl;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getMAX_ITERATION() {
        return MAX_ITERATION;
    }

    public void setMAX_ITERATION(int MAX_ITERATION) {
        this.MAX_ITERATION = MAX_ITERATION;
    }

    public int getIteration() {
        return iteration;
    }

    public void setIteration(int iteration) {
        this.iteration = iteration;
    }

    public void setScriptControl(AbstractScriptControl sControl) {
        this.sControl = sControl;
    }

    public long getFireTime() {
        return fireTime;
    }

    public void setFireTime(long fireTime) {
        this.fireTime = fireTime;
    }

    @Override
    public String toString() {
        // Throws if no script control is attached, so logging in fireConditions() and reset()
        // needs sControl set.
        return "ScriptAction{" + "sControl=" + sControl.getName() + ", name=" + name + ", status=" + status + ", MAX_ITERATION=" + MAX_ITERATION + ", iteration=" + iteration + '}';
    }

    public void tl(Object o) {
        System.out.println(o);
    }
}
