package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

/**
 * A 9 wide, 9 high, 6 deep house piece. Coordinates passed to the placement helpers are local to
 * the piece and turned by the facing.
 */
public class Passage extends GeneratedPiece2 {
    public static boolean guard;
    private static final long key = KeyProvider.forClass(0xbf8be6b9daf9ee16L ^ 0xf963d22eca1e9abbL,
            0x8762d751a7f1e54L ^ 0xb39a3b58bf23fdbaL, MethodHandles.lookup().lookupClass())
            .derive(0x9db572660f19ba62L ^ 0x9db5d912e9f970edL);

    // Returns the given exception unchanged so it can be rethrown.
    private static FlashyException rethrow(FlashyException exception) {
        return exception;
    }

    public Passage(StructureStart start, int type, Random random, BoundingBox box, Direction2 facing) {
        super(start, type);
        this.orientation = facing;
        this.bounds = box;
    }

    @Override
    protected int transformValue(int first, int second) {
        // Always 1, whatever the arguments.
        return 1;
    }

    public static Passage create(StructureStart start, List pieces, Random random, int x, int y, int z, Direction2 facing, int type) {
        long localKey = key ^ (0x84ea26770bd4d1e5L ^ 0x84ea06dcbbafbb70L);
        // Anchored at x, y, z with no offset and sized 9 by 9 by 6 before the facing turns it.
        BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 9, 9, 6, facing);

        try {
            // Creation gives null unless isExhausted accepts the box, and also when the box
            // overlaps any piece already listed, so callers must handle null.
            if (!isExhausted(box)) {
                return null;
            }

            if (ShapeFeature.findOverlap(pieces, box) != null) {
                return null;
            }
        } catch (FlashyException exception) {
            throw rethrow(exception);
        }

        try {
            if (guard) {
                throw rethrow((FlashyException) null);
            }

            Passage piece = new Passage(start, type, random, box, facing);
            if (guard) {
                throw rethrow((FlashyException) null);
            }

            return piece;
        } catch (FlashyException exception) {
            throw rethrow(exception);
        }
    }

    public Passage() {
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox box) {
        long localKey = key ^ (0x9ce717f616ce8e7bL ^ 0x9ce74a5b6754d725L);
        // When locked, the height step and shell fills are skipped, and slot is used as the
        // palette index for the front roof.
        boolean locked = Flags.isLocked();

        int roofIndex;
        try {
            if (locked) {
                roofIndex = this.slot;
            } else {
                // A negative slot means the height is not measured yet. Once it is stored, later
                // calls keep it and skip the shift.
                if (this.slot < 0) {
                    if (guard) {
                        throw rethrow((FlashyException) null);
                    }

                    this.slot = this.countAvailable(world, box);
                    if (guard) {
                        throw rethrow((FlashyException) null);
                    }

                    // No height was found, so nothing is placed and the piece still reports
                    // success.
                    if (this.slot < 0) {
                        if (guard) {
                            throw rethrow((FlashyException) null);
                        }

                        return true;
                    }

                    // Moves the box so its floor sits on the measured height. For a 9 high box
                    // with maxY 70 and slot 64, the offset is 64 - 70 + 8 = 2, giving minY 64 and
                    // maxY 72.
                    this.bounds.offset(0, this.slot - this.bounds.maxY + 9 - 1, 0);
                }

                // Order matters because later fills overwrite earlier ones: the interior comes
                // first, then the floor at y0, the ceiling at y5, and two narrower roof layers at
                // y6 and y7.
                this.fillShellWithEdges(world, box, 1, 1, 1, 7, 5, 4, Blocks.PRIMARY.getState(), Blocks.PRIMARY.getState(), false);
                this.fillShellWithEdges(world, box, 0, 0, 0, 8, 0, 5, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
                this.fillShellWithEdges(world, box, 0, 5, 0, 8, 5, 5, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
                this.fillShellWithEdges(world, box, 0, 6, 1, 8, 6, 4, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
                this.fillShellWithEdges(world, box, 0, 7, 2, 8, 7, 3, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
                roofIndex = this.pickIndex(Blocks.PALETTE, 3);
            }
        } catch (FlashyException exception) {
            throw rethrow(exception);
        }

        int roofIndexAlt = this.pickIndex(Blocks.PALETTE, 2);

        // roof slopes on both sides
        for (int z = -1; z <= 2; ++z) {
            for (int x = 0; x <= 8; ++x) {
                this.placeBlock(world, Blocks.PALETTE.get(roofIndex), x, 6 + z, z, box);
                this.placeBlock(world, Blocks.PALETTE.get(roofIndexAlt), x, 6 + z, 5 - z, box);
            }
        }

        // The front rim starts at x 2, leaving x 1, z 0 open as the entrance, which is filled just
        // below.
        this.fillShellWithEdges(world, box, 0, 1, 0, 0, 1, 5, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillShellWithEdges(world, box, 1, 1, 5, 8, 1, 5, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillShellWithEdges(world, box, 8, 1, 0, 8, 1, 4, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillShellWithEdges(world, box, 2, 1, 0, 7, 1, 0, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillShellWithEdges(world, box, 0, 2, 0, 0, 4, 0, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillShellWithEdges(world, box, 0, 2, 5, 0, 4, 5, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillShellWithEdges(world, box, 8, 2, 5, 8, 4, 5, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillShellWithEdges(world, box, 8, 2, 0, 8, 4, 0, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillShellWithEdges(world, box, 0, 2, 1, 0, 4, 4, Blocks.TERTIARY.getState(), Blocks.TERTIARY.getState(), false);
        this.fillShellWithEdges(world, box, 1, 2, 5, 7, 4, 5, Blocks.TERTIARY.getState(), Blocks.TERTIARY.getState(), false);
        this.fillShellWithEdges(world, box, 8, 2, 1, 8, 4, 4, Blocks.TERTIARY.getState(), Blocks.TERTIARY.getState(), false);
        this.fillShellWithEdges(world, box, 1, 2, 0, 7, 4, 0, Blocks.TERTIARY.getState(), Blocks.TERTIARY.getState(), false);

        // Windows go in after the walls so they replace wall blocks.
        this.placeBlock(world, Blocks.WINDOW.getState(), 4, 2, 0, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 5, 2, 0, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 6, 2, 0, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 4, 3, 0, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 5, 3, 0, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 6, 3, 0, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 0, 2, 2, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 0, 2, 3, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 0, 3, 2, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 0, 3, 3, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 8, 2, 2, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 8, 2, 3, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 8, 3, 2, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 8, 3, 3, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 2, 2, 5, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 3, 2, 5, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 5, 2, 5, box);
        this.placeBlock(world, Blocks.WINDOW.getState(), 6, 2, 5, box);

        this.fillShellWithEdges(world, box, 1, 4, 1, 7, 4, 1, Blocks.TERTIARY.getState(), Blocks.TERTIARY.getState(), false);
        this.fillShellWithEdges(world, box, 1, 4, 4, 7, 4, 4, Blocks.TERTIARY.getState(), Blocks.TERTIARY.getState(), false);
        this.fillShellWithEdges(world, box, 1, 3, 4, 7, 3, 4, Blocks.QUATERNARY.getState(), Blocks.QUATERNARY.getState(), false);
        this.placeBlock(world, Blocks.TERTIARY.getState(), 7, 1, 4, box);
        this.placeBlock(world, Blocks.PALETTE.get(this.pickIndex(Blocks.PALETTE, 0)), 7, 1, 3, box);

        int innerIndex = this.pickIndex(Blocks.PALETTE, 3);
        this.placeBlock(world, Blocks.PALETTE.get(innerIndex), 6, 1, 4, box);
        this.placeBlock(world, Blocks.PALETTE.get(innerIndex), 5, 1, 4, box);
        this.placeBlock(world, Blocks.PALETTE.get(innerIndex), 4, 1, 4, box);
        this.placeBlock(world, Blocks.PALETTE.get(innerIndex), 3, 1, 4, box);
        this.placeBlock(world, Blocks.ACCENT.getState(), 6, 1, 3, box);
        this.placeBlock(world, Blocks.ACCENT_ALT.getState(), 6, 2, 3, box);
        this.placeBlock(world, Blocks.ACCENT.getState(), 4, 1, 3, box);
        this.placeBlock(world, Blocks.ACCENT_ALT.getState(), 4, 2, 3, box);
        this.placeBlock(world, Blocks.TRIM.getState(), 7, 1, 1, box);
        this.placeBlock(world, Blocks.PRIMARY.getState(), 1, 1, 0, box);
        this.placeBlock(world, Blocks.PRIMARY.getState(), 1, 2, 0, box);
        this.placeOriented(world, box, random, 1, 1, 0, Direction2.fromIndex(this.pickIndex(Blocks.DIRECTIONS, 1)));

        // step in front of the entrance when the ground below is solid
        if (this.blockAt(world, 1, 0, -1, box).getType().getMaterial() == BlockState2.STATE_17) {
            if (guard) {
                throw rethrow((FlashyException) null);
            }

            if (this.blockAt(world, 1, -1, -1, box).getType().getMaterial() != BlockState2.STATE_17) {
                if (guard) {
                    throw rethrow((FlashyException) null);
                }

                if (guard) {
                    throw rethrow((FlashyException) null);
                }

                this.placeBlock(world, Blocks.LIGHT.get(this.pickIndex(Blocks.LIGHT, 3)), 1, 0, -1, box);
            }
        }

        // Covers every column of the 9 by 6 footprint, from y9 up and from y-1 down, after the
        // body is built.
        for (int z = 0; z < 6; ++z) {
            if (guard) {
                throw rethrow((FlashyException) null);
            }

            for (int x = 0; x < 9; ++x) {
                this.fillColumnUp(world, x, 9, z, box);
                this.fillColumn(world, Blocks.SECONDARY.getState(), x, -1, z, box);
            }
        }

        this.fillRow(world, box, 2, 1, 2, 1);
        // Reaching here always reports success.
        return true;
    }
}
