// Stand-in for the host game's movement input: the forward/strafe axes and the jump/sneak flags the player reads; the base tick() sets nothing.
package flashy;

public class Limits {
	// (client) one movement input for the client: Kj and MotionHelper read these two statically
	public static float strafe;
	public static float forward;
	public boolean jump;
	public boolean sneak;

	public void tick() {
	}

	public float getForward() {
		return forward;
	}

	/** The strafe axis, under the name MotionHelper reads it. */
	public float getSpeed() {
		return strafe;
	}
}
