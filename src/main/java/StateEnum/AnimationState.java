/*
 * Three animation states with no attached data; only their names and order are defined.
 */
package StateEnum;

public enum AnimationState {
	IDLE, MOVE, READY;

}
