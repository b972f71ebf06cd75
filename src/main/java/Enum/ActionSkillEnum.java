/*
 * Defines skills as ordered sets of timed actions, each an anonymous CustomSkillAction whose
 * call() prints a message and marks itself done. The constructor files the actions in a TreeMap
 * keyed by their TimeLineEnum ordinal, so iteration follows timeline order, not argument order.
 * isDone reports completion only once every action has been marked done.
 */
package Enum;

import CustomListener.ObservableObject;
import Enum.SkillEnum.TimeLineEnum;

import java.util.TreeMap;

public enum ActionSkillEnum implements ObservableObject.ObservableObjectUser {

    /**
     * STORM's actions are listed Rain, skyFog, Thunder, but the map orders them by START, PHASE1
     * and END ordinals.
     */
    STORM(new CustomSkillAction("Rain", TimeLineEnum.PHASE1, 2000) {
        public String call() throws Exception {
            System.out.println("from " + skill + " : Its rainning !");
            this.done = true;
            return null;
        }
    },
            new CustomSkillAction("skyFog", TimeLineEnum.START, 0) {
                public String call() throws Exception {
                    System.out.println("from " + skill + " : Sky is going gray...");
                    this.done = true;
                    return null;
                }
            },
            new CustomSkillAction("Thunder", TimeLineEnum.END, 4000) {
                public String call() throws Exception {
                    System.out.println("from " + skill + " : WhOa ! Thundeerrrr !!");
                    this.done = true;
                    return null;
                }
            }),

    DIRECT(new CustomSkillAction("N/A", TimeLineEnum.START, 0) {
        public String call() throws Exception {
            System.out.println("from " + skill + " : fire !");
            this.done = true;
            return null;
        }
    });

    /**
     * The map lives on the single constant instance, so each action's done flag is shared
     * JVM-wide.
     */
    private TreeMap<Integer, CustomSkillAction> action = new TreeMap<>();

    private ObservableObject o;

    /**
     * Keying by ordinal means two actions on the same timeline slot collide, and the later one
     * replaces the earlier.
     */
    private ActionSkillEnum(CustomSkillAction... actions) {
        for (CustomSkillAction a : actions) {
            this.action.put(a.getTimeLine().ordinal(), a);
        }
    }

    /**
     * An empty map yields true.
     */
    public boolean isDone() {
        boolean d = true;
        for (CustomSkillAction a : this.action.values()) {
            d &= a.isDone();
        }
        return d;

    }

    public TreeMap<Integer, CustomSkillAction> getAction() {
        return action;
    }

    public ObservableObject getObservable() {
        return o;
    }

    public void fireEventNotify(Object e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
