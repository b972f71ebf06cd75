package Skill;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Groups IterationParam entries with an order and a delay; the varargs constructor uses order 0
 * and delay 0.
 */
public class IterationSettings {

    private int order;
    private ArrayList<IterationParam> settings = new ArrayList<IterationParam>();
    private long delay;

    public IterationSettings(IterationParam... settings) {
        this.order = 0;
        this.delay = 0;
        // Copies the given entries into this instance's list, so later changes to a passed array
        // do not show here.
        this.settings.addAll(Arrays.asList(settings));
    }

    public IterationSettings(int order, long delay, IterationParam... settings) {
        this.order = order;
        this.delay = delay;
        this.settings.addAll(Arrays.asList(settings));
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return the delay
     */
    public long getDelay() {
        return delay;
    }

    /**
     * @param delay the delay to set
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * @return the settings
     */
    public ArrayList<IterationParam> getSettings() {
        return settings;
    }

    /**
     * @param settings the settings to set
     */
    public void setSettings(ArrayList<IterationParam> settings) {
        // Replaces the list reference itself, so the caller's list and this object share the same
        // entries.
        this.settings = settings;
    }
}
