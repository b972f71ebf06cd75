package Enum;

/**
 * Each constant states, in order, whether it needs a movable sphere, collision detection and a
 * target.
 */
public enum TargetingTypeEnum {
	self(false, false, false) , single(false, false, true),
	motionSingle(false, false, true) , aoe(false, true, true),
	motionArea(false, true, false) , motionAura(false, true, false),
	ShadowWalk(false, true, true), //should be only a target issus of thoses zones.
	charge(true, true, false), pbaoe(false, true, false),
	pbaoeArea(false, true, false), gtaoe(true, true, false),
	gtaoeArea(true, true, false);

	//do we need a movable sphere collision detection
	private final boolean movableSphereNeeded;
	//do t we need a collision detection
	private final boolean colDetectionNeeded;
	//is a target needed ? 
	private final boolean targetNeeded;

	TargetingTypeEnum(boolean movableSphereNeeded, boolean colDetectionNeeded,
			boolean targetNeeded) {
		this.movableSphereNeeded = movableSphereNeeded;
		this.colDetectionNeeded = colDetectionNeeded;
		this.targetNeeded = targetNeeded;
	}

	public boolean isMovableSphereNeeded() {
		return movableSphereNeeded;
	}

	public boolean isColDetectionNeeded() {
		return colDetectionNeeded;
	}

	public boolean isTargetNeeded() {
		return targetNeeded;
	}

	/**
	 * Anything other than self, single and motionSingle counts as an area type, including charge,
	 * which needs no target. A new single-target constant must be excluded here as well.
	 */
	public boolean isAoe() {
		return !equals(self) && !equals(single) && !equals(motionSingle);
	}
}
