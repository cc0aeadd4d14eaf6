/*
 * Builds a BlockDustParticle for the block state whose id is meta[0], then tints it at once and
 * fixes the position its light is read from.
 */
package flashy;

public class BlockDustParticleFactory implements ParticleFactory {
	public static boolean assertionsDisabled;


	@Override
	public Particle create(final int type, final World world, final double x, final double y, final double z,
			final double vx, final double vy, final double vz, final int[] meta) {
		// An empty or null meta array throws here.
		final BindingState fromStateId = Block.getStateById(meta[0]);
		return new BlockDustParticle(world, x, y, z, vx, vy, vz, fromStateId).tintByBiome();
	}
}
