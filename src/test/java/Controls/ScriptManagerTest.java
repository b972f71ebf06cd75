/*
 * Runs a script control on a real ScriptManager timer. A disabled control must run nothing; once
 * enabled, its queue must fire a two-iteration action twice, drop it, then fire the unlimited
 * action on each tick.
 */
package Controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ScriptManagerTest {

    @Test
    void registeredScriptRunsItsQueueOnTheTimerOnceEnabled() throws Exception {
        final List<String> runs = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);
        // The control starts disabled, as the first check expects.
        SimpleScriptControl control = new SimpleScriptControl("test", 5, false) {
            @Override
            public void createActionList() {
                // Limit 2: getIteration gives 1 then 2, so the entries are "twice1" and "twice2".
                pushAction(new ScriptAction("twice", 2) {
                    @Override
                    public void run() {
                        runs.add(name + getIteration());
                    }
                });
                // -1 means no limit, so this action stays at the head and fires on every tick.
                pushAction(new ScriptAction("always", -1) {
                    @Override
                    public void run() {
                        runs.add(name);
                        // The fourth entry is the second "always", after the two "twice" runs;
                        // this releases the waiting test.
                        if (runs.size() == 4) {
                            done.countDown();
                        }
                    }
                });
            }
        };
        ScriptManager manager = new ScriptManager();
        manager.registerScriptControl(control);
        Thread.sleep(50);
        assertTrue(runs.isEmpty(), "a disabled script runs nothing");

        control.setEnabled(true);
        // The timer may add more entries before cancel, so only the first four are compared.
        assertTrue(done.await(2, TimeUnit.SECONDS));
        manager.cancel();
        // the iterative action runs its two times, ends and leaves the queue to the next one
        assertEquals(List.of("twice1", "twice2", "always", "always"), runs.subList(0, 4));
    }
}
