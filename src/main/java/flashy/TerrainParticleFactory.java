package flashy;

import java.lang.invoke.MethodHandles;

/**
 * Creates a TerrainParticle with speed, using the item stack built from the id held in the
 * parameter array. The meta value passed on is chosen from the parameters when Flags.isFlagB() is
 * true. In that case a short array yields a fixed meta and a longer one yields a later entry. When
 * the flag is false the array length itself is passed as the meta.
 */
public class TerrainParticleFactory implements ParticleFactory 
{
	// generated seed
	private static final long seed = CachedNode.combine(0x81ef8b76d0e143fdL^0x8d4c7b3b64bfd544L, 0xc679f25fab3ca6a3L^0x506e43003547ef45L,
			MethodHandles.lookup().lookupClass()).findNext(0x1d7838939ccec738L^0x1d783d6b1597a353L);
	public static boolean guard;
	@Override
	public Particle create(int id, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) 
	{
		long key = seed^0x25bdb7464811d8ceL^0x25bd8a3024362be4L;
		
		int HideousFuckingHack;
		boolean dummy = Flags.isFlagB();
		// The meta starts as the number of parameters and keeps that value unless the flag branch
		// replaces it.
		HideousFuckingHack = parameters.length;
		if(dummy)
		{
			if(HideousFuckingHack <= (int)((long)-1606259732^-1606259731))
				HideousFuckingHack = (int)((long)2001699376^2001699376);
			else
			{
				if(guard) throw null;
				HideousFuckingHack = parameters[(int)((long)770422915^770422914)];
				if(guard) throw null;
				if(guard) throw null;
			}
		}
		else if(guard) throw null;
		// An empty parameter array makes the item id read throw ArrayIndexOutOfBoundsException.
		return new TerrainParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn, ItemStack.fromId(parameters[(int)((long)-52432300^-52432300)]), HideousFuckingHack);
	}

}
