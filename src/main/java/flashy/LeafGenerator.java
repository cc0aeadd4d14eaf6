/*
 * Defines a structure piece in a rotated 9 by 5 by 11 box. create returns null when hasContent
 * rejects the box or a listed piece intersects it. tryPlace first fills the whole box and then
 * carves out and dresses a layout inside it. This gives an air opening at the z = 10 end, a
 * divider at x = 4 built from wall columns, bars and two doors, and a bar row branching off the
 * divider. distribute always passes the container on to spawnNext.
 */
package flashy;

import java.util.List;
import java.util.Random;

public class LeafGenerator extends CellStepper {
    public LeafGenerator(int unused, Random random, BoundingBox bounds, Direction2 side) {
        super(unused);
        this.orientation = side;
        this.mode = chooseMode(random);
        this.bounds = bounds;
    }

    public static LeafGenerator create(List pieces, Random random, int x, int y, int z, Direction2 side, int unused) {
        // The sizes 9, 5 and 11 give local coordinates 0..8, 0..4 and 0..10, and every fill below
        // stays within them.
        BoundingBox bounds = BoundingBox.fromRotation(x, y, z, -1, -1, 0, 9, 5, 11, side);
        return hasContent(bounds) && ShapeFeature.findIntersecting(pieces, bounds) == null ? new LeafGenerator(unused, random, bounds, side) : null;
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox bounds) {
        if (hasExposedFace(world, bounds)) {
            return false;
        }

        fillWithPicker(world, bounds, 0, 0, 0, 8, 4, 10, true, random, StructureGenerator2.getFallback());

        emitSprites(world, random, bounds, this.mode, 1, 1, 0);

        // Cut after the full fill so the end opening stays empty.
        this.fillShellWithEdges(world, bounds, 1, 1, 10, 3, 3, 10, Blocks.air.getDefaultState(), Blocks.air.getDefaultState(), false);

        // Four single-column fills leave gaps at z = 2 and z = 8 for the doors and at z 4..6 for
        // the bars.
        fillWithPicker(world, bounds, 4, 1, 1, 4, 3, 1, false, random, StructureGenerator2.getFallback());
        fillWithPicker(world, bounds, 4, 1, 3, 4, 3, 3, false, random, StructureGenerator2.getFallback());
        fillWithPicker(world, bounds, 4, 1, 7, 4, 3, 7, false, random, StructureGenerator2.getFallback());
        fillWithPicker(world, bounds, 4, 1, 9, 4, 3, 9, false, random, StructureGenerator2.getFallback());

        this.fillShellWithEdges(world, bounds, 4, 1, 4, 4, 3, 6, Blocks.ironBars.getDefaultState(), Blocks.ironBars.getDefaultState(), false);
        // This bar row at z = 5 starts beside the divider at x = 4 and runs to x = 7.
        this.fillShellWithEdges(world, bounds, 5, 1, 5, 7, 3, 5, Blocks.ironBars.getDefaultState(), Blocks.ironBars.getDefaultState(), false);

        // Doors fill only y 1 and 2, so bars close the y = 3 space above each door.
        this.placeBlock(world, Blocks.ironBars.getDefaultState(), 4, 3, 2, bounds);
        this.placeBlock(world, Blocks.ironBars.getDefaultState(), 4, 3, 8, bounds);

        // each door takes two blocks, the upper one with 8 added to its data value
        this.placeBlock(world, Blocks.ironDoor.getStateFromMeta(metaWithOffset(Blocks.ironDoor, 3)), 4, 1, 2, bounds);
        this.placeBlock(world, Blocks.ironDoor.getStateFromMeta(metaWithOffset(Blocks.ironDoor, 3) + 8), 4, 2, 2, bounds);
        this.placeBlock(world, Blocks.ironDoor.getStateFromMeta(metaWithOffset(Blocks.ironDoor, 3)), 4, 1, 8, bounds);
        this.placeBlock(world, Blocks.ironDoor.getStateFromMeta(metaWithOffset(Blocks.ironDoor, 3) + 8), 4, 2, 8, bounds);

        return true;
    }

    public LeafGenerator() {}

    @Override
    public void distribute(ShapeFeature piece, List pieces, Random random) {
        // There is no orientation test here, unlike the 5 by 5 by 5 piece.
        spawnNext((PieceContainer) piece, pieces, random, 1, 1);
    }
}
