/*
 * Fills one structure tile at chunk (x, z) with pieces chosen by the biome at the chunk's centre
 * block, then calls initLayout. Plateaus (mesa, tundra) get a LayoutPiece, desert lakes and
 * mutated extreme hills get a TemplePiece, forest hills get a SwampHutPiece, and any other biome
 * gets no pieces.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ScatterTile extends Container2
{
	private static final long key12 = KeyProvider.bootstrap(0x9333bd7b4fbf45e9L ^ 0x73e5735a78bc250bL,
		0xcba69a0413cdfb69L ^ 0x5b45d8dc53512ae6L, MethodHandles.lookup().lookupClass())
		.derive(0xbef2987655be1c16L ^ 0xbef210bf4d1755b7L);

	// When set, the guarded paths below fail with a NullPointerException.
	public static boolean disabled;

	/**
	 * Leaves the tile with no position or pieces set by this class.
	 */
	public ScatterTile()
	{
		
	}
	
	public ScatterTile(final World world, final Random random, final int x, final int z)
	{
		super(x, z);
		final boolean b = Flags.debugFlag();
		Biome biome= world.getBiomeAt(new Vector32(x * 16 + 8, 0, z * 16 + 8));
		if (!b && biome != Biome.mesaPlateau && disabled)
		{
			throw null;
		}
		if (b)
		{
			// With the debug flag set, only a mesa plateau gets pieces, and it gets both.
			if (biome == Biome.mesaPlateau)
			{
				// Pieces are anchored at the chunk's block origin, x * 16 and z * 16.
				children.add(new TemplePiece(random, x * 16, z * 16));
				children.add(new LayoutPiece(random, x * 16, z * 16));
			}
		}
		else if (biome == Biome.mesaPlateau || biome == Biome.tundraPlateau)
		{
			children.add(new LayoutPiece(random, x * 16, z * 16));
		}
		else if (biome == Biome.desertLakes || biome == Biome.extremeHillsMutated)
		{
			children.add(new TemplePiece(random, x * 16, z * 16));
		}
		else if (biome == Biome.forestHills)
		{
			children.add(new SwampHutPiece(random, x * 16, z * 16));
		}
		// Runs even when no piece was added.
		initLayout();
	}

}
