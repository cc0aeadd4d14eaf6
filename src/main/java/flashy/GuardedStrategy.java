/*
 * Claims a pair of cells joined along EAST and builds a RuleEvaluator on the western cell of the
 * pair. matches requires start's EAST side to be linked and its east neighbour unmarked, but in
 * the normal flow create does not depend on that: when the east is closed or taken it shifts to
 * start's west neighbour instead. matches branches on FlowControl.isShortcut rather than isNormal.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class GuardedStrategy
implements PieceFactory
{
    // Per-class key obtained from the key table.
    private static final long KEY = KeyTable.forClass(0x7aa8d45104f2c1ebL ^ 0x650a25ced8a00440L,
            0xcaef3ae0dff11e5dL ^ 0x1be71b13be1faffbL, MethodHandles.lookup().lookupClass())
            .derive(0x4071f5ddf4ef8fbeL ^ 0x4071fe5a9df07d19L);
    public static boolean assertionsDisabled;

    @Override
    public AbstractStructurePiece create(final Direction2 side, final Cell start, final Random random) {
        long key = KEY ^ (0xa0f538d8aa84734aL ^ 0xa0f50898fca50089L);
        final boolean normal = FlowControl.isNormal();
        Cell cell = start;
        // The start cell is used unless its east side is closed or its east neighbour
        // is already taken; then the west neighbour becomes the base cell.
        if (normal) {
            boolean fromWest = !start.linked[Direction2.EAST.index()];
            if (!fromWest) {
                if (assertionsDisabled) {
                    throw null;
                }
                final Cell east = start.neighbors[Direction2.EAST.index()];
                if (!normal) {
                    east.marked = true;
                    return new RuleEvaluator(side, start, random);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                fromWest = east.marked;
                if (fromWest && assertionsDisabled) {
                    throw null;
                }
            }
            // Example: start's EAST side closed makes fromWest true, so the cells marked become
            // start's west neighbour and that cell's EAST neighbour.
            if (fromWest) {
                cell = start.neighbors[Direction2.WEST.index()];
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        // The base cell passed to the piece may be start's west neighbour rather than start.
        cell.marked = true;
        cell.neighbors[Direction2.EAST.index()].marked = true;
        return new RuleEvaluator(side, cell, random);
    }
    
    @Override
    public boolean matches(final Cell start) {
        long key = KEY ^ (0xd9fee6c33783b60L ^ 0xd9fd37c13e80c2cL);
        final boolean shortcut = FlowControl.isShortcut();
        // In the shortcut flow the flag just read is returned as the result.
        boolean b = start.linked[Direction2.EAST.index()];
        if (shortcut) {
            return b;
        }
        if (!b) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        b = start.neighbors[Direction2.EAST.index()].marked;
        if (shortcut) {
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
}
