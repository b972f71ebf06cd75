/*
 * Maps each race to its faction, default run speed and vital coefficient, and provides shared
 * multipliers for strafing, backward and forward movement.
 */
package Enum;

public enum RaceEnum {
    Human(FactionEnum.Merals,165f,1f),
    Skeleton(FactionEnum.Chaos,100f,0.75f),
    Chaos(FactionEnum.Chaos,120f,1f),
    Swarm(FactionEnum.Chaos,180f,0.35f),
    CorruptedHuman(FactionEnum.Chaos,150f,0.90f),
    Arachnid(FactionEnum.Chaos,100f,0.60f),
    Soul(FactionEnum.Chaos,50f,1f),
    Item(FactionEnum.Neutral,0f,1f),
    Merals(FactionEnum.Merals,0f,1f),
    Limon(FactionEnum.Chaos,25f,0.70f),

    ChaosItem(FactionEnum.Chaos,0f,1f),
    ;

    private final FactionEnum faction;
    /**
     * Zero for Item, Merals and ChaosItem, so any speed scaled from it by the coefficients below
     * stays zero.
     */
    private final float defaultRunSpeed;
    /**
     * Ranges from 0.35 for Swarm up to 1 for several races, such as Human.
     */
    private final float vitalCoef;

    //Coeff

    /**
     * Modifier applied with StrafeSpeed
     */
    public static final float STRAFE_SPEED_COEF = 0.66f;

    /**
     * Modifier applied with Move back
     */
    public static final float BACK_SPEED_COEF = 0.33f;

    /**
     * Modifier applied with Forward move
     */
    public static final float RUN_SPEED_COEF = 1.0f;

    RaceEnum(FactionEnum faction, float defaultRunSpeed, float vitalCoef) {
        this.faction = faction;
        this.defaultRunSpeed = defaultRunSpeed;
        this.vitalCoef = vitalCoef;
    }

    public FactionEnum getFaction() {
        return faction;
    }

    public float getDefaultRunSpeed() {
        return defaultRunSpeed;
    }

    public float getVitalCoef() {
        return vitalCoef;
    }
}
