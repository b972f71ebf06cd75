/*
 * Lists skill properties, each with a default value, a modifiable flag, a unit suffix, a
 * description and a coefficient. All the overloaded constructors pass their values on to the
 * five-argument constructor. Any argument a constructor lacks is filled in as modifiable false,
 * unit "", description "" and coefficient 1. Default values are boxed according to their literals,
 * so the values mix Integer, String, Float and Boolean.
 */
package Enum;

import CustomListener.ObjectStateUser;

public enum SkillStateEnum implements ObjectStateUser {
    /**
     * The literal -1 is boxed to an Integer and goes through the single-Object constructor. The
     * result is not modifiable, has no description and has a coefficient of 1.
     */
    Id(-1),
    Name("defaultName"),
    /**
     * This overload takes the description before the modifiable flag, so Power ends up modifiable
     * with an empty unit.
     */
    Power(0f, "Increases the Power of the skill.", true),
    ManaLeech(0f, true, "%", "Increases the amount of Energy stolen."),
    LifeLeech(0f, true, "%", "Increases the amount of Health stolen."),
    /**
     * Passes 0.01f explicitly, so getCoef returns 0.01 here. Constants that omit the last argument
     * get 1.
     */
    AttributePercent(0f, true,"%", "modifies an attribute value.",0.01f),
    Attribute(0f, "modifies attribute value.",true),    
    Range(0f, true,"m", "Improves the Range of the skill."),
    /**
     * Uses the (Object, boolean, String) overload, so Cast has the unit "s" and an empty
     * description.
     */
    Cast(0f, true,"s"),
    Cooldown(0f, true,"s", "Decreases the Cooldown of the skill."),
    Radius(0f, true,"m", "Improves the Radius of the skill."),
    Energy(0f, true,"", "Decreases the Energy cost of the skill."),

    Snare(0f, true,"%", "Reduces target's movement speed."),
    Mute(0f, true,"s", "Improves the Length of the Mute effect."),
    Mastery(0f, true,"%", "Increases the chance to perform a critical strike."),
    Efficient(0f, true,"%", "Increases bonus granted by critical effect."),
    Protection(0f, true,"%", "Increases the amount of Health used for Protection."),
    Resilience(0f, "Increases the total amount of damage absorbed by Barrier.",true),
    Length(0f, true,"s","Increases the Length of the effect."),
    Weakness(0f, true,"%","Increases all damage inflicted to the target."),
    Frailness(0f, true,"%","Decreases target's Magical Resistance.",0.01f),
    
    MindBarrier(0f, true,"%","Increases the Magical Resistance."),
    BodyBarrier(0f, true,"%","Increases the Physical Resistance."),
    Resistance(0f, true,"%","Increases all Resistances.",0.01f),
    Reinforced(0f, true,"%","Increases the Armor Factor.",0.01f),
    Destruction(0f, true,"%","Decreases target's Armor Factor.",0.01f),
    Fervour(0f, "Increases Energy regeneration bonus.",true),
    Vigor(0f, "Increases Health regeneration bonus.",true),
    Sentence(0f, true,"%", "Increases the chance of dealing extra damage.",0.01f),
    IronWill(0f, true,"%", "Reinforce the Will.",0.01f),

    Dexterity(0f, true,"%", "Reinforce the Dexteriy.",0.01f),
    Amplification(0f, true,"%", "Increases the Power of additional effect.",0.01f),
    Saturation(0f, true,"%", "Increases the chance to trigger an additional effect.",0.01f),
    Blessing(0f, true,"%", "Defines the Health treshold below which Yshante blessing is fired.",0.01f),
    Ruthless(0f, true,"%", "Increases damage when attacking from behind.",0.01f),
    Harassment(0f, true,"%", "Reduces target’s damage."),
    Rage(0f, true,"%", "Increases Power and chances to perform a critical strike."),
    Mirror(0f, true,"%", "Increases amount of Power converted."),
    Restitution(0f, true,"%", "Increases the amount of Energy restored on each strike."),
    Defense(0f, true,"%", "Increases chances to block an attack."),
    Sharing(0f, true,"%", "Increases the percent of Protection shares with teammate."),
    Celerity(0f, true,"%", "Reduces time between attacks."),
    Dazzle(0f, true,"%", "Increases time between target’s attacks."),
    Speed(0f, true,"", "Increases the Run Speed."),
    Fortune(0f, true,"%", "Increases the Fortune."),
    Purity(0f, true,"%", "Increases the main attribute.",0.01f),
    Immunity(0f, true,"s", "Avoid all forms of attack for a short time."),
    /**
     * The true here is the default value, not the modifiable flag. The single-Object constructor
     * leaves UP not modifiable.
     */
    UP(true),
    /**
     * 0f is boxed to a Float default value. The constant is not modifiable and has no unit or
     * description.
     */
    REALM_ONLY(0f),
    SELF_ONLY(false),
    ACTIVE(false);

    /**
     * Declared as Object because the defaults mix Integer, String, Float and Boolean values.
     */
    private final Object defaultValue;
    private final boolean modifiable;
    /**
     * The "" initializer is always replaced, because every constructor path ends in the
     * five-argument constructor, which assigns unit.
     */
    private String unit = "";
    private String desc;
    private final float coef;

    private SkillStateEnum(Object defaultValue) {
        this(defaultValue, "");
    }

    /**
     * Takes a description only, so the constant is not modifiable, has an empty unit and has a
     * coefficient of 1.
     */
    private SkillStateEnum(Object defaultValue, String desc) {
        this(defaultValue, false, "", desc,1);
    }

    private SkillStateEnum(Object defaultValue, boolean modifiable) {
        this(defaultValue, modifiable, "", "",1);
    }

    private SkillStateEnum(Object defaultValue, String unit, String desc) {
        this(defaultValue, false, unit, desc,1);
    }

    /**
     * Takes the same values as the overload at 331 with the string and boolean in the other order.
     * Java chooses between them by the order of the argument types.
     */
    private SkillStateEnum(Object defaultValue, String desc, boolean modifiable) {
        this(defaultValue, modifiable, "", desc,1);
    }

    private SkillStateEnum(Object defaultValue, boolean modifiable, String unit) {
        this(defaultValue, modifiable, unit, "",1);
    }

    private SkillStateEnum(Object defaultValue, boolean modifiable, String unit, String desc) {
        this(defaultValue, modifiable, unit, desc,1);
    }
    /**
     * Every other constructor ends here. This is the only place the fields are assigned.
     */
    private SkillStateEnum(Object defaultValue, boolean modifiable, String unit, String desc, float coef) {
        this.defaultValue = defaultValue;
        this.modifiable = modifiable;
        this.unit = unit;
        this.desc = desc;
        this.coef = coef;
    }

    public float getCoef() {
        return coef;
    }
   
    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public String getUnit() {
        return unit;
    }

    public String getDesc() {
        return desc;
    }
}
