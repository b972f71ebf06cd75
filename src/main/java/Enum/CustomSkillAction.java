/*
 * Abstract Callable<String> base for skill actions: subclasses supply call(), while this class
 * carries a message, a timeline entry and a timing value, plus the AbstractSkill it acts for.
 */
package Enum;

import Skill.AbstractSkill;

import java.util.concurrent.Callable;

public abstract class CustomSkillAction implements Callable<String> {

    protected final String msg;
    protected final SkillEnum.TimeLineEnum timeLine;
    protected boolean done;
    protected final long timing;
    protected AbstractSkill skill;

    public CustomSkillAction(String msg, SkillEnum.TimeLineEnum timeLine, long timing) {
        this.msg = msg;
        this.timeLine = timeLine;

        this.timing = timing;
    }

    /**
     * Sets the same field as setSkill; the skill stays null until one of them is called.
     */
    public void bindToSkill(AbstractSkill skill) {
        this.skill = skill;
    }

    public String getMsg() {
        return msg;
    }

    public SkillEnum.TimeLineEnum getTimeLine() {
        return timeLine;
    }

    public boolean isDone() {
        return done;
    }

    public long getTiming() {
        return timing;
    }

    public AbstractSkill getSkill() {
        return skill;
    }

    public void setSkill(AbstractSkill skill) {
        this.skill = skill;
    }

}
