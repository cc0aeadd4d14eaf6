/*
 * Checks whether a two-by-two block of cells reached through the UP and NORTH directions from a
 * start cell is open and free, and if so claims it and builds a PatternValidator piece over it.
 * create walks the same neighbour chain that matches inspects without checking it, so it relies on
 * matches having accepted the start cell first.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class BranchingStrategy
implements PieceFactory
{
    // Per-class key obtained from the key table.
    private static final long KEY = KeyTable.forClass(0xf80a665400894310L ^ 0xf6be62e88f1053ebL,
            0x86722f78758223d3L ^ 0xb786be4409f04140L, MethodHandles.lookup().lookupClass())
            .derive(0x8ad7f9e535801755L ^ 0x8ad78cf682d99f9bL);
    public static boolean assertionsDisabled;

    @Override
    public AbstractStructurePiece create(final Direction2 side, final Cell start, final Random random) {
        start.marked = true;
        start.neighbors[Direction2.UP.index()].marked = true;
        start.neighbors[Direction2.NORTH.index()].marked = true;
        start.neighbors[Direction2.UP.index()].neighbors[Direction2.NORTH.index()].marked = true;
        return new PatternValidator(side, start, random);
    }
    
    @Override
    public boolean matches(final Cell start) {
        long key = KEY ^ (0xa567f1fec9c0a562L ^ 0xa567f6b6c6483bdbL);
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
        // Example: UP linked and UP neighbour free but NORTH not linked returns false here, before
        // the corner cell is consulted.
        b = start.linked[Direction2.NORTH.index()];
        if (!normal) {
            return b;
        }
        if (assertionsDisabled) {
            throw null;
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
        final Cell cell = start.neighbors[Direction2.UP.index()];
        b = cell.linked[Direction2.NORTH.index()];
        if (!normal) {
            return b;
        }
        if (!b) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        b = cell.neighbors[Direction2.NORTH.index()].marked;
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
}
