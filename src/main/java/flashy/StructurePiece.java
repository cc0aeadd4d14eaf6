/*
 * Builds a small box-shaped structure piece and links follow-up pieces to it. The piece's
 * orientation decides both which end wall is opened and whether the next pieces are spawned
 * downward or upward.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class StructurePiece extends BranchGenerator {
    // Class-bound key, derived once when the class is loaded
    private static final long seed6 = KeyDerivation.forClass(0x7904a176aa042faL ^ 0x89ddad4564cde5b8L, 0xcb0adce840848621L ^ 0x75b1fc59055047e4L, MethodHandles.lookup().lookupClass()).derive(0xba0f8faa9d9bf8cL ^ 0xba0b725e57edf22L);
    public static boolean assertionsDisabled;

    public StructurePiece() {
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox box) {
        boolean ready = Flags.isReady();
        // When the ready flag is set, a piece whose box has an exposed face is abandoned before
        // any block is placed, and false is returned.
        if (ready && hasExposedFace(world, box)) {
            if (assertionsDisabled) {
                throw null;
            }
            return false;
        }
        // The box from local 0,0,0 to 4,4,4 is filled first with the fallback picker, so the later
        // air fill carves an opening out of solid blocks.
        fillWithPicker(world, box, 0, 0, 0, 4, 4, 4, true, random, StructureGenerator2.getFallback());
        emitSprites(world, random, box, mode, 1, 1, 0);
        if (ready) {
            if (assertionsDisabled) {
                throw null;
            }
            // With the ready flag set, orientations other than NORTH and EAST clear the x=0 wall.
            // NORTH, EAST, or any orientation without the flag clear the x=4 wall, in both cases
            // over y and z from 1 to 3.
            if (this.orientation != Direction2.NORTH && this.orientation != Direction2.EAST) {
                fillShellWithEdges(world, box, 0, 1, 1, 0, 3, 3, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
                return true;
            }
        }
        fillShellWithEdges(world, box, 4, 1, 1, 4, 3, 3, Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), false);
        return true;
    }

    @Override
    public void distribute(ShapeFeature ep, List list, Random random) {
        // NORTH and EAST spawn downward and the other orientations spawn upward, both with offsets
        // 1 and 1. The cast requires the passed feature to be a PieceContainer.
        if (this.orientation == Direction2.NORTH || this.orientation == Direction2.EAST) {
            spawnDown((PieceContainer) ep, list, random, 1, 1);
        } else {
            if (assertionsDisabled) {
                throw null;
            }
            spawnUp((PieceContainer) ep, list, random, 1, 1);
            if (assertionsDisabled) {
                throw null;
            }
        }
    }
}
