/*
 * Builds a square generator room in local coordinates 0 to 15 on x and z. The constructor passes
 * the orientation and cell to the parent piece. tryPlace then draws a roof slab, an outer wall
 * ring with gaps, a central core box with marked corners, posts and roof beams around the core,
 * and small L shapes near the four corners. Each call passes chunkBB to parent helpers that use
 * the inherited wall, accent, core and opening blocks.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class GeneratorPiece extends AbstractStructurePiece {
    private static final long key = ConstantKeys.forClass(0xbd087b0c053c8012L, 0x7d4ae631c12d3becL,
            MethodHandles.lookup().lookupClass()).derive(0xac9907a5b136L);
    public static boolean assertionsDisabled;

    public GeneratorPiece(Direction2 orientation, Cell cell, Random random) {
        super(1, orientation, cell, 2, 2, 2);
    }

    public GeneratorPiece() {
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox chunkBB) {
        long localKey = key ^ 0x227750ff188L;
        // Roof slab one layer above the wall rim, covering x 1..14 and z 0..14.
        fillRegion(world, chunkBB, 1, 8, 0, 14, 8, 14, accentBlock);

        // Top edge of the outer walls
        int topY = 7;
        // These four strips trace the rim at y=7: sides x=0 and x=15 span z 0..15, side z=0 spans
        // x 1..15 and side z=15 spans x 1..14, so the corners overlap and leave no holes.
        fillShellWithEdges(world, chunkBB, 0, topY, 0, 0, topY, 15, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 15, topY, 0, 15, topY, 15, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 1, topY, 0, 15, topY, 0, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 1, topY, 15, 14, topY, 15, wallBlock, wallBlock, false);

        // Outer walls, layers 2 and 6 use the accent block
        for (int y = 1; y <= 6; y++) {
            // Example: y=2 and y=6 pick accentBlock, and y=1, 3, 4 and 5 pick wallBlock, giving
            // two banded courses.
            Block block = y == 2 || y == 6 ? accentBlock : wallBlock;
            // x takes 0, then 15, so one pass covers both side walls, and z 2..5 and 10..13 stay
            // open as gaps.
            for (int x = 0; x <= 15; x += 15) {
                fillShellWithEdges(world, chunkBB, x, y, 0, x, y, 1, block, block, false);
                fillShellWithEdges(world, chunkBB, x, y, 6, x, y, 9, block, block, false);
                fillShellWithEdges(world, chunkBB, x, y, 14, x, y, 15, block, block, false);
            }
            // On the z=0 wall, x 2..5 and 10..13 stay open to match the side gaps, while the z=15
            // wall is solid from x 1 to 14.
            fillShellWithEdges(world, chunkBB, 1, y, 0, 1, y, 0, block, block, false);
            fillShellWithEdges(world, chunkBB, 6, y, 0, 9, y, 0, block, block, false);
            fillShellWithEdges(world, chunkBB, 14, y, 0, 14, y, 0, block, block, false);
            fillShellWithEdges(world, chunkBB, 1, y, 15, 14, y, 15, block, block, false);
        }

        // Inner core
        fillShellWithEdges(world, chunkBB, 6, 3, 6, 9, 6, 9, coreBlock, coreBlock, false);
        // This runs after the core fill, so the 2x2x2 region at x and z 7..8 and y 4..5 ends up
        // holding the detail block.
        fillShellWithEdges(world, chunkBB, 7, 4, 7, 8, 5, 8, Blocks.DETAIL.defaultBlock(),
                Blocks.DETAIL.defaultBlock(), false);

        // Both loops step by 3, so y is 3, then 6, and x is 6, then 9; with z at 6 and 9 this
        // marks all eight corners of the core box.
        for (int y = 3; y <= 6; y += 3) {
            for (int x = 6; x <= 9; x += 3) {
                placeBlock(world, openingBlock, x, y, 6, chunkBB);
                placeBlock(world, openingBlock, x, y, 9, chunkBB);
            }
        }

        // Posts at y 1..2 sit just outside each core corner, one on the x side and one on the z
        // side.
        fillShellWithEdges(world, chunkBB, 5, 1, 6, 5, 2, 6, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 5, 1, 9, 5, 2, 9, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 10, 1, 6, 10, 2, 6, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 10, 1, 9, 10, 2, 9, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 6, 1, 5, 6, 2, 5, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 9, 1, 5, 9, 2, 5, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 6, 1, 10, 6, 2, 10, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 9, 1, 10, 9, 2, 10, wallBlock, wallBlock, false);
        // Columns at the four diagonal corners run from y 2 to 6, up to the beam layer.
        fillShellWithEdges(world, chunkBB, 5, 2, 5, 5, 6, 5, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 5, 2, 10, 5, 6, 10, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 10, 2, 5, 10, 6, 5, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 10, 2, 10, 10, 6, 10, wallBlock, wallBlock, false);
        // Beams at y=7 run inward from the walls along x=5, x=10, z=5 and z=10 and stop short of
        // the core span 7..8.
        fillShellWithEdges(world, chunkBB, 5, 7, 1, 5, 7, 6, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 10, 7, 1, 10, 7, 6, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 5, 7, 9, 5, 7, 14, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 10, 7, 9, 10, 7, 14, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 1, 7, 5, 6, 7, 5, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 1, 7, 10, 6, 7, 10, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 9, 7, 5, 14, 7, 5, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 9, 7, 10, 14, 7, 10, wallBlock, wallBlock, false);
        // Each corner gets a three-block L at y=1: a two-block strip along z plus one block beside
        // it along x.
        fillShellWithEdges(world, chunkBB, 2, 1, 2, 2, 1, 3, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 3, 1, 2, 3, 1, 2, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 13, 1, 2, 13, 1, 3, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 12, 1, 2, 12, 1, 2, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 2, 1, 12, 2, 1, 13, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 3, 1, 13, 3, 1, 13, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 13, 1, 12, 13, 1, 13, wallBlock, wallBlock, false);
        fillShellWithEdges(world, chunkBB, 12, 1, 13, 12, 1, 13, wallBlock, wallBlock, false);
        // Returns true unconditionally.
        return true;
    }

    private static GameException rethrow(GameException exception) {
        return exception;
    }
}
