/*
 * Builds a fixed 5 by 7 by 5 room piece: create checks a rotated box against the allowed area and
 * the pieces already in the list, tryPlace lays blocks layer by layer within the given clipping
 * box, and distribute asks the registry to attach three more pieces.
 */
package flashy;

import java.util.List;
import java.util.Random;

public class RoomPlacer extends RoomGenerator {

    /**
     * Returns null when the box fails isInside or overlaps a piece in list; the box is the offset
     * -1,0,0 with size 5,7,5, rotated by direction around i,j,k, and l goes to the superclass
     * constructor.
     */
    public static RoomPlacer create(
        List list,
        Random rand,
        int i,
        int j,
        int k,
        Direction2 direction,
        int l
    ) {
        BoundingBox box = BoundingBox.fromRotation(
            i,
            j,
            k,
            -1,
            0,
            0,
            5,
            7,
            5,
            direction
        );
        if(!isInside(box)) {
            return null;
        }
        if(ShapeFeature.findIntersecting(list, box) != null) {
            return null;
        } else {
            return new RoomPlacer(l, rand, box, direction);
        }
    }

    public RoomPlacer(
        int i,
        Random rand,
        BoundingBox box,
        Direction2 direction
    ) {
        super(i);
        orientation = direction;
        bounds = box;
    }

    public RoomPlacer() {
    }

    @Override
    public boolean tryPlace(
        World world,
        Random random,
        BoundingBox boundingbox
    ) {
        // Each constant expression reduces to a plain number: this span is 0,0,0 to 4,1,4, a
        // two-layer wall base, and its flag is false because 678-678-175+175 is 0, as is every
        // flag in this method.
        fillShellWithEdges(
            world,
            boundingbox,
            285 - 285 - 324 + 324,
            231 - 231,
            827 - 827 - 201 + 201,
            4,
            1,
            4,
            Blocks.wallBlock.getDefaultState(),
            Blocks.wallBlock.getDefaultState(),
            678 - 678 - 175 + 175 != 0
        );
        // Spans 0,2,0 to 4,5,4 with the fill block, since 213-213-433+433+5 is 5.
        fillShellWithEdges(
            world,
            boundingbox,
            259 - 259 - 727 + 727,
            2,
            759 - 759 - 911 + 911,
            4,
            213 - 213 - 433 + 433 + 5,
            4,
            Blocks.fillBlock.getDefaultState(),
            Blocks.fillBlock.getDefaultState(),
            300 - 300 - 665 + 665 != 0
        );
        // This and the next three calls are corner columns from height 2 to 5 at 0,0, 4,0, 0,4 and
        // 4,4, run after the fill span that already covers those cells.
        fillShellWithEdges(
            world,
            boundingbox,
            310 - 310 - 774 + 774,
            2,
            650 - 650 - 92 + 92,
            0,
            5,
            0,
            Blocks.wallBlock.getDefaultState(),
            Blocks.wallBlock.getDefaultState(),
            128 - 128 - 753 + 753 != 0
        );
        fillShellWithEdges(
            world,
            boundingbox,
            4,
            2,
            799 - 799 - 160 + 160,
            4,
            5,
            0,
            Blocks.wallBlock.getDefaultState(),
            Blocks.wallBlock.getDefaultState(),
            329 - 329 - 603 + 603 != 0
        );
        fillShellWithEdges(
            world,
            boundingbox,
            439 - 439 - 522 + 522,
            2,
            4,
            0,
            5,
            4,
            Blocks.wallBlock.getDefaultState(),
            Blocks.wallBlock.getDefaultState(),
            303 - 303 - 681 + 681 != 0
        );
        fillShellWithEdges(
            world,
            boundingbox,
            4,
            2,
            4,
            4,
            5,
            4,
            Blocks.wallBlock.getDefaultState(),
            Blocks.wallBlock.getDefaultState(),
            445 - 445 - 701 + 701 != 0
        );
        // Caps the room with a wall layer at height 6, the top of the 7-high box.
        fillShellWithEdges(
            world,
            boundingbox,
            0,
            6,
            0,
            4,
            6,
            4,
            Blocks.wallBlock.getDefaultState(),
            Blocks.wallBlock.getDefaultState(),
            220 - 220 - 232 + 232 != 0
        );
        // columns below each cell of the 5x5 floor
        for(int i = 0; i <= 4; i++) {
            for(int j = 0; j <= 4; j++) {
                // Each of the 25 calls starts at height -1, just under the base.
                fillColumn(
                    world,
                    Blocks.wallBlock.getDefaultState(),
                    i,
                    -1,
                    j,
                    boundingbox
                );
            }
        }

        // No path here returns false.
        return true;
    }

    @Override
    public void distribute(
        ShapeFeature shapefeature,
        List list,
        Random random
    ) {
        // The flag is true because integer division gives 13827/121 = 114 and 114/19 = 6; the
        // numbers are 1 and 0. Each cast throws ClassCastException unless shapefeature is a
        // SlotRegistry.
        attachInDirection(
            (SlotRegistry) shapefeature,
            list,
            random,
            1,
            481 - 481 - 885 + 885,
            13827 / 121 / 19 != 0
        );
        // The numbers reduce to 0 and 1 (-456+457), the same as in the next call.
        attachOpposite(
            (SlotRegistry) shapefeature,
            list,
            random,
            350 - 350 - 642 + 642,
            46 - 46 - 456 + 457,
            true
        );
        attachDirectional(
            (SlotRegistry) shapefeature,
            list,
            random,
            0,
            1,
            true
        );
    }

}
