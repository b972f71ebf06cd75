/*
 * Defines a game skill whose settings come from a SkillEnum and whose tunable numbers live in a
 * StateObserver keyed by SkillStateEnum. The constructor copies the enum's data and orders its
 * iterations. It then creates every state at its default value and overwrites the ones the enum's
 * modifier settings cover. Getters read either the local observer or, through getValueFromManager,
 * the owner's skill manager, which may hold modified values. Subclasses supply the effects and the
 * start, impact and end hooks, and printMe formats power, cooldown, energy and range for display.
 */
package Skill;

import CustomListener.State;
import CustomListener.StateObserver;

import Effect.CoolDownEffect;

import Entity.Entity_2;
import Entity.GameCharacter;

import Enum.InteractionEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Interaction.Interaction_2;

import Manager.GameManager;

import Requests.ActionRequest;

import LanneTia.ModifierSetting;

import Tools.Tools_2;

import com.jme3.bullet.collision.PhysicsCollisionEvent;
import com.jme3.math.FastMath;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.Observer;
import java.util.TreeMap;

public abstract class AbstractSkill extends Interaction_2 implements Observer, StateObserver.ObserverUser<StateObserver<SkillStateEnum>, SkillStateEnum> {

    private static final long serialVersionUID = 1L;

    /**
     * Copied once from the enum; only its length is used here, while the name getters read the
     * enum directly.
     */
    protected final String[] animName;
    protected int powerType = 0;
    protected String shortCutRef;
    protected boolean actionLocker = true;
    protected float customPower;
    protected StateObserver<SkillStateEnum> observer;
    protected SkillEnum skillEnum;
    protected Node caster, controlledModel;
    protected int iterationIndex;
    /**
     * TreeMap keeps iterations sorted by their order number, so iteration with keys 2, 0, 1 is
     * walked as 0, 1, 2.
     */
    protected TreeMap<Integer,IterationSettings> iteration = new TreeMap<>();
    /**
     * -1 is the unset value until setTemplateTabIndex is called.
     */
    protected int templateTabIndex = -1;
    protected SkillSideApply sideApply;

    public AbstractSkill(SkillEnum skillEnum) {
        this.skillEnum = skillEnum;
        this.name = skillEnum.name();
        this.stt = skillEnum.getSkillType();
        this.powerType = skillEnum.getPowerType();
        this.effect = skillEnum.getEffect();
        this.sideApply = skillEnum.getSkillSideApply();

        this.animName = skillEnum.getAnim();

        if (skillEnum.getIteration() != null) {// fill iterationList
            for (IterationSettings iterationSettings : skillEnum.getIteration()) {
                // Two settings with the same order overwrite each other, so only the last one is
                // kept.
                iteration.put(iterationSettings.getOrder(), iterationSettings);
            }
        }

        // Must run before createAllState, because createState adds to the observer that iniObs
        // creates.
        this.iniObs(name);
        this.createAllState(SkillStateEnum.values());
        /*
         ***Fill all states from modifier***
         */
        for (ModifierSetting modifierSetting : skillEnum.getSettings().values()) {
            // Runs after createAllState, so these enum values replace the defaults for the states
            // that have a modifier setting.
            this.getObserver().setValue(modifierSetting.getSkillStateEnum(),
                    skillEnum.getValue(modifierSetting.getSkillStateEnum()));
        }

        // Both setters write observer states, so they also depend on the states already existing.
        this.setRealmOnly(skillEnum.isRealmOnly());
        this.setSelfUseOnly(skillEnum.isSelfUse());
    }

    /*
     ***Functions***
     */
    public abstract boolean consumeIteration(AdvancedSkillManager advancedSkillManager, Spatial characterSpatial, Spatial targetSpatial);

    public abstract void buildFX(Node worldNode);

    public abstract void apply(AdvancedSkillManager skillManager,
            Spatial characterSpatial,
            IterationSettings iterationSettings);

    public abstract void onStart();

    public abstract void onImpact(Spatial target, PhysicsCollisionEvent event);

    public abstract void onEnd();

    public abstract Node getControlledModel();

    public short getScore() {
        return 0;
    }

    @Override
    public String printMe(Object... object) {
        String nameString = getSkillEnum().getDisplayName();
        String effectString = "";
        // Power comes from the game manager's formula using the owner's buffed main stat, weapon
        // speed and bonus, this skill and the owner's tier.
        float pw = (float) GameManager.getSkillPowerFromChar(this.owner, this.owner.getValueAndBuff(this.owner.getTemplateEnum().getMainStat()).floatValue(),
                owner.getWeaponSpeed(), owner.getWeaponBonus(),
                this, (int) owner.getRefTier());

        String pwString;
        if (pw != 0) {
            // Any non-zero power is shown as at least 1 in magnitude, so -0.4 is displayed as 1
            // and -7 as 7.
            float pw2 = Math.max(1, Math.abs(pw));
            pwString = "Power ";
            pwString += " " + Tools_2.fCut(pw2);
            pwString += "  ";

        } else {
            pwString = "Power  N/A  ";
        }
        pwString += "Cd ";
        // The cooldown is divided by 1000 before formatting, so 2500 becomes 2.5 and is shown with
        // an s suffix.
        pwString += " " + Tools_2.fCut(this.getValueFromManager(SkillStateEnum.Cooldown) / 1000) + "s" + "";

        effectString = "Energy cost " + " " + Tools_2.fCut(getValueFromManager(SkillStateEnum.Energy));
        effectString += " Range  " + Tools_2.fCut(getValueFromManager(SkillStateEnum.Range)) + "m";

        // Three lines: the display name, then power and cooldown, then energy cost and range.
        return nameString + System.lineSeparator() + pwString + System.lineSeparator() + effectString;
    }

    @Override
    public void fireCD() {
        // Cooldown is started as an effect on the owner that is tied to this skill.
        owner.addEffect(new CoolDownEffect(owner, this));
    }

    @Override
    public Byte use(GameCharacter compiled, GameCharacter compiler, ActionRequest aRequest) {
        // None of these use overloads is supported; each one throws whenever it is called.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(Class<? extends Entity_2> e, GameCharacter compiler) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <H> Byte use(H compiled, GameCharacter compiler) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter compiled, GameCharacter compiler) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /*
     ***State Observer***
     */
    @Override
    public final void iniObs(String ownerDesc) {
        // Each call creates a new observer and discards any states added before it.
        observer = new StateObserver<>(ownerDesc);
    }

    /**
     * Gives every SkillStateEnum constant a state, so later getState calls find one for any key.
     */
    @Override
    public final <H> void createAllState(SkillStateEnum[] vStateEnum) {
        for (SkillStateEnum stateEnum : vStateEnum) {
            createState(stateEnum, stateEnum.getDefaultValue());
        }
    }

    @Override
    public final <H> void createState(SkillStateEnum kStateEnum, H defaultValue) {
        createState(kStateEnum, new State<>(kStateEnum.name(), defaultValue));
    }

    @Override
    public <H> void createState(SkillStateEnum kStateEnum, State<H> state) {
        // The state is linked back to this skill before it is added to the observer.
        state.setOwner(this);
        observer.addNewState(kStateEnum, state);
    }

    @Override
    public final StateObserver<SkillStateEnum> getObserver() {
        return observer;
    }

    /*
     ***Getter-Setter***
     */
    public Float getValueFromManager(SkillStateEnum skillStateEnum) {
        // Falls back to 0 and logs when the owner's skill manager lookup throws, including when
        // there is no owner or manager.
        Float value = 0f;
        try {
            value = owner.getSkillManager().getValue(this, skillStateEnum);
        } catch (Exception e) {
            tl(skillStateEnum + " from " + name + " not found in " + owner.getName() + " skillManager");
        }
        return value;
    }

    public Float getModifiedCoolDownFromManager() {
        return getValueFromManager(SkillStateEnum.Cooldown);
    }

    /**
     * Reads the local, unmodified state; the cast means only Float-valued states can be read this
     * way.
     */
    public Float getValue(SkillStateEnum skillStateEnum) {
        return (Float) getObserver().getState(skillStateEnum).getValue();
    }

    /**
     * Reads the enum's settings entry for that state rather than the observer.
     */
    public float getHiddenValue(SkillStateEnum skillStateEnum) {
        return skillEnum.getSettings().get(skillStateEnum).getHiddenValue();
    }

    public void setRange(float range) {
        this.getObserver().setValue(SkillStateEnum.Range, range);
    }

    public Float getRange() {
        return getValue(SkillStateEnum.Range);
    }

    public void setPower(float power) {
        this.getObserver().setValue(SkillStateEnum.Power, power);
    }

    public Float getPower() {
        return getValue(SkillStateEnum.Power);
    }

    public void setCastTime(float castTime) {
        this.getObserver().setValue(SkillStateEnum.Cast, castTime);
    }

    public Float getCastTime() {
        return getValue(SkillStateEnum.Cast);
    }

    public final void setSelfUseOnly(boolean selfOnly) {
        this.getObserver().setValue(SkillStateEnum.SELF_ONLY, selfOnly);
    }

    /**
     * Boolean counterpart of getValue for the SELF_ONLY state set in the constructor.
     */
    public final Boolean isSelfUseOnly() {
        return (Boolean) this.getObserver().getState(SkillStateEnum.SELF_ONLY).getValue();
    }

    public String getCastFX() {
        return skillEnum.getCastFX();
    }

    public String getMotionFx() {
        return skillEnum.getMotionFX();
    }

    public String getImpactFX() {
        return skillEnum.getImpactFX();
    }

    public String getHitFX() {
        return skillEnum.getHitFX();
    }

    /**
     * With a caster, the key joins name, caster name and instance id with underscores; without
     * one, it is just the name.
     */
    public String getSkillKey() {
        if (caster != null) {
            return name + "_" + caster.getName() + "_" + instanceId;
        }
        return name;
    }

    public Node getCaster() {
        return caster;
    }

    public void setCaster(Node caster) {
        this.caster = caster;
    }

    public TreeMap<Integer,IterationSettings> getIteration() {
        return iteration;
    }

    public SkillEnum getSkillEnum() {
        return skillEnum;
    }

    public InteractionEnum getInteractionEnum() {
        return skillEnum.getInteraction();
    }

    public int getTemplateTabIndex() {
        return templateTabIndex;
    }

    public void setTemplateTabIndex(int templateTabIndex) {
        this.templateTabIndex = templateTabIndex;
    }

    public SkillSideApply getSideApply() {
        return sideApply;
    }

    public boolean isActionLocker() {
        return actionLocker;
    }

    public void setActionLocker(boolean actionLocker) {
        this.actionLocker = actionLocker;
    }

    /**
     * jME's nextRandomInt includes both bounds, so three animations give ids 0, 1 or 2.
     */
    public int getRandomAnimId() {
        return FastMath.nextRandomInt(0, animName.length - 1);
    }

    /**
     * Indexes the enum's array directly, so the id must be below its length.
     */
    public String getAnimName(int id) {
        return skillEnum.getAnim()[id];
    }

    public String getAnimName() {
        return skillEnum.getAnim()[0];
    }

    public String[] getAnimList() {
        return skillEnum.getAnim();
    }

    public int getPowerType() {
        return powerType;
    }

    public void setPowerType(int powerType) {
        this.powerType = powerType;
    }

    public String getShortCutRef() {
        return shortCutRef;
    }

    public void setShortCutRef(String shortCutRef) {
        this.shortCutRef = shortCutRef;
    }

    public float getCustomPower() {
        return customPower;
    }

    public void setCustomPower(float customPower) {
        this.customPower = customPower;
    }

}
