/*
 * Builds a fixed 14-by-14 layout in local coordinates 0 to 13 on x and z, over layers y = -1 to 2,
 * using the inherited fill and place helpers. tryPlace fills the lower layer and rim first, cuts
 * gaps, then adds inner platforms, pillars and patches before a spawn attempt; later calls
 * overwrite earlier blocks, so call order decides the result.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SeedRoutine extends AbstractStructurePiece {
    public static boolean assertionsDisabled;
    /**
     * Computed once when the class loads, from constant operands and this class's lookup; tryPlace
     * never reads it.
     */
    private static final long seed = CachedNode.combine(0x3b64c533032a205L ^ 0x628e2c295181ff6L,
            0xa4da786a29ac551eL ^ 0x31a70e7c3224d14bL, MethodHandles.lookup().lookupClass())
            .findNext(0x1f067c45f3c45c96L ^ 0x1f06e7f1f4e9ebdbL);

    public SeedRoutine(Direction2 facing, BoundingBox box) {
        super(facing, box);
    }

    public SeedRoutine() {
    }

    @Override
    public boolean tryPlace(World World, Random random, BoundingBox box) {
        // Layer y = -1 gets floor over x and z 2 to 11, then two-wide wall bands on all four
        // sides, reaching 0 to 13.
        fillShellWithEdges(World, box, 2, -1, 2, 11, -1, 11, floorState, floorState, false);
        fillShellWithEdges(World, box, 0, -1, 0, 1, -1, 11, wallState, wallState, false);
        fillShellWithEdges(World, box, 12, -1, 0, 13, -1, 11, wallState, wallState, false);
        fillShellWithEdges(World, box, 2, -1, 0, 11, -1, 1, wallState, wallState, false);
        fillShellWithEdges(World, box, 2, -1, 12, 11, -1, 13, wallState, wallState, false);
        fillShellWithEdges(World, box, 0, 0, 0, 0, 0, 13, floorState, floorState, false);
        fillShellWithEdges(World, box, 13, 0, 0, 13, 0, 13, floorState, floorState, false);
        fillShellWithEdges(World, box, 1, 0, 0, 12, 0, 0, floorState, floorState, false);
        fillShellWithEdges(World, box, 1, 0, 13, 12, 0, 13, floorState, floorState, false);

        // i takes 2, 5, 8 and 11, so four air gaps are cut into the west, east and north rims,
        // while the south rim at z = 13 keeps none; this must follow the rim fills or they would
        // refill the gaps.
        for (int i = 2; i <= 11; i += 3) {
            place(World, airState, 0, 0, i, box);
            place(World, airState, 13, 0, i, box);
            place(World, airState, i, 0, 0, box);
        }

        fillShellWithEdges(World, box, 2, 0, 3, 4, 0, 9, floorState, floorState, false);
        fillShellWithEdges(World, box, 9, 0, 3, 11, 0, 9, floorState, floorState, false);
        fillShellWithEdges(World, box, 4, 0, 9, 9, 0, 11, floorState, floorState, false);

        place(World, floorState, 5, 0, 8, box);
        place(World, floorState, 8, 0, 8, box);
        place(World, floorState, 10, 0, 10, box);
        place(World, floorState, 3, 0, 10, box);

        fillShellWithEdges(World, box, 3, 0, 3, 3, 0, 7, roofState, roofState, false);
        fillShellWithEdges(World, box, 10, 0, 3, 10, 0, 7, roofState, roofState, false);
        fillShellWithEdges(World, box, 6, 0, 10, 7, 0, 10, roofState, roofState, false);

        // columns at x = 3, then at x = 10
        int x = 3;
        // x is reassigned after the first pass, so each pass places three pillars, three blocks
        // tall, at z = 2, 5 and 8.
        for (int pass = 0; pass < 2; pass++) {
            for (int z = 2; z <= 8; z += 3) {
                fillShellWithEdges(World, box, x, 0, z, x, 2, z, floorState, floorState, false);
            }
            x = 10;
        }

        fillShellWithEdges(World, box, 5, 0, 10, 5, 2, 10, floorState, floorState, false);
        fillShellWithEdges(World, box, 8, 0, 10, 8, 2, 10, floorState, floorState, false);
        fillShellWithEdges(World, box, 6, -1, 7, 7, -1, 8, roofState, roofState, false);

        fillRegionConditional(World, box, 6, -1, 3, 7, -1, 4, false);

        trySpawnAt(World, box, 6, 1, 6);

        // Returns true whatever was placed.
        return true;
    }
}
