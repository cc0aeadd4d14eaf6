/*
 * Builds a two-storey, 8-by-8 structure piece from a grid cell. tryPlace reads the cell's link
 * flags and the cells south of it, lays a floor frame at y = 4, then walls both storeys one side
 * at a time. The fill helpers and the floorState and wallState blocks it uses are inherited from
 * AbstractStructurePiece. On the server side, each wall gets a doorway where the matching link is
 * set. On the client side, only the wallState stripe along each wall is written.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class BranchRenderer extends AbstractStructurePiece {
    /**
     * A per-class value fetched from KeyTable, which is given this class as found through
     * MethodHandles. tryPlace only XORs it into a local that it never reads.
     */
    private static final long key = KeyTable.derive(0xc58dd754af1dc1e8L ^ 0x773c5c37c1323516L, 0x51ca2f3bd327fdb0L ^ 0xbbbcced6e0ba0d88L, MethodHandles.lookup().lookupClass()).get(0x57f5371afc285c30L ^ 0x57f5b531d5921a17L);
    /**
     * When set, each guarded point in tryPlace executes throw null, which raises
     * NullPointerException instead of placing blocks.
     */
    public static boolean poisoned;

    /**
     * The rand argument is ignored. The superclass receives the facing and the cell, together with
     * the fixed values 1, 2 and 1.
     */
    public BranchRenderer(Direction2 facing, Cell settings, Random rand) {
        super(1, facing, settings, 1, 2, 1);
    }

    @Override
    public boolean tryPlace(World world, Random rand, BoundingBox bounding) {
        long localKey = key ^ (0x8c78bd98dfdbb7f4L ^ 0x8c78887da189f595L);
        boolean clientSide = Flags.isClientSide();

        Cell base = settings;
        if (!clientSide) {
            // Because of integer division, this is true only when size is 25 or more. For example,
            // a size of 24 gives 0 and skips buildStructure. The cell's NORTH link flag is passed
            // on.
            if (base.size / 25 > 0) {
                if (poisoned) {
                    throw null;
                }
                buildStructure(world, bounding, 0, 0, settings.linked[Direction2.NORTH.index()]);
                if (poisoned) {
                    throw null;
                }
            }
            // From here, base is the cell south of settings. The room lookup below therefore looks
            // two cells south, and the second storey takes its link flags from base.
            base = settings.neighbors[Direction2.SOUTH.index()];
        }

        Cell room = base.neighbors[Direction2.SOUTH.index()];
        if (!clientSide) {
            // If there is no cell two steps south, a wallState roof covers the interior, x and z
            // from 1 to 6, at y = 8.
            if (room == null) {
                if (poisoned) {
                    throw null;
                }
                fillRegion(world, bounding, 1, 8, 1, 6, 8, 6, wallState);
                if (poisoned) {
                    throw null;
                }
            }
            // The floor frame at y = 4 covers all four edge rows of the square, then a three-block
            // L inside each corner. For example, the corner at the origin gets (2,1), (2,2) and
            // (1,2). The centre and the middle of each edge stay open.
            fillRegionWithEdges(world, bounding, 0, 4, 0, 0, 4, 7, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 7, 4, 0, 7, 4, 7, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 1, 4, 0, 6, 4, 0, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 1, 4, 7, 6, 4, 7, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 2, 4, 1, 2, 4, 2, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 1, 4, 2, 1, 4, 2, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 5, 4, 1, 5, 4, 2, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 6, 4, 2, 6, 4, 2, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 2, 4, 5, 2, 4, 6, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 1, 4, 5, 1, 4, 5, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 5, 4, 5, 5, 4, 6, floorState, floorState, false);
            fillRegionWithEdges(world, bounding, 6, 4, 5, 6, 4, 5, floorState, floorState, false);
            // The first storey tests the links of settings itself.
            room = settings;
        }

        // Walls for the storeys at y = 1 and y = 5; the second storey uses the base cell's openings.
        int y = 1;
        // On the server side, each limit check that passes clears checkLimit and restarts the
        // loop, so every storey runs with zNear = 0. The trace is y = 1 walls, then y = 5 walls,
        // then y = 9 fails the check and the method returns.
        boolean checkLimit = !clientSide;
        while (true) {
            int zNear;
            if (checkLimit) {
                if (y <= 5) {
                    checkLimit = false;
                    continue;
                }
                zNear = 1;
                if (!clientSide) {
                    return true;
                }
            } else {
                zNear = 0;
                if (poisoned) {
                    throw null;
                }
            }

            // A linked side gets pillars at 2 and 5 and a lintel over 3..4 at y + 2. This leaves a
            // doorway two blocks wide at 3..4, covering y and y + 1.
            if (!clientSide && room.linked[Direction2.WEST.index()]) {
                fillRegionWithEdges(world, bounding, 2, y, zNear, 2, y + 2, zNear, floorState, floorState, false);
                fillRegionWithEdges(world, bounding, 5, y, zNear, 5, y + 2, zNear, floorState, floorState, false);
                fillRegionWithEdges(world, bounding, 3, y + 2, zNear, 4, y + 2, zNear, floorState, floorState, false);
            } else {
                if (!clientSide) {
                    // An unlinked side becomes a solid floorState wall three blocks high. A
                    // wallState stripe along all eight blocks at y + 1 is then written over it.
                    fillRegionWithEdges(world, bounding, 0, y, zNear, 7, y + 2, zNear, floorState, floorState, false);
                    if (poisoned) {
                        throw null;
                    }
                }
                fillRegionWithEdges(world, bounding, 0, y + 1, zNear, 7, y + 1, zNear, wallState, wallState, false);
            }

            // The wall at z = 7 follows the EAST link and uses the same pattern as the zNear wall.
            int zFar = 7;
            if (!clientSide && room.linked[Direction2.EAST.index()]) {
                if (poisoned) {
                    throw null;
                }
                fillRegionWithEdges(world, bounding, 2, y, zFar, 2, y + 2, zFar, floorState, floorState, false);
                fillRegionWithEdges(world, bounding, 5, y, zFar, 5, y + 2, zFar, floorState, floorState, false);
                fillRegionWithEdges(world, bounding, 3, y + 2, zFar, 4, y + 2, zFar, floorState, floorState, false);
            } else {
                if (!clientSide) {
                    fillRegionWithEdges(world, bounding, 0, y, zFar, 7, y + 2, zFar, floorState, floorState, false);
                    if (poisoned) {
                        throw null;
                    }
                }
                fillRegionWithEdges(world, bounding, 0, y + 1, zFar, 7, y + 1, zFar, wallState, wallState, false);
            }

            // The walls at x = 0 and x = 7 use the UP and DOWN links, with the same doorway
            // pattern laid along z.
            int xNear = 0;
            if (!clientSide && room.linked[Direction2.UP.index()]) {
                if (poisoned) {
                    throw null;
                }
                fillRegionWithEdges(world, bounding, xNear, y, 2, xNear, y + 2, 2, floorState, floorState, false);
                fillRegionWithEdges(world, bounding, xNear, y, 5, xNear, y + 2, 5, floorState, floorState, false);
                fillRegionWithEdges(world, bounding, xNear, y + 2, 3, xNear, y + 2, 4, floorState, floorState, false);
            } else {
                if (!clientSide) {
                    fillRegionWithEdges(world, bounding, xNear, y, 0, xNear, y + 2, 7, floorState, floorState, false);
                    if (poisoned) {
                        throw null;
                    }
                }
                fillRegionWithEdges(world, bounding, xNear, y + 1, 0, xNear, y + 1, 7, wallState, wallState, false);
            }

            int xFar = 7;
            if (!clientSide && room.linked[Direction2.DOWN.index()]) {
                if (poisoned) {
                    throw null;
                }
                fillRegionWithEdges(world, bounding, xFar, y, 2, xFar, y + 2, 2, floorState, floorState, false);
                fillRegionWithEdges(world, bounding, xFar, y, 5, xFar, y + 2, 5, floorState, floorState, false);
                fillRegionWithEdges(world, bounding, xFar, y + 2, 3, xFar, y + 2, 4, floorState, floorState, false);
            } else {
                if (!clientSide) {
                    fillRegionWithEdges(world, bounding, xFar, y, 0, xFar, y + 2, 7, floorState, floorState, false);
                    if (poisoned) {
                        throw null;
                    }
                }
                fillRegionWithEdges(world, bounding, xFar, y + 1, 0, xFar, y + 1, 7, wallState, wallState, false);
            }

            // room stays base for every later pass. Setting checkLimit again makes the limit test
            // run before the next storey is walled.
            room = base;
            y += 4;
            checkLimit = true;
        }
    }

    /**
     * Does nothing beyond the implicit call to the superclass's no-argument constructor.
     */
    public BranchRenderer() {}
}
