/*
 * Creates a SmokeParticle3 of kind STATE_8 at the given position; velocity, type and meta are
 * ignored, since the particle starts still.
 */
package flashy;

public class SmokeParticle3Factory implements ParticleFactory {
	public static boolean assertionsDisabled;

	
	@Override
	public Particle create(final int type, final World world, final double x, final double y, final double z,
			final double vx, final double vy, final double vz, final int[] meta) {
		return new SmokeParticle3(world, x, y, z, BlockState2.STATE_8);
	}
}
