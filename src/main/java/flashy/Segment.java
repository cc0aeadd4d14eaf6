/*
 * One beam piece: the float array it was built from and a block count starting at 1, raised by
 * tick.
 */
package flashy;

public class Segment {

	private final float bounds[];
	private int ticks;

	protected void tick() {
		ticks++;
	}
	public int getTicks() {
		return ticks;
	}
	public Segment(float af[]) {
		bounds = af;
		ticks = 1;
	}
	public float[] getBounds() {
		return bounds;
	}
}
