package StateEnum;

/**
 * ALIVE means the mob is active
 * DEAD means invisible, in respawn time
 */
public enum LivingState {
	ALIVE, DEAD;
}
