/*
 * Adds to a position the World it belongs to.
 */
package flashy;

public interface WorldPositioned extends Positioned {
	World getWorld();
}
