/*
 * Two spot kinds, MOB and MATERIAL, with no fields or methods.
 */
package StateEnum;

public enum SpotType {
	MOB,
	MATERIAL
}
