/*
 * Defines the fixed set of character stats, from level and faction to attributes and derived
 * ratings. Each carries a display label, a boxed default value, an attribute flag, an optional
 * description and an optional link to another stat with a coefficient. Constants are built through
 * a chain of constructors that all end in the seven-argument one, so the shorter forms fill in
 * defaults. Some constants override getConvertCoef, which convert divides by. Three static arrays
 * group stats for random selection and for the classic or special membership checks.
 */
package Enum;

import CustomListener.ObjectStateUser;

import Tools.Tools_2;

import com.jme3.math.FastMath;

import java.util.Arrays;

public enum ObjectStateEnum implements ObjectStateUser {

    //SuperState
    MAX_AGGRO("MaxAggro", -1f, false, null),
    /**
     * Super states pass attributeState false, unlike every later constant; their defaults are 1
     * for Lvl, -1 for MaxAggro and 0 for the rest.
     */
    LVL("Lvl", 1f, false, null), XP("Xp", 0f, false, null), HP("HP", 0f, false, null), MP("EP", 0f, false, null), HPMP("Hp and Ep", 0f, false, null), FACTION("Faction", 0f, false, null),
    RACE("Race", 0f, false, null), TEMPLATE("Template", 0f, false, null),
    //Attribute
    STRENGTH("Strength", "Warrior's main attribute. Also increase the power bonus of a critical effect."),
    DEXTERITY("Dexterity", "Executor's main attribute. Also increase your chance to avoid an attack."), WILL("Will", "Guardian's main attribute. Also increase your maximum Health."),
    INTELLIGENCE("Intelligence", "Archmage's main attribute. Also increase your maximum Energy."), SPIRIT("Spirit", "Priest's main attribute. Also increase your chance to land a critical strike."),
    RESPHY("Physical Resist.", "Increase physical damage reduction."), RESMAG("Magical Resist.", "Increase magical damage reduction."),
    /**
     * A linked attribute must be declared above the constant that names it, because a constant
     * cannot refer to a later constant in its own arguments; here MAXHP links to WILL with
     * coefficient 100 and divides by 50 in convert.
     */
    MAXHP("Health", 0f, true, WILL, 100f, false, "Increase your maximum Health.") {
                @Override
                public float getConvertCoef() {
                    return 50f;
                }
            },
    MAXMP("Energy", 0f, true, INTELLIGENCE, 100f, false, "Increase your maximum Energy.") {
                @Override
                public float getConvertCoef() {
                    return 50f;
                }
            },
    /**
     * Regeneration stats have no link but pass a coefficient of 0, while the chained constructors
     * use -1 when there is no link, so an absent link shows as either value.
     */
    REGENHP("Vigor", 5f, true, null, 0f, false, "Increase your Health regeneration.") {
                @Override
                public float getConvertCoef() {
                    return 250f;
                }
            },
    REGENMP("Fervour", 5f, true, null, 0f, false, "Increase your Energy regeneration.") {
                @Override
                public float getConvertCoef() {
                    return 250f;
                }
            },
    CRITICS("Critical Rate", 5f, true, SPIRIT, 35f, false, "Increase your chance to perform a critical effect.") {
                @Override
                public float getConvertCoef() {
                    return 50f;
                }
            },
    CRITDMG("Critical Strike", 0f, true, STRENGTH, 50f, false, "Increase the damage of all critical effects.") {
                @Override
                public float getConvertCoef() {
                    return 100f;
                }
            },
    CELERITY("Celerity", 100f, true, "Increase your attack speed.") {
                @Override
                public float getConvertCoef() {
                    return 50f;
                }
            },
    RUNSPEED("Run Speed", "Increase your movement speed.") {
                @Override
                public float getConvertCoef() {
                    return 50f;
                }
            },
    FORTUNE("Fortune", 0f, true, "Increase your chance to find magical item.") {
                @Override
                public float getConvertCoef() {
                    return 100f;
                }
            },
    //Absorb
    AF("Armor factor", "Increase all damage reduction."),
    DEFENSE("Defense", 5f, true, DEXTERITY, 20f, false, "Increase your chance to block an attack."),
    //Scalair
    POWERCOEF("Damage Bonus", 0f, true, "Increase all skill power.") {
        @Override
        public float getConvertCoef() {
            return 100f;
        }
    },
    DEFCOEF("Absorbtion Bonus", 0f, true, "Increase all damage reduction.") {
        @Override
        public float getConvertCoef() {
            return 100f;
        }
    };

    //Utils
    public static ObjectStateEnum[] statList = new ObjectStateEnum[]{MAXHP, MAXMP, STRENGTH, DEXTERITY, WILL, INTELLIGENCE, SPIRIT, AF, DEFENSE, DEFCOEF, REGENHP, REGENMP, RESPHY, RESMAG, CRITICS, CRITDMG, CELERITY, RUNSPEED, FORTUNE, POWERCOEF};
    public static ObjectStateEnum[] classicStatList = new ObjectStateEnum[]{STRENGTH, DEXTERITY, WILL, INTELLIGENCE, SPIRIT, RESPHY, RESMAG};
    public static ObjectStateEnum[] specialStatList = new ObjectStateEnum[]{MAXHP, MAXMP, REGENHP, REGENMP, CRITICS, CRITDMG, CELERITY, RUNSPEED, FORTUNE};
    private final Object defaultValue;
    private final boolean attributeState;
    private final String displayText;
    private final ObjectStateEnum linkedAttribute;
    /**
     * Holds -1 for any constant built through the shorter constructors.
     */
    private final float linkedAttributeCoef;
    /**
     * Not final, but nothing here assigns desc or isPercentUnit after construction.
     */
    private String desc;
    private boolean isPercentUnit;

    private ObjectStateEnum(String displayText) {
        this(displayText, 0f, true, null);
    }

    private ObjectStateEnum(String displayText, String desc) {
        this(displayText, 0f, true, desc);
    }

    private ObjectStateEnum(String displayText, Object defaultValue) {
        this(displayText, defaultValue, true, null);
    }

    /**
     * Leaves linkedAttribute null, its coefficient at -1 and isPercentUnit false.
     */
    private ObjectStateEnum(String displayText, Object defaultValue, boolean attributeState, String desc) {
        this(displayText, defaultValue, attributeState, null, -1, false, desc);
    }

    private ObjectStateEnum(String displayText, Object defaultValue, boolean attributeState, ObjectStateEnum linkedAttribute, float linkedAttributeCoef, boolean isPercentUnit, String desc) {
        this.defaultValue = defaultValue;
        this.attributeState = attributeState;
        this.displayText = displayText;
        this.linkedAttribute = linkedAttribute;
        this.linkedAttributeCoef = linkedAttributeCoef;
        this.isPercentUnit = isPercentUnit;
        this.desc = desc;
    }

    /**
     * nextRandomInt takes inclusive bounds, hence length - 1 as the maximum; the array must not be
     * empty, because index 0 would then be out of range.
     */
    public static ObjectStateEnum getRandomStat(ObjectStateEnum[] oses) {
        return oses[FastMath.nextRandomInt(0, oses.length - 1)];
    }

    public String formatDecimalValue(float value) {
        String prefix = "";
        String result;
        // Whole values, whose remainder by 1 is exactly 0, print through an int cast with no
        // decimals, so 12.0 gives "12."; other values go through Tools_2.fCut with 1 as its second
        // argument, and a trailing period is added in both cases.
        if ((value % 1) == 0) {
            result = prefix + (int) value + ".";
        } else {
            result = prefix + Tools_2.fCut(value, 1) + ".";
        }
        return result;
    }

    /**
     * Rounds up before dividing by the constant's divisor: for MAXHP, 149.2 becomes 150, and 150 /
     * 50 gives 3.0; for REGENHP, 100 / 250 gives 0.4.
     */
    public float convert(float value) {
        return FastMath.ceil(value) / getConvertCoef();
    }

    public boolean isClassicStat() {
        // Scans a list view over the array, so membership follows the array's contents at call
        // time.
        return Arrays.asList(classicStatList).contains(this);
    }

    public boolean isSpecialStat() {
        return Arrays.asList(specialStatList).contains(this);
    }

    public boolean isPercentUnit() {
        return isPercentUnit;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Divisor used by convert; constants with no body of their own, such as STRENGTH or DEFENSE,
     * keep 1, so for them convert only rounds up.
     */
    public float getConvertCoef() {
        return 1f;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public boolean isAttributeState() {
        return attributeState;
    }

    public String getDisplayText() {
        return displayText;
    }

    public ObjectStateEnum getLinkedAttribute() {
        return linkedAttribute;
    }

    public float getLinkedAttributeCoef() {
        return linkedAttributeCoef;
    }
}
