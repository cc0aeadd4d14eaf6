package flashy;

/**
 * Posted on the client's event bus when the player moves; a listener may set the horizontal
 * movement.
 */
public class Vec33 {
	private double x;
	private double z;

	public Vec33(double x, double z) {
		this.x = x;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getZ() {
		return z;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setZ(double z) {
		this.z = z;
	}
}
