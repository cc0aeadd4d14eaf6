package flashy;

/**
 * Which way a tween's value is moving toward its target.
 */
public enum Direction {
   GROWING,
   SHRINKING,
   STATIONARY;
}
