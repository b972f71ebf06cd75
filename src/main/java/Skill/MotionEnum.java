/*
 * Lists the motion presets, each pairing a friction start distance with optional emitter names
 * read by motion controls.
 */
package Skill;

public enum MotionEnum {

    F25_WithEmitter(0.25f, "Friction_FX", "Smoke_Emitter"),
    F50_WithEmitter(0.50f, "Friction_FX", "Smoke_Emitter"),
    /**
     * Has no emitters, so its emitter name getters return null.
     */
    F100_NoEmitter(1.00f);

    /**
     * All fields are final and set once per constant by the constructors below.
     */
    private final float frictionStartDistance;
    private final String motionEmitterName;
    private final String stopEmitterName;
    private final String emitterName;

    private MotionEnum(float distance) {
        this(distance, null, null);
    }

    private MotionEnum(float distance, String motionEmitterName, String emitterName) {
        frictionStartDistance = distance;
        this.motionEmitterName = motionEmitterName;
        this.stopEmitterName = motionEmitterName;
        this.emitterName = emitterName;
    }

    /**
     * @return the frictionStartDistance
     */
    public float getFrictionStartDistance() {
        return frictionStartDistance;
    }

    /**
     * @return the motionEmitterName
     */
    public String getMotionEmitterName() {
        return motionEmitterName;
    }

    /**
     * @return the stopEmitterName
     */
    public String getStopEmitterName() {
        return stopEmitterName;
    }

    public String getEmitterName() {
        return emitterName;
    }
}
