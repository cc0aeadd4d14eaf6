/*
 * Spawns an ItemCrackParticle for the block state whose id is read from the parameter array. One
 * block id is rejected by returning null, so callers must accept a null particle. Otherwise the
 * particle is tinted by biome before it is returned. The parameter array must hold the indexed
 * entry, or reading it throws ArrayIndexOutOfBoundsException.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ItemCrackParticleFactory implements ParticleFactory 
{
	// generated seed
		private static final long seed = CachedNode.combine(0xc5166a0eda308ddbL^0xc0e0ab556bdc0264L, 0x252a86af6fabe597L^0xe37e250b11895413L,
				MethodHandles.lookup().lookupClass()).findNext(0x7a56d9b491eaaa56L^0x7a56021457f97943L);
	public static boolean guard;

	@Override
	public Particle create(int id, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) 
	{
		long key = seed^0xa4ebc21631ec4ba0L^0xa4eba8ca77c5d4f0L;
		BindingState state = Block.getStateById(parameters[(int)((long)-1635210057^-1635210057)]);
		// The block type's id is compared with a fixed id; a match means no particle is created.
		if (Block.getId(state.getType()) == (int)((long)-322934098^322934097))
		{
			if(guard) throw null;
			return null;
		}
		// The caller receives whatever tintByBiome() returns for the new particle.
		return new ItemCrackParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn, state).tintByBiome();
	}

}
