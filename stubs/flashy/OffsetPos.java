// Stand-in for the host game's fixed point position (a dispensed item's start point): three doubles.
package flashy;

public class OffsetPos implements Positioned {
	private final double x;
	private final double y;
	private final double z;

	public OffsetPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public double getX() {
		return this.x;
	}

	@Override
	public double getY() {
		return this.y;
	}

	@Override
	public double getZ() {
		return this.z;
	}
}
