/*
 * Creates a FadingParticle3 from the given position and velocity; the type and meta arguments are
 * ignored.
 */
package flashy;

public class FadingParticle3Factory implements ParticleFactory {
	public static boolean assertionsDisabled;
	
	@Override
	public Particle create(final int type, final World world, final double x, final double y, final double z,
			final double vx, final double vy, final double vz, final int[] meta) {
		return new FadingParticle3(world, x, y, z, vx, vy, vz);
	}
}
