package Manager;

import java.util.Timer;

/**
 * Timer of the client's connection attempts. TRYTIME is the number of attempts before the client
 * gives up; a disabled timer lets its running tick return at once.
 */
public class ConnectionTimer extends Timer {

    public final int TRYTIME;
    /**
     * volatile, so a disable set on another thread is seen by the tick running on the timer
     * thread.
     */
    private volatile boolean disabled = false;

    public ConnectionTimer(boolean isDaemon, int tryTime) {
        // A daemon timer thread does not keep the JVM alive.
        super(isDaemon);
        this.TRYTIME = tryTime;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
