/*
 * Checks whether a two-by-two block of cells reached through the EAST and NORTH directions from a
 * start cell is open and free, and if so claims it and builds a BoardPainter piece over it. create
 * dereferences the neighbour chain that matches inspects without any checks, so it depends on
 * matches having accepted the start cell first.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class DoubleBranchStrategy
implements PieceFactory
{
    public static boolean assertionsDisabled;
    // Per-class key obtained from the key table.
    private static final long KEY = KeyTable.forClass(0x8253032ef1e26d19L ^ 0x2739a4e2e5994d26L,
            0xef62b1ee729b8c62L ^ 0x27b295406aee110aL, MethodHandles.lookup().lookupClass())
            .derive(0x6bd0dc99dde62a78L ^ 0x6bd0f31eae18056aL);

    @Override
    public AbstractStructurePiece create(final Direction2 side, final Cell start, final Random random) {
        start.marked = true;
        start.neighbors[Direction2.EAST.index()].marked = true;
        start.neighbors[Direction2.NORTH.index()].marked = true;
        start.neighbors[Direction2.EAST.index()].neighbors[Direction2.NORTH.index()].marked = true;
        return new BoardPainter(side, start, random);
    }
    
    @Override
    public boolean matches(final Cell start) {
        long key = KEY ^ (0xa7dec92ee9ef247dL ^ 0xa7dee9bd42f09831L);
        final boolean normal = FlowControl.isNormal();
        // Outside the normal flow the flag just read is returned as the result.
        boolean b = start.linked[Direction2.EAST.index()];
        if (!normal) {
            return b;
        }
        if (!b) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        b = start.neighbors[Direction2.EAST.index()].marked;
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
        // Example: EAST and NORTH both open with free neighbours, but this corner link closed,
        // gives false at the next check.
        final Cell cell = start.neighbors[Direction2.EAST.index()];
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
