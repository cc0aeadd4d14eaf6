/*
 * A GravityParticle that passes 2.5 as its extra float constructor argument and adds nothing else.
 */
package flashy;

public class SizedParticle extends GravityParticle {
	public static boolean assertionsDisabled;


	protected SizedParticle(final World world, final double x, final double y, final double z,
			final double vx, final double vy, final double vz) {
		super(world, x, y, z, vx, vy, vz, 2.5f);
	}
}
