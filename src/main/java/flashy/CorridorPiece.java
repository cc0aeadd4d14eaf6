/*
 * Builds one square structure piece, 13 blocks wide in x and z and 14 tall in local coordinates,
 * and links it to further pieces. The static create method sizes and rotates a bounding box and
 * returns null when that box is invalid or overlaps a piece already in the list. tryPlace then
 * carves the piece into the world in layers: floor, cleared interior, walls and ceiling, rim
 * railings, a central staircase, planting beds and a foundation. distribute asks the inherited
 * attachInDirection for two neighbours, using the orientation and bounds that the constructor
 * stored.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class CorridorPiece extends RoomGenerator
{

	/**
	 * Both calls pass offset 5 but different second values, 3 and 11, and the same true flag. As a
	 * result each piece requests exactly two attachments.
	 */
	@Override
	public void distribute(ShapeFeature piece, List list, Random random)
	{
		attachInDirection((SlotRegistry)piece, list, random, 5, 3, true);
		attachInDirection((SlotRegistry)piece, list, random, 5, 11, true);
	}

	/**
	 * The first argument goes only to the superclass; the random source is accepted but not used
	 * here.
	 */
	public CorridorPiece(int i, Random random, BoundingBox corridorboundingbox, Direction2 corridordirection)
	{
        super(i);
        orientation = corridordirection;
        bounds = corridorboundingbox;
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox corridorboundingbox)
    {
    	long l = key ^ (0xfa8d3d3b3c22e9ceL ^ 0xfa8d03ed41a18d04L);
    	// The layers run in order: the solid floor at y 3 to 4 comes first, then the whole
    	// interior from y 5 up is cleared to air, and only then are walls drawn. Drawing the walls
    	// before the clearing would erase them.
    	fillWithBlocks(world, corridorboundingbox, 0, 3, 0, 12, 4, 12, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 0, 5, 0, 12, 13, 12, Blocks.air.getDefaultState(), Blocks.air.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 0, 5, 0, 1, 12, 12, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        boolean flag = Flags.isEnabled();
        fillWithBlocks(world, corridorboundingbox, 11, 5, 0, 12, 12, 12, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        // The back wall at z 11 to 12 is built from two side blocks plus a lintel starting at y 9.
        // This leaves a doorway at x 5 to 7, three blocks wide and y 5 to 8, four blocks tall; the
        // front wall at z 0 to 1 repeats the same gap.
        fillWithBlocks(world, corridorboundingbox, 2, 5, 11, 4, 12, 12, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 8, 5, 11, 10, 12, 12, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 5, 9, 11, 7, 12, 12, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 2, 5, 0, 4, 12, 1, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 8, 5, 0, 10, 12, 1, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 5, 9, 0, 7, 12, 1, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        // This is the ceiling slab over the inner area, x and z 2 to 10 at y 11 to 12.
        fillWithBlocks(world, corridorboundingbox, 2, 11, 2, 10, 12, 10, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        // Like every other loop in this method, this one runs only when the flag is set, because
        // the flag is part of the loop condition. The fills between the loops do not depend on it.
        for(int i = 1; flag && i <= 11; i += 2)
        {
            try
            {
            	fillWithBlocks(world, corridorboundingbox, i, 10, 0, i, 11, 0, Blocks.railing.getDefaultState(), Blocks.railing.getDefaultState(), false);
            	fillWithBlocks(world, corridorboundingbox, i, 10, 12, i, 11, 12, Blocks.railing.getDefaultState(), Blocks.railing.getDefaultState(), false);
            	fillWithBlocks(world, corridorboundingbox, 0, 10, i, 0, 11, i, Blocks.railing.getDefaultState(), Blocks.railing.getDefaultState(), false);
            	fillWithBlocks(world, corridorboundingbox, 12, 10, i, 12, 11, i, Blocks.railing.getDefaultState(), Blocks.railing.getDefaultState(), false);
            	// Along the top rim at y 13, odd positions get a wall block and the next even
            	// position gets railing. For i = 11 the railing lands on 12, so the loop reaches
            	// the far corners.
            	placeBlock(world, Blocks.wall.getDefaultState(), i, 13, 0, corridorboundingbox);
            	placeBlock(world, Blocks.wall.getDefaultState(), i, 13, 12, corridorboundingbox);
            	placeBlock(world, Blocks.wall.getDefaultState(), 0, 13, i, corridorboundingbox);
            	placeBlock(world, Blocks.wall.getDefaultState(), 12, 13, i, corridorboundingbox);
            	placeBlock(world, Blocks.railing.getDefaultState(), i + 1, 13, 0, corridorboundingbox);
            	placeBlock(world, Blocks.railing.getDefaultState(), i + 1, 13, 12, corridorboundingbox);
            	placeBlock(world, Blocks.railing.getDefaultState(), 0, 13, i + 1, corridorboundingbox);
            	placeBlock(world, Blocks.railing.getDefaultState(), 12, 13, i + 1, corridorboundingbox);
            }
			catch (FlashyException e) 
			{
				// The handler passes the same exception object back out, so a FlashyException
				// stops the rest of the placement.
				throw rethrow(e);
			}
        }

        // Corner rim blocks at 0 and 12 that the odd/even loop does not reach on its own are set
        // to railing here.
        placeBlock(world, Blocks.railing.getDefaultState(), 0, 13, 0, corridorboundingbox);
        placeBlock(world, Blocks.railing.getDefaultState(), 0, 13, 12, corridorboundingbox);
        placeBlock(world, Blocks.railing.getDefaultState(), 0, 13, 0, corridorboundingbox);
        placeBlock(world, Blocks.railing.getDefaultState(), 12, 13, 0, corridorboundingbox);

        for(int i1 = 3; flag && i1 <= 9; i1 += 2)
        {
        	// At z 3, 5, 7 and 9 these replace the inner layer (x 1 and x 11) of the two-thick
        	// side walls at y 7 to 8.
        	fillWithBlocks(world, corridorboundingbox, 1, 7, i1, 1, 8, i1, Blocks.railing.getDefaultState(), Blocks.railing.getDefaultState(), false);
        	fillWithBlocks(world, corridorboundingbox, 11, 7, i1, 11, 8, i1, Blocks.railing.getDefaultState(), Blocks.railing.getDefaultState(), false);
        }

        // One stair value is computed here and reused for every step of the staircase, so all
        // steps face the same way relative to the piece.
        int stairsMeta = getMetadataWithOffset(Blocks.stairs, 3);

        // staircase rising towards the back of the room
        for(int j1 = 0; flag && j1 <= 6; j1++)
        {
            // Each step rises one block and moves one block back. For example, j1 = 0 puts a step
            // at y 5, z 4, and j1 = 6 puts it at y 11, z 10.
            int k1 = j1 + 4;
            for(int x = 5; x <= 7; x++)
            {
                placeBlock(world, Blocks.stairs.getStateFromMeta(stairsMeta), x, 5 + j1, k1, corridorboundingbox);
            }

            // Solid fill under each step starts at the floor for z 5 to 8. For z 9 to 10 it starts
            // at y 8, leaving the doorway height clear below. For example, at j1 = 5, k1 is 9 and
            // wall fills y 8 to 9 under the step at y 10.
            if(k1 >= 5 && k1 <= 8)
            {
                fillWithBlocks(world, corridorboundingbox, 5, 5, k1, 7, j1 + 4, k1, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
            }
            else if(k1 >= 9 && k1 <= 10)
            {
                fillWithBlocks(world, corridorboundingbox, 5, 8, k1, 7, j1 + 4, k1, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
            }

            // This clears four blocks of headroom above every step except the first, including any
            // ceiling slab the staircase passes through.
            if(j1 >= 1)
            {
                fillWithBlocks(world, corridorboundingbox, 5, 6 + j1, k1, 7, 9 + j1, k1, Blocks.air.getDefaultState(), Blocks.air.getDefaultState(), false);
            }
        }

        for(int x = 5; flag && x <= 7; x++)
        {
            // This is the final step at y 12, z 11, which leads onto the opening cleared at y 13
            // on the back rim.
            placeBlock(world, Blocks.stairs.getStateFromMeta(stairsMeta), x, 12, 11, corridorboundingbox);
        }

        // These railings are drawn after the staircase, so they overwrite the solid support at x 5
        // and x 7 on z 7.
        fillWithBlocks(world, corridorboundingbox, 5, 6, 7, 5, 7, 7, Blocks.railing.getDefaultState(), Blocks.railing.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 7, 6, 7, 7, 7, 7, Blocks.railing.getDefaultState(), Blocks.railing.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 5, 13, 12, 7, 13, 12, Blocks.air.getDefaultState(), Blocks.air.getDefaultState(), false);
        // Low border walls at y 5 frame two planting beds, one on each side of the staircase.
        fillWithBlocks(world, corridorboundingbox, 2, 5, 2, 3, 5, 3, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 2, 5, 9, 3, 5, 10, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 2, 5, 4, 2, 5, 8, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 9, 5, 2, 10, 5, 3, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 9, 5, 9, 10, 5, 10, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 10, 5, 4, 10, 5, 8, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);

        // Two further facings are used: the steps at x 4 use offset 1 and those at x 8 use offset
        // 0. This way each pair sits on the outer edge of the stairway, facing opposite ways.
        int highXStairsMeta = getMetadataWithOffset(Blocks.stairs, 0);
        int lowXStairsMeta = getMetadataWithOffset(Blocks.stairs, 1);
        placeBlock(world, Blocks.stairs.getStateFromMeta(lowXStairsMeta), 4, 5, 2, corridorboundingbox);
        placeBlock(world, Blocks.stairs.getStateFromMeta(lowXStairsMeta), 4, 5, 3, corridorboundingbox);
        placeBlock(world, Blocks.stairs.getStateFromMeta(lowXStairsMeta), 4, 5, 9, corridorboundingbox);
        placeBlock(world, Blocks.stairs.getStateFromMeta(lowXStairsMeta), 4, 5, 10, corridorboundingbox);
        placeBlock(world, Blocks.stairs.getStateFromMeta(highXStairsMeta), 8, 5, 2, corridorboundingbox);
        placeBlock(world, Blocks.stairs.getStateFromMeta(highXStairsMeta), 8, 5, 3, corridorboundingbox);
        placeBlock(world, Blocks.stairs.getStateFromMeta(highXStairsMeta), 8, 5, 9, corridorboundingbox);
        placeBlock(world, Blocks.stairs.getStateFromMeta(highXStairsMeta), 8, 5, 10, corridorboundingbox);

        // The soil replaces floor blocks at y 4, and the crop layer is placed on top of it at y 5.
        // The soil has to go in first so the crops have it beneath them.
        fillWithBlocks(world, corridorboundingbox, 3, 4, 4, 4, 4, 8, Blocks.soil.getDefaultState(), Blocks.soil.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 8, 4, 4, 9, 4, 8, Blocks.soil.getDefaultState(), Blocks.soil.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 3, 5, 4, 4, 5, 8, Blocks.crop.getDefaultState(), Blocks.crop.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 8, 5, 4, 9, 5, 8, Blocks.crop.getDefaultState(), Blocks.crop.getDefaultState(), false);
        // The foundation below the floor is cross-shaped. The y 2 layer has two perpendicular
        // strips, x 4 to 8 and z 4 to 8. The y 0 to 1 layer keeps only the four arm ends, which
        // leaves the centre empty.
        fillWithBlocks(world, corridorboundingbox, 4, 2, 0, 8, 2, 12, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 0, 2, 4, 12, 2, 8, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 4, 0, 0, 8, 1, 3, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 4, 0, 9, 8, 1, 12, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 0, 0, 4, 3, 1, 8, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
        fillWithBlocks(world, corridorboundingbox, 9, 0, 4, 12, 1, 8, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);

        // extend the foundation down to the ground
        for(int l1 = 4; flag && l1 <= 8; l1++)
        {
            for(int i2 = 0; i2 <= 2; i2++)
            {
            	fillDownwards(world, Blocks.wall.getDefaultState(), l1, -1, i2, corridorboundingbox);
            	fillDownwards(world, Blocks.wall.getDefaultState(), l1, -1, 12 - i2, corridorboundingbox);
            }
        }

        // The same downward fill is done under the left and right arms, x 0 to 2 and 10 to 12 at z
        // 4 to 8.
        for(int j2 = 0; flag && j2 <= 2; j2++)
        {
            for(int i2 = 4; i2 <= 8; i2++)
            {
            	fillDownwards(world, Blocks.wall.getDefaultState(), j2, -1, i2, corridorboundingbox);
            	fillDownwards(world, Blocks.wall.getDefaultState(), 12 - j2, -1, i2, corridorboundingbox);
            }
        }

        // The method always reports success once it reaches the end; the only way out early is an
        // exception.
        return true;
    }

    private static FlashyException rethrow(FlashyException e) 
    {
		return e;
	}

	public static CorridorPiece create(List list, Random random, int i, int j, int k, Direction2 corridordirection, int l)
    {
    	long l1 = key ^ (0xa88884e496f50d9L ^ 0xa88e9689831a169L);
    	// The box is 13 by 14 by 13, shifted by −5 and −3 from the given origin and rotated to the
    	// direction.
    	BoundingBox corridorboundingbox = BoundingBox.fromRotation(i, j, k, -5, -3, 0, 13, 14, 13, corridordirection);
        try
        {
	        if(!isValidBox(corridorboundingbox))
	        {
	            return null;
	        }
	        // A box that overlaps any piece already in the list is rejected, so pieces never
	        // overlap.
	        if(ShapeFeature.findIntersecting(list, corridorboundingbox) != null)
	        {
	            return null;
	        }
        }
		catch (FlashyException e) 
		{
			throw rethrow(e);
		}
        CorridorPiece piece = null;
        try 
        {
        	piece = new CorridorPiece(l, random, corridorboundingbox, corridordirection);
        }
		catch (FlashyException e) 
		{
			throw rethrow(e);
		}
        return piece;
    }

    public CorridorPiece()
    {
    }

    private static final long key = KeyDeriver.create((long)0x707cc3f60870a57aL ^ (long)0x3e363454c9cc2456L, (long)0xb9af84f9d8e57058L ^ (long)0x7e64858e0ec5c849L, MethodHandles.lookup().lookupClass()).derive((long)0x170e38f79ebc9af1L ^ (long)0x170ee60539591eb5L);
    public static boolean assertionsDisabled;
}
