package StateEnum;

/**
 * 
 * NORMAL: the entity is not currently fighting anything, or nothing is attacking it
 * AGGRO: the entity is fighting something, or being attacked
 *
 */
public enum FightState {
	NORMAL (0),
	AGGRO (1);
	
	protected int value;
	
	FightState(int i){
		this.value = i;
	}
	
	/**
	 * The int code is narrowed to byte; both codes fit.
	 */
	public byte getValue(){
		return (byte)this.value;
	}
}
