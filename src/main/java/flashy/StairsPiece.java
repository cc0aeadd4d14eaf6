package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class StairsPiece extends CellStepper {
    // Class-bound key, derived once when the class is loaded
    private static final long seed9 = KeyDerivation.forClass(0xfb836580652731b9L ^ 0xa33aeefdbf476e4eL, 0xb33809c7c9ab047fL ^ 0x638dfda20f26877fL, MethodHandles.lookup().lookupClass()).derive(0x3561e0c8aaea000fL ^ 0x3561899291589a6cL);
    public static boolean assertionsDisabled;

    /**
     * Returns null when the oriented box has no content or overlaps a piece already in list, so
     * callers must check the result before adding it.
     */
    public static StairsPiece create(List list, Random random, int i, int i2, int i3, Direction2 f, int i4) {
        // The box is offset (-1,-7,0) from (i,i2,i3) and spans 5 by 11 by 8. This matches the
        // 0..4, 0..10, 0..7 fill in tryPlace.
        BoundingBox box = BoundingBox.fromRotation(i, i2, i3, -1, -7, 0, 5, 11, 8, f);
        if (!hasContent(box) || ShapeFeature.findIntersecting(list, box) != null) {
            return null;
        }
        if (assertionsDisabled) {
            throw null;
        }
        StairsPiece piece = new StairsPiece(i4, random, box, f);
        if (assertionsDisabled) {
            throw null;
        }
        return piece;
    }

    public StairsPiece(int i, Random _random, BoundingBox box, Direction2 f) {
        super(i);
        this.orientation = f;
        this.mode = chooseMode(_random);
        this.bounds = box;
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox box) {
        boolean suspended = Flags.isSuspended();
        // When not suspended, this flag only drives the early return. After that, i is reused to
        // hold the stair state.
        int i = hasExposedFace(world, box) ? 1 : 0;
        if (!suspended) {
            if (i != 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                return false;
            }
            fillWithPicker(world, box, 0, 0, 0, 4, 10, 7, true, random, StructureGenerator2.getFallback());
            emitSprites(world, random, box, mode, 1, 7, 0);
            emitSprites(world, random, box, Heading.DEFAULT, 1, 1, 7);
            i = resolveState(Blocks.STAIRS, 2);
        }
        int i2 = 0;
        boolean checkLimit = !suspended;
        // Each row places a stair step one level lower; rows before the fifth get a brick layer beneath
        while (true) {
            int row;
            if (checkLimit) {
                // Rows run for i2 from 0 through 5. Reaching 6 returns true when not suspended.
                if (i2 < 6) {
                    checkLimit = false;
                    continue;
                }
                row = 1;
                if (!suspended) {
                    return true;
                }
            } else {
                placeBlock(world, Blocks.STAIRS.stateFor(i), 1, 6 - i2, 1 + i2, box);
                placeBlock(world, Blocks.STAIRS.stateFor(i), 2, 6 - i2, 1 + i2, box);
                placeBlock(world, Blocks.STAIRS.stateFor(i), 3, 6 - i2, 1 + i2, box);
                if (suspended) {
                    placeBlock(world, Blocks.BRICKS.defaultState(), 3, 5 - i2, 1 + i2, box);
                    i2++;
                    checkLimit = true;
                    continue;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                row = i2;
            }
            // For example, i2=0 puts stairs at y6 z1 over bricks at y5, and i2=4 puts stairs at y2
            // z5 over bricks at y1. At i2=5 the stairs sit at y1 z6 with no bricks beneath.
            if (row < 5) {
                placeBlock(world, Blocks.BRICKS.defaultState(), 1, 5 - i2, 1 + i2, box);
                placeBlock(world, Blocks.BRICKS.defaultState(), 2, 5 - i2, 1 + i2, box);
                placeBlock(world, Blocks.BRICKS.defaultState(), 3, 5 - i2, 1 + i2, box);
            }
            i2++;
            checkLimit = true;
        }
    }

    @Override
    public void distribute(ShapeFeature ep, List list, Random random) {
        spawnNext((PieceContainer) ep, list, random, 1, 1);
    }

    public StairsPiece() {
    }
}
