/*
 * Builds one 8-by-8 room piece when tryPlace is called, working in piece-local x, y, z
 * coordinates. When the settings' size is large enough, it first builds a structure below. It may
 * lay a 6-by-6 layer on top, then scatters filler columns over the inner floor. It then draws
 * rings of floor and roof states around the edge and places blocks in the middle of each side. The
 * settings' linked flags decide the extra step on the north side.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class Carver
extends AbstractStructurePiece {
    /**
     * Defaults to false; when set, each guarded point in tryPlace hits throw null and so raises a
     * NullPointerException.
     */
    public static boolean $assertionsDisabled$$;
    private static final long seed = KeyDeriver.create(
            0x8D22676D98D5465CL ^ 0x2541FFEE1BA47EE3L,
            0x69C85FFDA02EE6D5L ^ 0x80B59B4750117FFCL,
            MethodHandles.lookup().lookupClass()
    ).derive(0x5594407350B904C9L ^ 0x559475FB1061BA76L);

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox boundingBox) {
        long l = seed ^ (0x202329EAACC4E7BAL ^ 0x202320024B7F2F37L);
        // Integer division makes this true only for size 25 or more, e.g. 24 / 25 = 0 skips the
        // step and 25 / 25 = 1 takes it.
        if (this.settings.size / 25 > 0) {
            if ($assertionsDisabled$$) {
                throw null;
            }
            this.buildStructure(world, boundingBox, 0, 0, this.settings.linked[Direction2.DOWN.index()]);
            if ($assertionsDisabled$$) {
                throw null;
            }
        }
        Cell above = this.settings.neighbors[Direction2.UP.index()];
        if ($assertionsDisabled$$) {
            throw null;
        }
        if (above == null) {
            // With no cell above, a 6-by-6 layer of wallState covers x and z 1..6 at y = 4.
            this.fillRegion(world, boundingBox, 1, 4, 1, 6, 4, 6, this.wallState);
        }
        int n = 1;
        while (n <= 6) {
            int n2 = 1;
            if ($assertionsDisabled$$) {
                throw null;
            }
            while (n2 <= 6) {
                // Each inner column gets filler with a two-in-three chance.
                if (random.nextInt(3) != 0) {
                    // n4 is 1 three times in four, giving a one-block column at y = 3; otherwise
                    // it is 0 and the column spans y = 2..3.
                    int n4 = random.nextInt(4) != 0 ? 1 : 0;
                    this.fillBlocks(world, boundingBox, n, 2 + n4, n2, n, 3, n2, Blocks.filler.withVariant(1), Blocks.filler.withVariant(1), false);
                }
                ++n2;
            }
            ++n;
        }
        // These four calls form a ring at y = 1: the x = 0 and x = 7 walls span z 0..7, and the z
        // walls span only x 1..6, so corners are placed once. The same ring repeats at y = 2 with
        // roofState and at y = 3 with floorState.
        this.fillBlocks(world, boundingBox, 0, 1, 0, 0, 1, 7, this.floorState, this.floorState, false);
        this.fillBlocks(world, boundingBox, 7, 1, 0, 7, 1, 7, this.floorState, this.floorState, false);
        this.fillBlocks(world, boundingBox, 1, 1, 0, 6, 1, 0, this.floorState, this.floorState, false);
        this.fillBlocks(world, boundingBox, 1, 1, 7, 6, 1, 7, this.floorState, this.floorState, false);
        this.fillBlocks(world, boundingBox, 0, 2, 0, 0, 2, 7, this.roofState, this.roofState, false);
        this.fillBlocks(world, boundingBox, 7, 2, 0, 7, 2, 7, this.roofState, this.roofState, false);
        this.fillBlocks(world, boundingBox, 1, 2, 0, 6, 2, 0, this.roofState, this.roofState, false);
        this.fillBlocks(world, boundingBox, 1, 2, 7, 6, 2, 7, this.roofState, this.roofState, false);
        this.fillBlocks(world, boundingBox, 0, 3, 0, 0, 3, 7, this.floorState, this.floorState, false);
        this.fillBlocks(world, boundingBox, 7, 3, 0, 7, 3, 7, this.floorState, this.floorState, false);
        this.fillBlocks(world, boundingBox, 1, 3, 0, 6, 3, 0, this.floorState, this.floorState, false);
        this.fillBlocks(world, boundingBox, 1, 3, 7, 6, 3, 7, this.floorState, this.floorState, false);
        // These four calls place roofState at y 1..2 over the middle two blocks of each side (z
        // 3..4 on the x walls, x 3..4 on the z walls), replacing the ring blocks there.
        this.fillBlocks(world, boundingBox, 0, 1, 3, 0, 2, 4, this.roofState, this.roofState, false);
        this.fillBlocks(world, boundingBox, 7, 1, 3, 7, 2, 4, this.roofState, this.roofState, false);
        this.fillBlocks(world, boundingBox, 3, 1, 0, 4, 2, 0, this.roofState, this.roofState, false);
        this.fillBlocks(world, boundingBox, 3, 1, 7, 4, 2, 7, this.roofState, this.roofState, false);
        if (this.settings.linked[Direction2.NORTH.index()]) {
            if ($assertionsDisabled$$) {
                throw null;
            }
            this.fillRegionConditional(world, boundingBox, 3, 1, 0, 4, 2, 0, false);
            if ($assertionsDisabled$$) {
                throw null;
            }
        }
        return true;
    }

    /**
     * Returns its argument unchanged.
     */
    private static GameException rethrow(GameException exception) {
        return exception;
    }

    public Carver(Direction2 side, Cell cell, Random random) {
        super(1, side, cell, 1, 1, 1);
    }

    public Carver() {
    }
}
