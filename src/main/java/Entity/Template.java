/*
 * Holds a character's skill set (numbered skills, a primary, a defense and a god-based mark skill)
 * together with two resistances and an aggro coefficient. A template is built from a TemplateEnum
 * or its constant name, or copied from another template with every skill wrapped in a new Skill_2.
 * The constructors call no setOwner; bindToGameCharacter is where the shown code attaches an owner
 * to each skill. The selection methods scan skillTab and return off-cooldown skills chosen by
 * interaction type or power.
 */
package Entity;

import Enum.InteractionEnum;
import Enum.SkillEnum;
import Enum.TemplateEnum;

import Skill.AbstractSkill;
import Skill.Skill_2;

import java.util.logging.Level;

public class Template extends Entity_2 {

    public static final int DEFENSIVE = 0;
    public static final int OFFENSIVE = 1;
    /**
     * Takes DEFENSIVE or OFFENSIVE and starts as OFFENSIVE.
     */
    protected int mode = OFFENSIVE;
    protected AbstractSkill primarySkill;
    protected AbstractSkill defenseSkill;
    protected AbstractSkill markSkill;
    protected AbstractSkill skillTab[];
    protected boolean markActivated;
    /**
     * Always two entries: index 0 is armor (physical) and index 1 is magic resistance.
     */
    protected float[] resist = new float[2]; //0 armor 1 MR
    protected float genAggroCoef = 1;

    public Template() {
    }

    public Template(Template t) {

        this.name = t.getName();

        // Each skill is wrapped in a new Skill_2, so the copy holds its own skill objects instead
        // of the source's; the defense skill gets action locker false and the mark skill true.
        primarySkill = new Skill_2(t.getPrimarySkill());
        defenseSkill = new Skill_2(t.getDefenseSkill());
        defenseSkill.setActionLocker(false);
        markSkill = new Skill_2(t.getMarkSkill());
        markSkill.setActionLocker(true);
        this.resist[0] = t.getResist()[0];
        this.resist[1] = t.getResist()[1];
        this.genAggroCoef = t.getGenAggroCoef();
        byte index = 0;
        this.skillTab = new AbstractSkill[t.getSkillTab().length];
        for (AbstractSkill s : t.getSkillTab()) {
            this.skillTab[index] = new Skill_2(s);
            index++;
        }

        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }

    public Template(TemplateEnum templateEnum) {
        this.name = templateEnum.name();
        int i = 0;
        skillTab = new AbstractSkill[templateEnum.getSkills().length];
        for (SkillEnum skillEnum : templateEnum.getSkills()) {
            skillTab[i] = new Skill_2(skillEnum);
            // Shortcut names are 1-based, so the skill at index 0 gets "SKILL_1".
            skillTab[i].setShortCutRef("SKILL_" + (i + 1));
            i++;
        }

        // primarySkill stays null when the enum defines no primary skill.
        if (templateEnum.getPrimarySkill() != null) {
            primarySkill = new Skill_2(templateEnum.getPrimarySkill());
            primarySkill.setShortCutRef("PRIMARY_SKILL");
        }

        defenseSkill = new Skill_2(SkillEnum.Defense);

        // The first matching name in this order wins, so a god string containing both Stabia and
        // Aelien yields the Stabia mark.
        if (templateEnum.getGod().contains("Nerhacte")) {
            markSkill = new Skill_2(SkillEnum.MarkOfNerhacte);
        } else if (templateEnum.getGod().contains("Stabia")) {
            markSkill = new Skill_2(SkillEnum.MarkOfStabia);
        } else if (templateEnum.getGod().contains("Yshante")) {
            markSkill = new Skill_2(SkillEnum.MarkOfYshante);
        } else if (templateEnum.getGod().contains("Bromhar")) {
            markSkill = new Skill_2(SkillEnum.MarkOfBromhar);
        } else if (templateEnum.getGod().contains("Aelien")) {
            markSkill = new Skill_2(SkillEnum.MarkOfAelien);
        }

        // When no known god name matches, the Nerhacte mark is used.
        if (markSkill == null) {
            markSkill = new Skill_2(SkillEnum.MarkOfNerhacte);
        }

        markSkill.setActionLocker(true);
        markSkill.setShortCutRef("MARK");
        this.resist[0] = templateEnum.getResist()[0];
        this.resist[1] = templateEnum.getResist()[1];
        this.genAggroCoef = templateEnum.getGenAggroCoef();
        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }

    public Template(String nonImportantStr) {
        // TemplateEnum.valueOf throws IllegalArgumentException when the string matches no constant
        // name.
        this(TemplateEnum.valueOf(nonImportantStr));
    }

    public void bindToGameCharacter(GameCharacter owner) {
        for (AbstractSkill skill : getSkillTab()) {
            // skillTab entries are null-checked, while the three named skills are bound without a
            // check.
            if (skill != null) {
                skill.setOwner(owner);
            }
        }
        primarySkill.setOwner(owner);
        defenseSkill.setOwner(owner);
        markSkill.setOwner(owner);
    }

    public AbstractSkill geRezSkill() {

        AbstractSkill foo = null;
        // Without an early exit the last off-cooldown rez skill in skillTab is returned; null if
        // there is none.
        for (AbstractSkill skill : skillTab) {
            if (skill.getInteractionEnum().equals(InteractionEnum.I_REZ)) {
                if (!skill.isCoolDown()) {
                    foo = skill;
                }
            }
        }
        return foo;
    }

    public AbstractSkill getLowHealSkill() {
        AbstractSkill foo = null;
        float dmg = -1000;
        // Among off-cooldown skills with negative power, keeps the one nearest zero; powers -50
        // and -20 yield -20, and on ties the later skill wins.
        for (AbstractSkill skill : skillTab) {
            if (skill.getPower() < 0) {
                if (skill.getPower() >= dmg) {
                    if (!skill.isCoolDown()) {
                        foo = skill;
                        dmg = skill.getPower();
                    }
                }
            }
        }
        return foo;
    }

    public AbstractSkill getOffensiveSkill() {
        AbstractSkill foo = null;
        for (AbstractSkill skill : skillTab) {
            if (skill.getInteractionEnum().equals(InteractionEnum.I_DMG)) {
                if (!skill.isCoolDown()) {
                    foo = skill;
                }
            }
        }
        // Falls back to primarySkill when no off-cooldown damage skill exists; otherwise the last
        // one found is returned.
        if (foo == null) {
            foo = primarySkill;
        }
        return foo;
    }

    public AbstractSkill getBestHealSkill() {
        AbstractSkill foo = null;
        float dmg = 1;
        // Keeps the off-cooldown skill with the lowest power below 1, so a power of 0 also
        // qualifies; powers -50 and -20 yield -50, and on ties the earlier skill stays.
        for (AbstractSkill skill : skillTab) {
            if (skill.getPower() < dmg) {
                if (!skill.isCoolDown()) {
                    foo = skill;
                    dmg = skill.getPower();
                }
            }
        }
        return foo;
    }

    public TemplateEnum getTemplateEnum() {
        // Works only while name equals a TemplateEnum constant name, as the enum constructor sets
        // it.
        return TemplateEnum.valueOf(name);
    }

    public AbstractSkill getSkill1() {
        // The fixed-index getters throw ArrayIndexOutOfBoundsException when skillTab is shorter
        // than the requested position.
        return skillTab[0];
    }

    public AbstractSkill getSkill2() {
        return skillTab[1];
    }

    public AbstractSkill getSkill3() {
        return skillTab[2];
    }

    public AbstractSkill getSkill4() {
        return skillTab[3];
    }

    public AbstractSkill getSkill5() {
        return skillTab[4];
    }

    public AbstractSkill getSkill6() {
        return skillTab[5];
    }

    public AbstractSkill getPrimarySkill() {
        return primarySkill;
    }

    public AbstractSkill getDefenseSkill() {
        return defenseSkill;
    }

    public AbstractSkill getMarkSkill() {
        return markSkill;
    }

    public void setMarkSkill(AbstractSkill markSkill) {
        this.markSkill = markSkill;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the array itself, so writes into it change this template's resistances.
     */
    public float[] getResist() {
        return resist;
    }

    public void setResist(float[] staticResist) {
        this.resist = staticResist;
    }

    public float getPhysicResist() {
        return resist[0];
    }

    public float getMagicResist() {
        return resist[1];
    }

    public float getGenAggroCoef() {
        return genAggroCoef;
    }

    public AbstractSkill[] getSkillTab() {
        return skillTab;
    }

    public boolean isMarkActivated() {
        return markActivated;
    }

    public void setMarkActivated(boolean markActivated) {
        this.markActivated = markActivated;
    }
}
