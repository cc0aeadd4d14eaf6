/*
 * Builds one of two fixed block layouts inside the clipping box `sbb`, picked by a single stored
 * bit, using the base piece's `fillBox` and `placeBlock` with its floor, roof and air states. The
 * first constructor keeps only bit 0 of the given flags, so `tryPlace` sees 0 or 1. Before
 * building, `Flags.flowFlag()` may short-circuit the call, and the static `integrityFailed` switch
 * is checked at several points inside the build.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Structure piece with two layouts, chosen by the low bit of its flags.
 */
public class FlagRule extends AbstractStructurePiece {
    /**
     * Layout selector, 0 or 1: the first constructor masks it, and the no-argument constructor
     * leaves the default 0.
     */
    private int flags;
    // When set, generation aborts with a NullPointerException.
    public static boolean integrityFailed;

    /**
     * Only the low bit of `flags` is kept, so 6 stores 0 (first layout) and 7 stores 1 (second
     * layout).
     */
    public FlagRule(Direction2 direction, BoundingBox boundingBox, int flags) {
        super(direction, boundingBox);
        this.flags = flags & 1;
    }
    public FlagRule() { super(); }

    /**
     * Builds the layout selected by {@code flags}.
     */
    @Override
    public boolean tryPlace(World iWorldAccess, Random random, BoundingBox sbb) {
        long key = lookupKey ^ (0x8b67f38d716ade4dL ^ 0x8b67c146f2d261e4L);
        boolean fence = Flags.flowFlag();
        // Alternate flow skips generation and only reports the layout bit.
        if (fence) {
            return (flags & 1) != 0;
        }
        if (flags == 0) {
            if (integrityFailed) {
                throw null;
            }
            // Stepped layers, each one lower and wider than the last.
            for (int depth = 0; depth < 4; depth++) {
                // For depth 0 this fills x 10..12 at y 3 on the single row z 20, and for depth 3
                // it fills x 7..15 at y 0 over z 17..20, so every layer ends at z 20.
                fillBox(iWorldAccess, sbb, 10 - depth, 3 - depth, 20 - depth, 12 + depth, 3 - depth, 20, floorState, floorState, false);
                if (integrityFailed) {
                    throw null;
                }
            }
            fillBox(iWorldAccess, sbb, 7, 0, 6, 15, 0, 16, floorState, floorState, false);
            fillBox(iWorldAccess, sbb, 6, 0, 6, 6, 3, 20, floorState, floorState, false);
            fillBox(iWorldAccess, sbb, 16, 0, 6, 16, 3, 20, floorState, floorState, false);
            fillBox(iWorldAccess, sbb, 7, 1, 7, 7, 1, 20, floorState, floorState, false);
            fillBox(iWorldAccess, sbb, 15, 1, 7, 15, 1, 20, floorState, floorState, false);
            fillBox(iWorldAccess, sbb, 7, 1, 6, 9, 3, 6, floorState, floorState, false);
            fillBox(iWorldAccess, sbb, 13, 1, 6, 15, 3, 6, floorState, floorState, false);
            fillBox(iWorldAccess, sbb, 8, 1, 7, 9, 1, 7, floorState, floorState, false);
            fillBox(iWorldAccess, sbb, 13, 1, 7, 14, 1, 7, floorState, floorState, false);
            fillBox(iWorldAccess, sbb, 9, 0, 5, 13, 0, 5, floorState, floorState, false);
            // These roof boxes run after the floor box at y 0 (x 7..15, z 6..16) and overwrite
            // part of it, so they must stay after that call.
            fillBox(iWorldAccess, sbb, 10, 0, 7, 12, 0, 7, roofState, roofState, false);
            fillBox(iWorldAccess, sbb, 8, 0, 10, 8, 0, 12, roofState, roofState, false);
            fillBox(iWorldAccess, sbb, 14, 0, 10, 14, 0, 12, roofState, roofState, false);
            // Runs for z 18, 15, 12 and 9, then stops at 6 because 6 < 7, cutting four openings at
            // y 3 into the walls at x 6 and x 16.
            for (int z = 18; z >= 7; z -= 3) {
                placeBlock(iWorldAccess, airState, 6, 3, z, sbb);
                placeBlock(iWorldAccess, airState, 16, 3, z, sbb);
                if (integrityFailed) {
                    throw null;
                }
            }
            // These air blocks cut holes into the floor and wall boxes filled above, so they must
            // come after those fills.
            placeBlock(iWorldAccess, airState, 10, 0, 10, sbb);
            placeBlock(iWorldAccess, airState, 12, 0, 10, sbb);
            placeBlock(iWorldAccess, airState, 10, 0, 12, sbb);
            placeBlock(iWorldAccess, airState, 12, 0, 12, sbb);
            placeBlock(iWorldAccess, airState, 8, 3, 6, sbb);
            placeBlock(iWorldAccess, airState, 14, 3, 6, sbb);
            // Each of the four corner columns at x 4 or 18 and z 4 or 18 has floor at y 0 and y 2
            // with air between them at y 1.
            placeBlock(iWorldAccess, floorState, 4, 2, 4, sbb);
            placeBlock(iWorldAccess, airState, 4, 1, 4, sbb);
            placeBlock(iWorldAccess, floorState, 4, 0, 4, sbb);
            placeBlock(iWorldAccess, floorState, 18, 2, 4, sbb);
            placeBlock(iWorldAccess, airState, 18, 1, 4, sbb);
            placeBlock(iWorldAccess, floorState, 18, 0, 4, sbb);
            placeBlock(iWorldAccess, floorState, 4, 2, 18, sbb);
            placeBlock(iWorldAccess, airState, 4, 1, 18, sbb);
            placeBlock(iWorldAccess, floorState, 4, 0, 18, sbb);
            placeBlock(iWorldAccess, floorState, 18, 2, 18, sbb);
            placeBlock(iWorldAccess, airState, 18, 1, 18, sbb);
            placeBlock(iWorldAccess, floorState, 18, 0, 18, sbb);
            placeBlock(iWorldAccess, floorState, 9, 7, 20, sbb);
            placeBlock(iWorldAccess, floorState, 13, 7, 20, sbb);
            fillBox(iWorldAccess, sbb, 6, 0, 21, 7, 4, 21, floorState, floorState, false);
            fillBox(iWorldAccess, sbb, 15, 0, 21, 16, 4, 21, floorState, floorState, false);
            // Runs only after all of this layout's blocks are placed.
            trySpawnAt(iWorldAccess, sbb, 11, 2, 16);
        } else {
            if (integrityFailed) {
                throw null;
            }
            // Because the constructor masks the value to one bit, reaching this else branch
            // already means `flags` is 1.
            if (flags == 1) {
                if (integrityFailed) {
                    throw null;
                }
                fillBox(iWorldAccess, sbb, 9, 3, 18, 13, 3, 20, floorState, floorState, false);
                fillBox(iWorldAccess, sbb, 9, 0, 18, 9, 2, 18, floorState, floorState, false);
                fillBox(iWorldAccess, sbb, 13, 0, 18, 13, 2, 18, floorState, floorState, false);
                int x = 9;
                int z = 20;
                int y = 5;
                // The first pass uses x 9 and the second x 13, each stacking floor at y 6, air at
                // y 5 and floor at y 4 on z 20.
                for (int step = 0; step < 2; step++) {
                    placeBlock(iWorldAccess, floorState, x, y + 1, z, sbb);
                    placeBlock(iWorldAccess, airState, x, y, z, sbb);
                    placeBlock(iWorldAccess, floorState, x, y - 1, z, sbb);
                    x = 13;
                }
                fillBox(iWorldAccess, sbb, 7, 3, 7, 15, 3, 14, floorState, floorState, false);
                x = 10;
                // Fills pillars at x 10 and then x 12, from y 0 to 6 at z 10 and z 12, then carves
                // air at y 0 and y 4, so the fills must run before the air.
                for (int step = 0; step < 2; step++) {
                    fillBox(iWorldAccess, sbb, x, 0, 10, x, 6, 10, floorState, floorState, false);
                    fillBox(iWorldAccess, sbb, x, 0, 12, x, 6, 12, floorState, floorState, false);
                    placeBlock(iWorldAccess, airState, x, 0, 10, sbb);
                    placeBlock(iWorldAccess, airState, x, 0, 12, sbb);
                    placeBlock(iWorldAccess, airState, x, 4, 10, sbb);
                    placeBlock(iWorldAccess, airState, x, 4, 12, sbb);
                    x = 12;
                }
                x = 8;
                // Places short pillars from y 0 to 2 at x 8 and then x 14, on z 7 and z 14.
                for (int step = 0; step < 2; step++) {
                    fillBox(iWorldAccess, sbb, x, 0, 7, x, 2, 7, floorState, floorState, false);
                    fillBox(iWorldAccess, sbb, x, 0, 14, x, 2, 14, floorState, floorState, false);
                    if (integrityFailed) {
                        throw null;
                    }
                    x = 14;
                }
                // These roof strips at y 3 replace the edge columns x 8 and x 14 of the y 3 floor
                // filled over x 7..15.
                fillBox(iWorldAccess, sbb, 8, 3, 8, 8, 3, 13, roofState, roofState, false);
                fillBox(iWorldAccess, sbb, 14, 3, 8, 14, 3, 13, roofState, roofState, false);
                trySpawnAt(iWorldAccess, sbb, 11, 5, 13);
            }
        }
        return true;
    }
    private static final long lookupKey = CachedNode.combine(0xce46a41f1c00656dL ^ 0xf17622b870292d86L,
            0x49fb3ed5db332427L ^ 0x5f19fc34a2525e21L, MethodHandles.lookup().lookupClass())
            .findNext(0x27a60d264aade4dfL ^ 0x27a60a0dec0adf4bL);
}
