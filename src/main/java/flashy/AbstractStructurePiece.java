/*
 * Builds pieces of a structure laid out on a 5 x 5 x 5 grid of cells, each 8 blocks wide and deep
 * and 4 blocks tall. The grid-based constructor decodes a cell index from its settings and sizes
 * and shifts the bounding box for the orientation. The fill, build, spawn and rectangle helpers
 * take local coordinates and map them to world positions through mapX, mapY and mapZ against the
 * clipping box passed in. The block states below are shared by all subclasses and resolved once
 * when the class loads.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public abstract class AbstractStructurePiece extends ShapeFeature {

    /**
     * Each state is looked up by the ordinal of a BlockRegistry2 entry, so reordering that enum
     * changes which block is used.
     */
    protected static final BindingState wallState = Blocks.stoneRegistry.getStateFromMeta(BlockRegistry2.WALL.ordinal());
    protected static final BindingState floorState = Blocks.stoneRegistry.getStateFromMeta(BlockRegistry2.FLOOR.ordinal());
    protected static final BindingState roofState = Blocks.stoneRegistry.getStateFromMeta(BlockRegistry2.ROOF.ordinal());
    /**
     * Points at the same state object as floorState, not a separate lookup.
     */
    protected static final BindingState defaultState = floorState;
    protected static final BindingState airState = Blocks.AIR.getDefaultState();
    /**
     * fillRegion treats this state as the marker for blocks it may overwrite.
     */
    protected static final BindingState ignoreState = Blocks.ignoreRegistry.getDefaultState();

    private static final long seedValue = CachedNode.combine(0x51771199d67ff220L ^ 0x36312d3e28a325c9L,
            0xa621b9e84c542b23L ^ 0x7e289d0acd70fcc3L,
            MethodHandles.lookup().lookupClass()).findNext(0x48fc38d5b49b6c5cL ^ 0x48fc4ccc6d587de1L);

    /**
     * Worked values from encodeIndex: offsetA is 2, offsetB is 2*25+2 = 52, offsetC is 25 and
     * offsetD is 25+4 = 29.
     */
    protected static final int offsetA = encodeIndex(2, 0, 0);
    protected static final int offsetB = encodeIndex(2, 2, 0);
    protected static final int offsetC = encodeIndex(0, 1, 0);
    protected static final int offsetD = encodeIndex(4, 1, 0);

    protected Cell settings;

    public AbstractStructurePiece() {
        super(0);
    }

    public AbstractStructurePiece(int id) {
        super(id);
    }

    /**
     * Passes 1 to the superclass and takes the box as given, with no grid offset applied.
     */
    public AbstractStructurePiece(Direction2 orientation, BoundingBox bounds) {
        super(1);
        this.orientation = orientation;
        this.bounds = bounds;
    }

    protected AbstractStructurePiece(int id, Direction2 orientation, Cell settings, int dimX, int dimY, int dimZ) {
        super(id);
        this.orientation = orientation;
        this.settings = settings;
        // Splits the index in base 5, the reverse of encodeIndex. For size 52, localX is 2, localY
        // is 0 and localZ is 2.
        int size = settings.size;
        int localX = size % 5;
        int localY = (size / 5) % 5;
        int localZ = size / 25;
        switch (orientation) {
            case SOUTH:
            case NORTH:
                this.bounds = new BoundingBox(0, 0, 0,
                        dimX * 8 - 1,
                        dimY * 4 - 1,
                        dimZ * 8 - 1);
                break;
            // Any orientation other than NORTH or SOUTH swaps the horizontal sizes. For example,
            // dimX 2 and dimZ 1 give an x extent of 0..7 and a z extent of 0..15.
            default:
                this.bounds = new BoundingBox(0, 0, 0,
                        dimZ * 8 - 1,
                        dimY * 4 - 1,
                        dimX * 8 - 1);
        }
        // NORTH and WEST grow toward negative coordinates. With localY 0 and dimZ 1 the offset is
        // -7, so an 8-wide box spans -7..0.
        switch (orientation) {
            case NORTH:
                this.bounds.offset(localX * 8,
                        localZ * 4,
                        -(localY + dimZ) * 8 + 1);
                break;
            case SOUTH:
                this.bounds.offset(localX * 8,
                        localZ * 4,
                        localY * 8);
                break;
            case WEST:
                this.bounds.offset(-(localY + dimZ) * 8 + 1,
                        localZ * 4,
                        localX * 8);
                break;
            // Any orientation not named above is shifted like SOUTH with the axes swapped. localY
            // steps along x and localX steps along z.
            default:
                this.bounds.offset(localY * 8,
                        localZ * 4,
                        localX * 8);
        }
    }

    // Packs grid coordinates into one index of a 5 x 5 x 5 grid.
    protected static final int encodeIndex(int i, int j, int k) {
        // The i argument is the lowest base-5 digit, k the middle and j the highest, so j moves in
        // steps of 25. Arguments must stay in 0..4 or indices collide.
        return (j * 25)
                + (k * 5)
                + i;
    }

    /**
     * Bounds are inclusive on every axis. A block is placed only where the current block is the
     * same object as ignoreState, so blocks already set by other steps are kept.
     */
    protected void fillRegion(final World world, final BoundingBox bb, final int x0, final int y0, final int z0, final int x1, final int y1, final int z1, BindingState state) {
        for(int y = y0, x, z; y <= y1; y++) {
            for(x = x0; x <= x1; x++) {
                for(z = z0; z <= z1; z++) {
                    if(getBlockAt(world, x, y, z, bb) == ignoreState) {
                        placeBlock(world, state, x, y, z, bb);
                    }
                }
            }
        }
    }

    protected void fillRegionConditional(final World world, final BoundingBox bb, final int x0, final int y0, final int z0, final int x1, final int y1, final int z1, boolean checkNeighbors) {
        for(int y = y0, x, z; y <= y1; y++) {
            for(x = x0; x <= x1; x++) {
                for(z = z0; z <= z1; z++) {
                    // When checkNeighbors is true, any block whose type reports STATE_17 is left
                    // as it is.
                    if(checkNeighbors && getBlockAt(world, x, y, z, bb).getType().setFancy() == BlockState2.STATE_17) {
                        continue;
                    }
                    // Below sea level the region is filled with one state, above it with another.
                    if(mapY(y) < world.getSeaLevel()) {
                        placeBlock(world, ignoreState, x, y, z, bb);
                    } else {
                        placeBlock(world, airState, x, y, z, bb);
                    }
                }
            }
        }
    }

    /**
     * The second grid argument is used as the z coordinate, and only layer 0 is filled. In debug
     * mode an 8 x 8 wall pattern is laid around a floor ring at x 2..5, z 2..5, and the centre at
     * x 3..4, z 3..4 is left unset.
     */
    protected void buildStructure(final World world, final BoundingBox bb, int x1, int y1, boolean debug) {
        if(debug) {
            fillRegionConditional(world, bb, x1 + 0, 0, y1 + 0, x1 + 2, 0, y1 + 8 - 1, wallState, wallState, false);
            fillRegionConditional(world, bb, x1 + 5, 0, y1 + 0, x1 + 8 - 1, 0, y1 + 8 - 1, wallState, wallState, false);
            fillRegionConditional(world, bb, x1 + 3, 0, y1 + 0, x1 + 4, 0, y1 + 2, wallState, wallState, false);
            fillRegionConditional(world, bb, x1 + 3, 0, y1 + 5, x1 + 4, 0, y1 + 8 - 1, wallState, wallState, false);
            fillRegionConditional(world, bb, x1 + 3, 0, y1 + 2, x1 + 4, 0, y1 + 2, floorState, floorState, false);
            fillRegionConditional(world, bb, x1 + 3, 0, y1 + 5, x1 + 4, 0, y1 + 5, floorState, floorState, false);
            fillRegionConditional(world, bb, x1 + 2, 0, y1 + 3, x1 + 2, 0, y1 + 4, floorState, floorState, false);
            fillRegionConditional(world, bb, x1 + 5, 0, y1 + 3, x1 + 5, 0, y1 + 4, floorState, floorState, false);
        } else {
            fillRegionConditional(world, bb, x1 + 0, 0, y1 + 0, x1 + 8 - 1, 0, y1 + 8 - 1, wallState, wallState, false);
        }
    }

    /**
     * Both tag hooks are empty, so this class adds no fields to the saved tag.
     */
    @Override
    protected void readTag(CompoundTag tag) {}

    @Override
    protected void writeTag(CompoundTag tag) {}

    /**
     * Returns true only when the mapped world position lies inside bb. The entity is then centred
     * on the block by the 0.5 offsets, given full health and made persistent before it is spawned.
     */
    protected boolean trySpawnAt(final World world, final BoundingBox bb, final int x, final int y, final int z) {

        long key = seedValue ^ (0xfdc322732f3be348L ^ 0xfdc37aad22bb891cL);
        int posX = mapX(x, z);
        int posY = mapY(y);
        int posZ = mapZ(x, z);

        if(bb.contains(new Vector32(posX, posY, posZ))) {
            Entity4 entity = new Entity4(world);
            entity.setPersistent(true);
            entity.setHealth(entity.getMaxHealth());
            entity.moveTo(posX + 0.5, posY, posZ + 0.5, 0.0F, 0.0F);
            entity.finalizeSpawn(world.getSpawnData(new Vector32(entity)), null);
            world.spawnEntity(entity);
            return true;
        } else {
            return false;
        }

    }

    /**
     * The corners are mapped to world coordinates and reordered with min and max, because a
     * rotation can swap which corner is smaller.
     */
    protected boolean checkRectangle(final BoundingBox bb, int minX, int minZ, int maxX, int maxZ) {
        int startX = mapX(minX, minZ);
        int startZ = mapZ(minX, minZ);
        int endX = mapX(maxX, maxZ);
        int endZ = mapZ(maxX, maxZ);
        return bb.containsXZ(
                Math.min(startX, endX),
                Math.min(startZ, endZ),
                Math.max(startX, endX),
                Math.max(startZ, endZ));
    }
}
