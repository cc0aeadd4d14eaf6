// Stand-in for the host game's projectile interface: something that can be launched along a heading.
package flashy;

public interface MoveListener {
	void onMove(double x, double y, double z, float speed, float inaccuracy);
}
