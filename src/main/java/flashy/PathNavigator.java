/*
 * Turns block positions into path nodes for a walking entity: a start node from the entity's
 * position, a target node, and up to four neighbouring nodes for each node expanded. Each
 * candidate box is classified by getNodeType, and findNodeAround turns that code into a node by
 * stepping up or dropping down. The flags canStep, canOpenDoors, canPassDoors and canSwim are read
 * at each call. setup snapshots canOpenDoors, getStart may clear it, and reset restores it, so
 * setup must run before a search and reset after it.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class PathNavigator extends FeatureGeneratorBase
{
    private static final long xorKey;
    private boolean canStep;
    private boolean canOpenDoors;
    /**
     * Copy of canOpenDoors taken in setup and written back in reset, so the clearing done by
     * getStart lasts for one search only.
     */
    private boolean savedOpenDoors;
    private boolean canPassDoors;
    private boolean canSwim;
    
    static {
        xorKey = CachedNode.combine(0x2ADA124B468B9430L ^ 0x3BD7DA60940F5DEDL, 0x72356FBB9DFAE90DL ^ 0x5938AEB050D3D573L, MethodHandles.lookup().lookupClass()).findNext(0x47DB2350843BC555L ^ 0x47DB6D78FE5CA3E5L);
    }
    
    /**
     * Without canStep, or while airborne, y is rounded by +0.5 (64.6 gives 65). Otherwise it scans
     * upward from the entity's block to the first block that is not air or cave air; standing at
     * 64 with air at 64 and 65 gives 66.
     */
    @Override
    public Node2 getStart(final Entity entity) {
        long id = PathNavigator.xorKey ^ (0xCEDED2BE0A858393L ^ 0xCEDE93C41317CC6CL);
        int y2;
        int y;
        Block block;
        if (!this.canStep || !entity.isOnGround()) {
            y2 = FastMath.floorDouble(entity.getPositionVector().y + 0.5);
            return this.getOrCreate(FastMath.floorDouble(entity.getPositionVector().x), y2, FastMath.floorDouble(entity.getPositionVector().z));
        }
        // The cast truncates toward zero, unlike floorDouble: -0.5 gives 0 here but -1 there.
        y = (int)entity.getPositionVector().y;
        final MutableVector3 pos = new MutableVector3(FastMath.floorDouble(entity.posX), y, FastMath.floorDouble(entity.posZ));
        // climb up while standing inside these blocks
        for (block = this.world.getBlockState(pos).getType(); block == Blocks.AIR || block == Blocks.CAVE_AIR; block = this.world.getBlockState(pos).getType()) {
            ++y;
            pos.set(FastMath.floorDouble(entity.posX), y, FastMath.floorDouble(entity.posZ));
        }
        // Cleared only on the stepping path; reset brings back the value saved by setup.
        this.canOpenDoors = false;
        return this.getOrCreate(FastMath.floorDouble(entity.getPositionVector().x), y, FastMath.floorDouble(entity.getPositionVector().z));
    }
    
    /**
     * Type 2 is returned at once with no drop check. Type 1 keeps the spot. A blocked spot that is
     * not -3 or -4 may be raised by d when that height is type 1. A kept node then sinks through
     * type 1 cells below it.
     */
    private Node2 findNodeAround(final Entity entity, final int x, int y, final int z, final int d) {
        long id = PathNavigator.xorKey ^ (0x774270C8FE05F51BL ^ 0x77423E82C10F6C15L);
        Node2 node = null;
        final int nodeType = this.computeNodeType(entity, x, y, z);
        if (nodeType == 2) {
            return this.getOrCreate(x, y, z);
        }
        if (nodeType == 1) {
            node = this.getOrCreate(x, y, z);
        }
        // try stepping up by d when the spot itself is blocked
        if (node == null && d > 0 && nodeType != -3 && nodeType != -4 && this.computeNodeType(entity, x, y + d, z) == 1) {
            node = this.getOrCreate(x, y + d, z);
            y += d;
        }
        if (node != null) {
            int gap = 0;
            int newType = 0;
            // drop down while the space below is free, up to the entity's fall limit
            while (y > 0) {
                newType = this.computeNodeType(entity, x, y - 1, z);
                // With canOpenDoors set, getNodeType returns -1 for air, so a column over air is
                // rejected rather than descended.
                if (this.canOpenDoors && newType == -1) {
                    return null;
                }
                if (newType != 1) {
                    break;
                }
                // The check comes before the increment, so with a fall limit of 3 the node may
                // drop three blocks, and a fourth free cell below returns null.
                if (gap++ >= entity.getMaxFallHeight()) {
                    return null;
                }
                if (--y <= 0) {
                    return null;
                }
                node = this.getOrCreate(x, y, z);
            }
            // -2 comes from a solid STATE_16 block while the entity is out of water, so landing on
            // it is refused.
            if (newType == -2) {
                return null;
            }
        }
        return node;
    }
    
    private int computeNodeType(final Entity entity, final int x, final int y, final int z) {
        // Uses the inherited box size and the flags as they are at call time, so getStart's change
        // to canOpenDoors affects later calls.
        return getNodeType(this.world, entity, x, y, z, this.sizeX, this.sizeY, this.sizeZ, this.canOpenDoors, this.canPassDoors, this.canSwim);
    }
    
    /**
     * Shifts x and z back by half the entity width before flooring; width 0.6 at x 10.2 gives
     * floor(9.9) = 9. y is only floored.
     */
    @Override
    public Node2 getTarget(final Entity entity, final double x, final double y, final double z) {
        return this.getOrCreate(FastMath.floorDouble(x - entity.width / 2.0f), FastMath.floorDouble(y), FastMath.floorDouble(z - entity.width / 2.0f));
    }
    
    /**
     * Steps up by 1 only when the cell above the node is exactly type 1. It probes +z, -x, +x and
     * -z in that order, keeping each non-null, unvisited neighbour closer to target than d. The
     * array needs room for four, and the return value is how many were stored.
     */
    @Override
    public int collectOptions(final Node2[] nodes, final Entity entity, final Node2 node, final Node2 target, final float d) {
        long id = PathNavigator.xorKey ^ (0x539F609CE4040132L ^ 0x539F198902C44E33L);
        int count = 0;
        int j = 0;
        if (this.computeNodeType(entity, node.x, node.y + 1, node.z) == 1) {
            j = 1;
        }
        final Node2 west = this.findNodeAround(entity, node.x, node.y, node.z + 1, j);
        final Node2 east = this.findNodeAround(entity, node.x - 1, node.y, node.z, j);
        final Node2 north = this.findNodeAround(entity, node.x + 1, node.y, node.z, j);
        final Node2 south = this.findNodeAround(entity, node.x, node.y, node.z - 1, j);
        if (west != null && !west.visited && west.distanceTo(target) < d) {
            nodes[count++] = west;
        }
        if (east != null && !east.visited && east.distanceTo(target) < d) {
            nodes[count++] = east;
        }
        if (north != null && !north.visited && north.distanceTo(target) < d) {
            nodes[count++] = north;
        }
        if (south != null && !south.visited && south.distanceTo(target) < d) {
            nodes[count++] = south;
        }
        return count;
    }
    
    public void setCanOpenDoors(final boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }
    
    @Override
    public void reset() {
        super.reset();
        this.canOpenDoors = this.savedOpenDoors;
    }
    
    public boolean getCanOpenDoors() {
        return this.canOpenDoors;
    }
    
    @Override
    public void setup(final BlockAccess world, final Entity entity) {
        super.setup(world, entity);
        this.savedOpenDoors = this.canOpenDoors;
    }
    
    public void setCanPassDoors(final boolean pass) {
        this.canPassDoors = pass;
    }
    
    public void setCanSwim(final boolean canSwim) {
        // When false, getNodeType returns 0 for a RedstoneWire of material STATE_25, before
        // canPassDoors is consulted.
        this.canSwim = canSwim;
    }
    
    public boolean getCanSwim() {
        return this.canSwim;
    }
    
    public void setCanStep(final boolean canStep) {
        this.canStep = canStep;
    }
    
    public boolean getCanStep() {
        return this.canStep;
    }
    
    /**
     * Classifies the w*h*d box at (x, y, z): 1 or 2 when it can be entered
     * (2 when one of the flagged blocks was met), 0 or a negative code when blocked.
     */
    public static int getNodeType(final BlockAccess world, final Entity entity, final int x, final int y, final int z, final int w, final int h, final int d, final boolean openDoors, final boolean passDoors, final boolean swim) {
        long id = PathNavigator.xorKey ^ (0xD91C02D74CE83308L ^ 0xD91C3ADF4C2677E2L);
        boolean flag = false;
        // Built from the entity; it and the cell below it are checked to tell whether the entity
        // already stands on a rail.
        final Vector32 brp = new Vector32(entity);
        final MutableVector3 pos = new MutableVector3();
        // Scans x, then y, then z, and returns at the first blocking cell, so the code reflects
        // the first such cell in that order.
        for (int xp = x; xp < x + w; ++xp) {
            for (int yp = y; yp < y + h; ++yp) {
                for (int zp = z; zp < z + d; ++zp) {
                    pos.set(xp, yp, zp);
                    final Block block = world.getBlockState(pos).getType();
                    // Cells of material STATE_17 are skipped entirely and neither set the flag nor
                    // block.
                    if (block.getMaterial() == BlockState2.STATE_17) {
                        continue;
                    }
                    if (block == Blocks.LEAVES || block == Blocks.TALL_GRASS) {
                        flag = true;
                    }
                    else if (block == Blocks.AIR || block == Blocks.CAVE_AIR) {
                        if (openDoors) {
                            return -1;
                        }
                        flag = true;
                    }
                    else if (!swim && block instanceof RedstoneWire && block.getMaterial() == BlockState2.STATE_25) {
                        return 0;
                    }
                    // Rail tests read entity.world, not the world argument. A rail in the box
                    // gives -3 unless the entity's own cell or the one below holds a rail.
                    if (entity.world.getBlockState(pos).getType() instanceof RailBlock) {
                        if (!(entity.world.getBlockState(brp).getType() instanceof RailBlock) && !(entity.world.getBlockState(brp.down()).getType() instanceof RailBlock)) {
                            return -3;
                        }
                    }
                    else if (!block.isPassable(world, pos) && (!passDoors || !(block instanceof RedstoneWire) || block.getMaterial() != BlockState2.STATE_25)) {
                        if (block instanceof BlockWeb || block instanceof BlockPitcherCrop || block instanceof RailBlock) {
                            return -3;
                        }
                        if (block == Blocks.LEAVES || block == Blocks.TALL_GRASS) {
                            return -4;
                        }
                        if (block.getMaterial() != BlockState2.STATE_16) {
                            return 0;
                        }
                        if (!entity.isInWater()) {
                            return -2;
                        }
                    }
                }
            }
        }
        // Example: a 1x2x1 box of air over stone, with openDoors false, sets the flag on air, then
        // returns 0 at the stone.
        return flag ? 2 : 1;
    }
}
