/*
 * Accepts a start cell whose UP side is linked and whose UP neighbour is unmarked, then marks
 * start and that neighbour and builds a RandomMutation piece from start.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class ForwardStrategy
implements PieceFactory
{
    public static boolean assertionsDisabled;
    // Per-class key obtained from the key table.
    private static final long KEY = KeyTable.forClass(0x7a8730cf94561a20L ^ 0x876e653c8f51423fL,
            0x6b9acea0f6edaf1aL ^ 0x79101e784ed58595L, MethodHandles.lookup().lookupClass())
            .derive(0x34d26ce44efe7b32L ^ 0x34d2d149b9f69180L);

    @Override
    public boolean matches(final Cell start) {
        long key = KEY ^ (0x48f07aac68dc1edcL ^ 0x48f054e7047f6893L);
        final boolean normal = FlowControl.isNormal();
        // Outside the normal flow the flag just read is returned as the result.
        boolean b = start.linked[Direction2.UP.index()];
        if (!normal) {
            return b;
        }
        if (!b) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        b = start.neighbors[Direction2.UP.index()].marked;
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
        start.neighbors[Direction2.UP.index()].marked = true;
        return new RandomMutation(side, start, random);
    }
}
