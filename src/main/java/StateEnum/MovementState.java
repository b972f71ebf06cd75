package StateEnum;

/**
 * ROAMING = PNJ roaming on the map
 * STATIC = PNJ cannot move because he's fighting, doing anything else, stay at his spawn
 * STICK = PNJ like ROAMING but, he's sticked to a player controled Avatar
 * 
 * Caution, not use for userControlled only for AI. 
 * User move should be defined by input buttons
 *
 */
public enum MovementState {
	ROAMING, STATIC, STICK;
}
