/*
 * Two aggro states, each carrying a byte code of 0 or 1 that getValue returns widened to an int.
 */
package StateEnum;

public enum AggroState {
	CALM ((byte)0),
	AGGRO ((byte)1);
	
	private byte value;
	
	private AggroState(byte i) {
		this.value = i;
	}
	
	public int getValue(){
		return this.value;
	}
}
