package Skill;

/**
 * One parameter of an IterationSettings group.
 */
public class IterationParam {
}
