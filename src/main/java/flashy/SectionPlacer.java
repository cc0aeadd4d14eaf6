/*
 * Builds and draws one straight walkway piece of a structure: create fits a rotated 5 by 10 by 19
 * box at a point and rejects it if it leaves the allowed area or overlaps a listed piece,
 * distribute asks the base class to attach a follow-on piece, and tryPlace draws bricks, air and
 * fences in local coordinates x 0–4, z 0–18.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class SectionPlacer extends RoomGenerator
{
    public static boolean flowGuard;

    private static final long key20 = KeyDeriver.forClass( 0x9ff03cd664c68723L ^ 0x770991ac2cdc598cL, 0x45ef30893f0d015fL ^ 0xa830c4864da3c40cL, MethodHandles.lookup().lookupClass() ).derive( 0xd6dcb05df239ec58L ^ 0xd6dc0f1523ff394fL );


	@Override
	public void distribute( ShapeFeature compounds, List list, Random random )
	{
		// The cast means any ShapeFeature that is not a SlotRegistry throws ClassCastException
		// here.
		this.attachInDirection( (SlotRegistry) compounds, list, random, 1, 3, false );
	}

    public SectionPlacer()
    {
        
    }

    public SectionPlacer( int depth, Random random, BoundingBox boundingbox, Direction2 direction )
    {
        super( depth );
        this.orientation = direction;
        this.bounds = boundingbox;
    }

	public static SectionPlacer create( List list, Random random, int x, int y, int z, Direction2 direction, int depth )
	{
		final long magicKey = key20 ^ ( 0xf11750597549928eL ^ 0xf117703eca32bcaeL );
		BoundingBox boundingbox = BoundingBox.fromRotation( x, y, z, -1, -3, 0, 5, 10, 19, direction );

		// A null result means the piece was rejected, so callers must check for it before use.
		if( !( isInside( boundingbox ) && ShapeFeature.findOverlap( list, boundingbox ) == null ) )
		{
			return null;
		}

		if( flowGuard )
		{
			throw new NullPointerException();
		}
		SectionPlacer placer = new SectionPlacer( depth, random, boundingbox, direction );
		if( flowGuard )
		{
			throw new NullPointerException();
		}
		return placer;
	}


	@Override
	public boolean tryPlace( World world, Random random, BoundingBox boundingbox )
	{
		final long magicKey = key20 ^ ( 0x2e9ed5923d3ee221L ^ 0x2e9ebb66b97c6e62L );
		boolean inverse = Flags.checkLit();

		// The deck is solid brick two layers thick (y 3–4) across the full width and length.
		fillShellWithEdges( world, boundingbox, 0, 3, 0, 4, 4, 18, Blocks.brick.defaultState(), Blocks.brick.defaultState(), false );

		// Air clears only x 1–3 at y 5–7, leaving x 0 and x 4 for the low side rails drawn next.
		fillShellWithEdges( world, boundingbox, 1, 5, 0, 3, 7, 18, Blocks.air.defaultState(), Blocks.air.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 0, 5, 0, 0, 5, 18, Blocks.brick.defaultState(), Blocks.brick.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 4, 5, 0, 4, 5, 18, Blocks.brick.defaultState(), Blocks.brick.defaultState(), false );

		// Supports under the deck: a brick layer at y 2 under the first six rows (z 0–5) and the
		// last six (z 13–18).
		fillShellWithEdges( world, boundingbox, 0, 2, 0, 4, 2, 5, Blocks.brick.defaultState(), Blocks.brick.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 0, 2, 13, 4, 2, 18, Blocks.brick.defaultState(), Blocks.brick.defaultState(), false );

		// Lower still, y 0–1 is filled only under the end four rows, z 0–3 and z 15–18, so support
		// narrows toward the ground.
		fillShellWithEdges( world, boundingbox, 0, 0, 0, 4, 1, 3, Blocks.brick.defaultState(), Blocks.brick.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 0, 0, 15, 4, 1, 18, Blocks.brick.defaultState(), Blocks.brick.defaultState(), false );

		for( int i = 0; i <= 4; i++ )
		{
			if( flowGuard )
			{
				throw new NullPointerException();
			}

			// For each x, j = 0..2 fills columns at z 0, 1, 2 and the mirrored z 18, 17, 16,
			// starting at local height -1.
			for( int j = 0; j <= 2; j++ )
			{
				fillColumn( world, Blocks.brick.defaultState(), i, -1, j, boundingbox );

				fillColumn( world, Blocks.brick.defaultState(), i, -1, 18 - j, boundingbox );
			}

			// with the flag set, generation never leaves this piece
			if( inverse )
			{
				while( true )
				{
				}
			}
		}

		// Posts are tall at z 1 and z 17 (y 1–4) and short at z 4 and z 14 (y 3–4); the x 4 group
		// repeats the x 0 group.
		fillShellWithEdges( world, boundingbox, 0, 1, 1, 0, 4, 1, Blocks.fence.defaultState(), Blocks.fence.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 0, 3, 4, 0, 4, 4, Blocks.fence.defaultState(), Blocks.fence.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 0, 3, 14, 0, 4, 14, Blocks.fence.defaultState(), Blocks.fence.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 0, 1, 17, 0, 4, 17, Blocks.fence.defaultState(), Blocks.fence.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 4, 1, 1, 4, 4, 1, Blocks.fence.defaultState(), Blocks.fence.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 4, 3, 4, 4, 4, 4, Blocks.fence.defaultState(), Blocks.fence.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 4, 3, 14, 4, 4, 14, Blocks.fence.defaultState(), Blocks.fence.defaultState(), false );

		fillShellWithEdges( world, boundingbox, 4, 1, 17, 4, 4, 17, Blocks.fence.defaultState(), Blocks.fence.defaultState(), false );

		return true;
	}


}
