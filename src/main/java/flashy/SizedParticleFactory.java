/*
 * Creates a SizedParticle at the given position and velocity, ignoring the type and meta
 * arguments.
 */
package flashy;

public class SizedParticleFactory implements ParticleFactory {
	public static boolean assertionsDisabled;
	
	@Override
	public Particle create(final int type, final World world, final double x, final double y, final double z,
			final double vx, final double vy, final double vz, final int[] meta) {
		return new SizedParticle(world, x, y, z, vx, vy, vz);
	}
}
