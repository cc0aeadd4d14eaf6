package flashy;

/**
 * Posted on the client's event bus before (pre) and after the player's update; a listener may set
 * the horizontal motion.
 */
public class Orientation {
	private final boolean pre;
	private double motionX;
	private double motionZ;

	public Orientation(boolean pre) {
		this.pre = pre;
	}

	public boolean isPre() {
		return pre;
	}

	public void setMotionX(double motionX) {
		this.motionX = motionX;
	}

	public void setMotionZ(double motionZ) {
		this.motionZ = motionZ;
	}
}
