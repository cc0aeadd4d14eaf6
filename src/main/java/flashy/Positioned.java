/*
 * Exposes a point as three double coordinates.
 */
package flashy;

public interface Positioned {
	double getX();

	double getY();

	double getZ();
}
