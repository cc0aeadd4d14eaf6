/*
 * Builds a room that spans two cells: this piece's own cell and the cell in its EAST neighbor
 * slot, drawn at x offsets 0 and 8 of one layout. tryPlace reads those cells' neighbors and linked
 * flags to choose the optional parts: structures below, solid ceilings where no cell lies above,
 * and side openings where a side is linked. Nothing is drawn unless Flags.isReady() returns true.
 * While the static halted flag is set, the guarded steps throw instead of drawing.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class RandomMutation extends AbstractStructurePiece {
    public static boolean halted;
    /**
     * Computed once, when the class is initialised, through KeyDeriver with this class as the
     * lookup class.
     */
    private static final long KEY = KeyDeriver.create(0xefeeabf830da9053L ^ 0x90b6c854dd9f002cL,
            0xabb1c305dfb962f9L ^ 0xf3a9654f0eb748cdL, MethodHandles.lookup().lookupClass())
            .derive(0xfafe8658d8fa55aL ^ 0xfaf817049c08031L);

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox boundingBox) {
        long key = KEY ^ (0x52d4aaf85514aebeL ^ 0x52d4f4cdc31e870eL);
        // When ak is false, every drawing branch is skipped and cell3 keeps this.settings, so the
        // method returns this cell's NORTH linked flag without placing anything.
        boolean ak = Flags.isReady();
        Cell cell = this.settings.neighbors[Direction2.EAST.index()];
        Cell cell2 = this.settings;
        Cell cell3 = this.settings;
        if (ak) {
            // Integer division makes this true exactly when size is at least 25: 24 / 25 = 0 and
            // 25 / 25 = 1, while negative sizes give 0 or less.
            if (cell3.size / 25 > 0) {
                if (halted) {
                    // throw null raises a NullPointerException, so a set halted flag stops
                    // placement here.
                    throw null;
                }
                // Offset 8 goes with the east cell and offset 0 with this cell, each passing the
                // linked flag for its own DOWN side.
                buildStructure(world, boundingBox, 8, 0, cell.linked[Direction2.DOWN.index()]);
                buildStructure(world, boundingBox, 0, 0, cell2.linked[Direction2.DOWN.index()]);
                if (halted) {
                    throw null;
                }
            }
            // cell3 is reused as a cursor; from here it holds the cell above this half, and null
            // means nothing sits above.
            cell3 = cell2.neighbors[Direction2.UP.index()];
        }
        if (ak) {
            if (cell3 == null) {
                if (halted) {
                    throw null;
                }
                // With no cell above, the y = 4 layer over the inner area of this half is filled
                // solid with wallState.
                fillRegion(world, boundingBox, 1, 4, 1, 6, 4, 6, this.wallState);
                if (halted) {
                    throw null;
                }
            }
            cell3 = cell.neighbors[Direction2.UP.index()];
        }
        if (ak) {
            if (cell3 == null) {
                if (halted) {
                    throw null;
                }
                // Same ceiling rule for the east half, which reaches x = 14 because its inner area
                // ends one column before the outer edge at x = 15.
                fillRegion(world, boundingBox, 8, 4, 1, 14, 4, 6, this.wallState);
                if (halted) {
                    throw null;
                }
            }
            // Outer rings at y = 1, 2 and 3 along x = 0, x = 15, z = 0 and z = 7, with floorState
            // on the bottom and top layers and wallState between them.
            fillShellWithEdges(world, boundingBox, 0, 3, 0, 0, 3, 7, this.floorState, this.floorState, false);
            fillShellWithEdges(world, boundingBox, 15, 3, 0, 15, 3, 7, this.floorState, this.floorState, false);
            fillShellWithEdges(world, boundingBox, 1, 3, 0, 15, 3, 0, this.floorState, this.floorState, false);
            fillShellWithEdges(world, boundingBox, 1, 3, 7, 14, 3, 7, this.floorState, this.floorState, false);
            fillShellWithEdges(world, boundingBox, 0, 2, 0, 0, 2, 7, this.wallState, this.wallState, false);
            fillShellWithEdges(world, boundingBox, 15, 2, 0, 15, 2, 7, this.wallState, this.wallState, false);
            fillShellWithEdges(world, boundingBox, 1, 2, 0, 15, 2, 0, this.wallState, this.wallState, false);
            fillShellWithEdges(world, boundingBox, 1, 2, 7, 14, 2, 7, this.wallState, this.wallState, false);
            fillShellWithEdges(world, boundingBox, 0, 1, 0, 0, 1, 7, this.floorState, this.floorState, false);
            fillShellWithEdges(world, boundingBox, 15, 1, 0, 15, 1, 7, this.floorState, this.floorState, false);
            fillShellWithEdges(world, boundingBox, 1, 1, 0, 15, 1, 0, this.floorState, this.floorState, false);
            fillShellWithEdges(world, boundingBox, 1, 1, 7, 14, 1, 7, this.floorState, this.floorState, false);
            // A central block over x 5-10 and z 0-4, with a wallState core in the middle layer.
            fillShellWithEdges(world, boundingBox, 5, 1, 0, 10, 1, 4, this.floorState, this.floorState, false);
            fillShellWithEdges(world, boundingBox, 6, 2, 0, 9, 2, 3, this.wallState, this.wallState, false);
            fillShellWithEdges(world, boundingBox, 5, 3, 0, 10, 3, 4, this.floorState, this.floorState, false);
            // Two air blocks at (6,2,3) and (9,2,3) cut into that central core.
            placeBlock(world, this.airState, 6, 2, 3, boundingBox);
            placeBlock(world, this.airState, 9, 2, 3, boundingBox);
            // cell3 is reset to this cell so the NORTH check below reads this cell's flag and not
            // a neighbor left over from the ceiling checks.
            cell3 = cell2;
        }
        // Openings on the sides of both halves of the room
        boolean open = cell3.linked[Direction2.NORTH.index()];
        if (ak) {
            if (open) {
                if (halted) {
                    throw null;
                }
                fillRegionConditional(world, boundingBox, 3, 1, 0, 4, 2, 0, false);
                if (halted) {
                    throw null;
                }
            }
            open = cell2.linked[Direction2.SOUTH.index()];
        }
        if (ak) {
            if (open) {
                if (halted) {
                    throw null;
                }
                fillRegionConditional(world, boundingBox, 3, 1, 7, 4, 2, 7, false);
                if (halted) {
                    throw null;
                }
            }
            // The WEST opening exists only for this cell; the east cell gets NORTH, SOUTH and EAST
            // openings at x 11-12 and x = 15.
            open = cell2.linked[Direction2.WEST.index()];
        }
        if (ak) {
            if (open) {
                if (halted) {
                    throw null;
                }
                fillRegionConditional(world, boundingBox, 0, 1, 3, 0, 2, 4, false);
                if (halted) {
                    throw null;
                }
            }
            open = cell.linked[Direction2.NORTH.index()];
        }
        if (ak) {
            if (open) {
                if (halted) {
                    throw null;
                }
                fillRegionConditional(world, boundingBox, 11, 1, 0, 12, 2, 0, false);
                if (halted) {
                    throw null;
                }
            }
            open = cell.linked[Direction2.SOUTH.index()];
        }
        if (ak) {
            if (open) {
                if (halted) {
                    throw null;
                }
                fillRegionConditional(world, boundingBox, 11, 1, 7, 12, 2, 7, false);
                if (halted) {
                    throw null;
                }
            }
            open = cell.linked[Direction2.EAST.index()];
        }
        if (!ak) {
            return open;
        }
        // When ak holds, the result is always true; only the last EAST opening is still optional.
        if (!open) {
            return true;
        }
        if (halted) {
            throw null;
        }
        fillRegionConditional(world, boundingBox, 15, 1, 3, 15, 2, 4, false);
        if (halted) {
            throw null;
        }
        return true;
    }

    public RandomMutation() {
    }

    private static GameException rethrow(GameException gameException) {
        return gameException;
    }

    public RandomMutation(Direction2 side, Cell cell, Random random) {
        // Hands the side, cell and fixed values 1, 2, 1 and 1 to the parent; the random argument
        // is not used.
        super(1, side, cell, 2, 1, 1);
    }
}
