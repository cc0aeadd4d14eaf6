/*
 * Defines a structure piece occupying a 5 by 5 by 5 rotated box. create builds it only when
 * hasContent accepts the box and no listed piece intersects it, and otherwise returns null.
 * tryPlace fills the box, emits sprites using the mode chosen at construction, and clears an
 * opening whose wall depends on orientation. distribute uses the same orientation test to pick
 * between spawnUp and spawnDown.
 */
package flashy;

import java.util.List;
import java.util.Random;

public class BranchGenerator extends CellStepper {
    public BranchGenerator(int unused, Random random, BoundingBox bounds, Direction2 side) {
        super(unused);
        this.orientation = side;
        this.mode = chooseMode(random);
        this.bounds = bounds;
    }

    public static BranchGenerator create(List pieces, Random random, int x, int y, int z, Direction2 side, int unused) {
        BoundingBox bounds = BoundingBox.fromRotation(x, y, z, -1, -1, 0, 5, 5, 5, side);
        // A null result means no piece is made here, so callers must check for it.
        return hasContent(bounds) && ShapeFeature.findIntersecting(pieces, bounds) == null ? new BranchGenerator(unused, random, bounds, side) : null;
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox bounds) {
        if (hasExposedFace(world, bounds)) {
            return false;
        }

        // The full fill must come before the air fill, or it would close the opening again.
        fillWithPicker(world, bounds, 0, 0, 0, 4, 4, 4, true, random, StructureGenerator2.getFallback());

        emitSprites(world, random, bounds, this.mode, 1, 1, 0);

        // the side opening is cut into the x = 0 wall for these two sides, into the x = 4 wall otherwise
        if (this.orientation == Direction2.NORTH || this.orientation == Direction2.EAST) {
            this.fillShellWithEdges(world, bounds, 0, 1, 1, 0, 3, 3, Blocks.air.getDefaultState(), Blocks.air.getDefaultState(), false);
        } else {
            this.fillShellWithEdges(world, bounds, 4, 1, 1, 4, 3, 3, Blocks.air.getDefaultState(), Blocks.air.getDefaultState(), false);
        }

        return true;
    }

    @Override
    public void distribute(ShapeFeature piece, List pieces, Random random) {
        // This matches the orientation test in tryPlace, so change both together.
        if (this.orientation == Direction2.NORTH || this.orientation == Direction2.EAST) {
            spawnUp((PieceContainer) piece, pieces, random, 1, 1);
        } else {
            spawnDown((PieceContainer) piece, pieces, random, 1, 1);
        }
    }

    /**
     * Sets none of the fields the other constructor assigns.
     */
    public BranchGenerator() {}
}
