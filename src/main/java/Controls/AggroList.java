package Controls;

/**
 * Aggro list of an AI control; the aggro itself is kept by the character's AggroManager.
 */
public class AggroList {
}
