/*
 * Accepts a start cell whose NORTH side is linked and whose NORTH neighbour is unmarked, then
 * marks start and that neighbour and builds a BranchRenderer piece from start.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class ReverseStrategy
implements PieceFactory
{
    public static boolean assertionsDisabled;
    // Per-class key obtained from the key table.
    private static final long KEY = KeyTable.forClass(0x3d04d8009805ed95L ^ 0xa3f2d2d562d7b3fL,
            0x55c8c75430e34ec1L ^ 0x4b52150f8a9c02a6L, MethodHandles.lookup().lookupClass())
            .derive(0x7f5b97ffb13462e6L ^ 0x7f5b5a1ddfedf604L);

    @Override
    public boolean matches(final Cell start) {
        long key = KEY ^ (0x26ef121dd9b8d44bL ^ 0x26ef6baf04065ac1L);
        final boolean normal = FlowControl.isNormal();
        // Outside the normal flow the flag just read is returned as the result.
        boolean b = start.linked[Direction2.NORTH.index()];
        if (!normal) {
            return b;
        }
        if (!b) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        b = start.neighbors[Direction2.NORTH.index()].marked;
        if (!normal) {
            return b;
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (b) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        return true;
    }
    
    @Override
    public AbstractStructurePiece create(final Direction2 side, final Cell start, final Random random) {
        start.marked = true;
        start.neighbors[Direction2.NORTH.index()].marked = true;
        return new BranchRenderer(side, start, random);
    }
}
