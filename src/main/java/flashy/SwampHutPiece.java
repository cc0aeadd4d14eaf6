package flashy;

import java.util.Random;

/**
 * The swamp-hut piece of the scattered-structure start (ScatterTile, its Biome.forestHills case): a piece
 * with its position only. The hut's size and layout are not in the project: the piece is one block
 * large, and its building (tryPlace, ShapeFeature's) places nothing.
 */
public class SwampHutPiece extends EncryptedStringBase
{
	public SwampHutPiece(Random random, int x, int z)
	{
		super(random, x, 64, z, 1, 1, 1);
	}
}
