package flashy;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * A structure piece: a box in the world with an orientation. Pieces place blocks in their own
 * coordinates (x across, y up, z along the orientation); the mapping to world coordinates follows
 * the orientation and the box, and nothing is placed outside the box handed to the call.
 */
public abstract class ShapeFeature {
	protected Direction2 orientation;
	protected BoundingBox bounds;
	protected int depth;

	// ---- the monument pieces' block names: the project does not say which stone variant each one is,
	// so each is the monument stone (Blocks.stoneRegistry) or its default state ----
	protected static final Block wallBlock = Blocks.stoneRegistry;
	protected static final Block accentBlock = Blocks.stoneRegistry;
	protected static final Block coreBlock = Blocks.stoneRegistry;
	protected static final Block openingBlock = Blocks.stoneRegistry;
	protected static final BindingState baseBlock = Blocks.stoneRegistry.getDefaultState();
	protected static final BindingState brickBlock = Blocks.stoneRegistry.getDefaultState();
	protected static final BindingState detailBlock = Blocks.stoneRegistry.getDefaultState();
	protected static final BindingState highlightBlock = Blocks.stoneRegistry.getDefaultState();
	protected static final BindingState bodyState = Blocks.stoneRegistry.getDefaultState();
	protected static final BindingState pillarState = Blocks.stoneRegistry.getDefaultState();
	protected static final BindingState pillarBandState = Blocks.stoneRegistry.getDefaultState();

	// ---- the monument layout's cell indices under the names MazeLayoutPiece reads (AbstractStructurePiece's
	// grid indices: the entrance cell (2, 0, 0), the top link (2, 2, 0), the wing links (0, 1, 0) and (4, 1, 0)) ----
	protected static final int exitCellIndex = AbstractStructurePiece.offsetA;
	protected static final int topLinkIndex = AbstractStructurePiece.offsetB;
	protected static final int firstWingLinkIndex = AbstractStructurePiece.offsetC;
	protected static final int secondWingLinkIndex = AbstractStructurePiece.offsetD;

	protected ShapeFeature() {
	}

	protected ShapeFeature(int depth) {
		this.depth = depth;
	}

	// ---- the piece's own steps: subclasses override one name of each ----

	public boolean tryPlace(World world, Random random, BoundingBox box) {
		return false;
	}

	public boolean generate(World world, Random random, BoundingBox box) {
		return false;
	}

	public boolean build(World world, Random random, BoundingBox box) {
		return false;
	}

	/** Builds the piece inside box; true when one of its placing steps says it placed. */
	public boolean addComponentParts(World world, Random random, BoundingBox box) {
		boolean placed = this.tryPlace(world, random, box);
		placed |= this.generate(world, random, box);
		placed |= this.build(world, random, box);
		return placed;
	}

	public void distribute(ShapeFeature parent, List pieces, Random random) {
	}

	public void buildComponent(ShapeFeature parent, List pieces, Random random) {
		this.distribute(parent, pieces, random);
	}

	public void addChildren(ShapeFeature parent, List pieces, Random random) {
		this.distribute(parent, pieces, random);
	}

	// saving: a piece overrides one of these names for its own fields

	protected void writeTag(CompoundTag tag) {
	}

	protected void writeToTag(CompoundTag tag) {
	}

	protected void writeData(CompoundTag tag) {
	}

	protected void writeT(CompoundTag tag) {
	}

	protected void readTag(CompoundTag tag) {
	}

	protected void readFromTag(CompoundTag tag) {
	}

	protected void readData(CompoundTag tag) {
	}

	protected void readT(CompoundTag tag) {
	}

	/** Writes the piece's own fields under every name a piece may use for that step. */
	public void writeFields(CompoundTag tag) {
		this.writeTag(tag);
		this.writeToTag(tag);
		this.writeData(tag);
		this.writeT(tag);
	}

	/** Reads the piece's own fields under every name a piece may use for that step. */
	protected void loadTag(CompoundTag tag) {
	}

	public void readFields(CompoundTag tag) {
		this.readTag(tag);
		this.readFromTag(tag);
		this.readData(tag);
		this.readT(tag);
		this.loadTag(tag);
	}

	// ---- box and placement queries ----

	public BoundingBox getBounds() {
		return this.bounds;
	}

	public BoundingBox getBoundingBox() {
		return this.bounds;
	}

	/** The centre of the piece's box. */
	public Vector32 getOrigin() {
		BlockPos center = this.bounds.getCenter();
		return new Vector32(center.getX(), center.getY(), center.getZ());
	}

	public Vector32 getPosition() {
		return this.getOrigin();
	}

	/** Moves the piece's box by (x, y, z). */
	public void expand(int x, int y, int z) {
		this.bounds.offset(x, y, z);
	}

	public int getDepth() {
		return this.depth;
	}

	public int getOrder() {
		return this.depth;
	}

	/** The first piece of the list whose box meets box, or null. */
	public static ShapeFeature findIntersecting(List pieces, BoundingBox box) {
		Iterator iterator = pieces.iterator();
		while (iterator.hasNext()) {
			ShapeFeature piece = (ShapeFeature) iterator.next();
			if (piece.getBounds() != null && piece.getBounds().intersects(box)) {
				return piece;
			}
		}
		return null;
	}

	public static ShapeFeature findOverlap(List pieces, BoundingBox box) {
		return findIntersecting(pieces, box);
	}

	public static ShapeFeature findCollision(List pieces, BoundingBox box) {
		return findIntersecting(pieces, box);
	}

	public static ShapeFeature checkCollision(List pieces, BoundingBox box) {
		return findIntersecting(pieces, box);
	}

	public static ShapeFeature overlaps(List pieces, BoundingBox box) {
		return findIntersecting(pieces, box);
	}

	public static ShapeFeature overlapsAny(List pieces, BoundingBox box) {
		return findIntersecting(pieces, box);
	}

	public static ShapeFeature distribute(List pieces, BoundingBox box) {
		return findIntersecting(pieces, box);
	}

	/** A candidate box is usable when it exists and its floor stays above y 10. */
	protected static boolean isInside(BoundingBox box) {
		return box != null && box.minY > 10;
	}

	protected static boolean intersects(BoundingBox box) {
		return isInside(box);
	}

	protected static boolean isValidBox(BoundingBox box) {
		return isInside(box);
	}

	protected static boolean isValidPlacement(BoundingBox box) {
		return isInside(box);
	}

	protected static boolean isPlaceable(BoundingBox box) {
		return isInside(box);
	}

	protected static boolean unwrapCheck(BoundingBox box) {
		return wrapCheck(box);
	}

	protected static boolean wrapCheck(BoundingBox box) {
		return isInside(box);
	}

	// ---- piece coordinates to world coordinates ----

	protected int mapX(int x, int z) {
		if (this.orientation == null) {
			return x;
		}
		switch (this.orientation) {
			case NORTH:
			case SOUTH:
				return this.bounds.minX + x;
			case WEST:
				return this.bounds.maxX - z;
			case EAST:
				return this.bounds.minX + z;
			default:
				return x;
		}
	}

	protected int mapY(int y) {
		return this.orientation == null ? y : y + this.bounds.minY;
	}

	protected int mapZ(int x, int z) {
		if (this.orientation == null) {
			return z;
		}
		switch (this.orientation) {
			case NORTH:
				return this.bounds.maxZ - z;
			case SOUTH:
				return this.bounds.minZ + z;
			case WEST:
			case EAST:
				return this.bounds.minZ + x;
			default:
				return z;
		}
	}

	protected int offsetX(int x, int z) {
		return this.mapX(x, z);
	}

	protected int offsetY(int y) {
		return this.mapY(y);
	}

	protected int offsetZ(int x, int z) {
		return this.mapZ(x, z);
	}

	protected Vector32 mapPos(int x, int y, int z) {
		return new Vector32(this.mapX(x, z), this.mapY(y), this.mapZ(x, z));
	}

	/** Meta values pass through unchanged: the block set carries no orientation table. */
	protected int getMetadataWithOffset(Block block, int meta) {
		return meta;
	}

	protected int getMetaWithOffset(Block block, int meta) {
		return this.getMetadataWithOffset(block, meta);
	}

	protected int pickIndex(Block block, int meta) {
		return this.getMetadataWithOffset(block, meta);
	}

	protected int metaWithOffset(Block block, int meta) {
		return this.getMetadataWithOffset(block, meta);
	}

	protected int orientedMeta(Block block, int meta) {
		return this.getMetadataWithOffset(block, meta);
	}

	// the coordinate mapping under the names the stronghold portal room uses
	protected int resolveX(int x, int z) {
		return this.mapX(x, z);
	}

	protected int resolveZ(int x, int z) {
		return this.mapZ(x, z);
	}

	protected int resolveState(int y) {
		return this.mapY(y);
	}

	protected int tryPlaceRow(Block block, int meta) {
		return this.getMetaWithOffset(block, meta);
	}

	protected int resolveState(Block block, int meta) {
		return this.getMetadataWithOffset(block, meta);
	}

	protected int metaFor(Block block, int meta) {
		return this.getMetadataWithOffset(block, meta);
	}

	protected int sizeOf(Block block, int meta) {
		return this.getMetadataWithOffset(block, meta);
	}

	// ---- placing single blocks ----

	protected void placeBlock(World world, BindingState state, int x, int y, int z, BoundingBox box) {
		Vector32 pos = this.mapPos(x, y, z);
		if (box.contains(pos)) {
			world.setBlockState(pos, state, 2);
		}
	}

	protected void fillBox(World world, BindingState state, int x, int y, int z, BoundingBox box) {
		this.placeBlock(world, state, x, y, z, box);
	}

	protected boolean placeCheck(World world, BoundingBox box) {
		return this.hasExposedFace(world, box);
	}

	protected void placeBlock(World world, Block block, int x, int y, int z, BoundingBox box) {
		this.placeBlock(world, block.getDefaultState(), x, y, z, box);
	}

	protected void setBlockState(World world, BindingState state, int x, int y, int z, BoundingBox box) {
		this.placeBlock(world, state, x, y, z, box);
	}

	protected void place(World world, BindingState state, int x, int y, int z, BoundingBox box) {
		this.placeBlock(world, state, x, y, z, box);
	}

	protected void setBlock(World world, BindingState state, int x, int y, int z, BoundingBox box) {
		this.placeBlock(world, state, x, y, z, box);
	}

	protected BindingState getBlockStateFromPos(World world, int x, int y, int z, BoundingBox box) {
		Vector32 pos = this.mapPos(x, y, z);
		return box.contains(pos) ? world.getBlockState(pos) : Blocks.AIR.getDefaultState();
	}

	protected BindingState getStateAt(World world, int x, int y, int z, BoundingBox box) {
		return this.getBlockStateFromPos(world, x, y, z, box);
	}

	protected BindingState blockAt(World world, int x, int y, int z, BoundingBox box) {
		return this.getBlockStateFromPos(world, x, y, z, box);
	}

	protected BindingState getBlockAt(World world, int x, int y, int z, BoundingBox box) {
		return this.getBlockStateFromPos(world, x, y, z, box);
	}

	private static boolean isAir(BindingState state) {
		return state.getType() == Blocks.AIR;
	}

	private static boolean isLiquid(BindingState state) {
		return state.getType().getMaterial() instanceof BlockStateLiquid;
	}

	/** Sets state from (x, y, z) down while the block there is air or liquid, above y 1. */
	protected void fillColumn(World world, BindingState state, int x, int y, int z, BoundingBox box) {
		int worldX = this.mapX(x, z);
		int worldY = this.mapY(y);
		int worldZ = this.mapZ(x, z);
		if (!box.contains(new Vector32(worldX, worldY, worldZ))) {
			return;
		}
		while (worldY > 1) {
			Vector32 pos = new Vector32(worldX, worldY, worldZ);
			BindingState current = world.getBlockState(pos);
			if (!isAir(current) && !isLiquid(current)) {
				break;
			}
			world.setBlockState(pos, state, 2);
			--worldY;
		}
	}

	protected void fillDownwards(World world, BindingState state, int x, int y, int z, BoundingBox box) {
		this.fillColumn(world, state, x, y, z, box);
	}

	/** Clears from (x, y, z) up while the block there is not air, below y 256. */
	protected void clearUpwards(World world, int x, int y, int z, BoundingBox box) {
		Vector32 pos = this.mapPos(x, y, z);
		if (!box.contains(pos)) {
			return;
		}
		while (!world.isAirBlock(pos) && pos.getY() < 255) {
			world.setBlockState(pos, Blocks.AIR.getDefaultState(), 2);
			pos = new Vector32(pos.getX(), pos.getY() + 1, pos.getZ());
		}
	}

	protected void fillColumnUp(World world, int x, int y, int z, BoundingBox box) {
		this.clearUpwards(world, x, y, z, box);
	}

	/** Sets a door, two blocks high, at (x, y, z) when that lies inside box. */
	protected void placeDoor(World world, BoundingBox box, Random random, int x, int y, int z, Direction2 facing) {
		this.placeBlock(world, Blocks.door.getDefaultState(), x, y, z, box);
		this.placeBlock(world, Blocks.door.getDefaultState(), x, y + 1, z, box);
	}

	/** The state at (x, y, z) with the given chance. */
	protected void scatterBlock(World world, BoundingBox box, Random random, float chance, int x, int y, int z, BindingState state) {
		if (random.nextFloat() < chance) {
			this.placeBlock(world, state, x, y, z, box);
		}
	}

	/** Like fillWithBlocks, each position filled only with the given chance. */
	protected void scatterShellWithEdges(World world, BoundingBox box, Random random, float chance, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState boundaryState, BindingState insideState, boolean existingOnly) {
		for (int y = minY; y <= maxY; ++y) {
			for (int x = minX; x <= maxX; ++x) {
				for (int z = minZ; z <= maxZ; ++z) {
					if (random.nextFloat() > chance || existingOnly && isAir(this.getBlockStateFromPos(world, x, y, z, box))) {
						continue;
					}
					boolean edge = y == minY || y == maxY || x == minX || x == maxX || z == minZ || z == maxZ;
					this.placeBlock(world, edge ? boundaryState : insideState, x, y, z, box);
				}
			}
		}
	}

	/** A chest at (x, y, z) filled from the loot entries, unless one stands there already; true when placed. */
	protected boolean placeChest(World world, BoundingBox box, Random random, int x, int y, int z, List entries, int count) {
		Vector32 pos = this.mapPos(x, y, z);
		if (!box.contains(pos) || world.getBlockState(pos).getType() == Blocks.chest) {
			return false;
		}
		world.setBlockState(pos, Blocks.chest.getDefaultState(), 2);
		TileEntity tile = world.getTileEntity(pos);
		if (tile instanceof ItemSlots) {
			StackEntry.fillInventory(random, entries, (ItemSlots) tile, count);
		}
		return true;
	}

	/** A dispenser at (x, y, z) with the given facing metadata, filled from the loot entries, unless one stands there already; true when placed. */
	protected boolean placeDispenser(World world, BoundingBox box, Random random, int x, int y, int z, int facing, List entries, int count) {
		Vector32 pos = this.mapPos(x, y, z);
		if (!box.contains(pos) || world.getBlockState(pos).getType() == Blocks.dispenser) {
			return false;
		}
		world.setBlockState(pos, Blocks.dispenser.getStateFromMeta(facing), 2);
		TileEntity tile = world.getTileEntity(pos);
		if (tile instanceof ItemSlots) {
			StackEntry.fillInventory(random, entries, (ItemSlots) tile, count);
		}
		return true;
	}

	protected boolean placeLootEntity(World world, BoundingBox box, Random random, int x, int y, int z, List entries, int count) {
		return this.placeChest(world, box, random, x, y, z, entries, count);
	}

	protected boolean placeLoot(World world, BoundingBox box, Random random, int x, int y, int z, List entries, int count) {
		return this.placeChest(world, box, random, x, y, z, entries, count);
	}

	protected boolean placeStack(World world, BoundingBox box, Random random, int x, int y, int z, List entries, int count) {
		return this.placeChest(world, box, random, x, y, z, entries, count);
	}

	protected boolean fillContainer(World world, BoundingBox box, Random random, int x, int y, int z, List entries, int count) {
		return this.placeChest(world, box, random, x, y, z, entries, count);
	}

	/** The door under the name the village stairway uses. */
	protected void fillRow(World world, BoundingBox box, Random random, int x, int y, int z, Direction2 facing) {
		this.placeDoor(world, box, random, x, y, z, facing);
	}

	protected void placeOriented(World world, BoundingBox box, Random random, int x, int y, int z, Direction2 facing) {
		this.placeDoor(world, box, random, x, y, z, facing);
	}

	protected void placeFacing(World world, BoundingBox box, Random random, int x, int y, int z, Direction2 facing) {
		this.placeDoor(world, box, random, x, y, z, facing);
	}

	// ---- filling regions (piece coordinates, corners inclusive) ----

	/**
	 * Fills the region: its outer layer with boundaryState, the rest with insideState. With existingOnly only
	 * positions that already hold a non-air block are set.
	 */
	protected void fillWithBlocks(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState boundaryState, BindingState insideState, boolean existingOnly) {
		for (int y = minY; y <= maxY; ++y) {
			for (int x = minX; x <= maxX; ++x) {
				for (int z = minZ; z <= maxZ; ++z) {
					if (existingOnly && isAir(this.getBlockStateFromPos(world, x, y, z, box))) {
						continue;
					}
					boolean edge = y == minY || y == maxY || x == minX || x == maxX || z == minZ || z == maxZ;
					this.placeBlock(world, edge ? boundaryState : insideState, x, y, z, box);
				}
			}
		}
	}

	protected void fillBlocks(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState boundaryState, BindingState insideState, boolean existingOnly) {
		this.fillWithBlocks(world, box, minX, minY, minZ, maxX, maxY, maxZ, boundaryState, insideState, existingOnly);
	}

	/** Fills the box with the state (the monument pieces fill only their water blocks: AbstractStructurePiece overrides it). */
	protected void fillRegion(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState state) {
		this.fillWithBlocks(world, box, minX, minY, minZ, maxX, maxY, maxZ, state, state, false);
	}

	protected void fillRegion(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, Block block) {
		this.fillRegion(world, box, minX, minY, minZ, maxX, maxY, maxZ, block.getDefaultState());
	}

	protected void fillRegion(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState boundaryState, BindingState insideState, boolean existingOnly) {
		this.fillWithBlocks(world, box, minX, minY, minZ, maxX, maxY, maxZ, boundaryState, insideState, existingOnly);
	}

	protected void fillRegionConditional(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState boundaryState, BindingState insideState, boolean existingOnly) {
		this.fillWithBlocks(world, box, minX, minY, minZ, maxX, maxY, maxZ, boundaryState, insideState, existingOnly);
	}

	protected void fillBox(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState boundaryState, BindingState insideState, boolean existingOnly) {
		this.fillWithBlocks(world, box, minX, minY, minZ, maxX, maxY, maxZ, boundaryState, insideState, existingOnly);
	}

	protected void fill(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState boundaryState, BindingState insideState, boolean existingOnly) {
		this.fillWithBlocks(world, box, minX, minY, minZ, maxX, maxY, maxZ, boundaryState, insideState, existingOnly);
	}

	protected void fillShellWithEdges(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState boundaryState, BindingState insideState, boolean existingOnly) {
		this.fillWithBlocks(world, box, minX, minY, minZ, maxX, maxY, maxZ, boundaryState, insideState, existingOnly);
	}

	protected void fillShellWithEdges(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, Block boundaryBlock, Block insideBlock, boolean existingOnly) {
		this.fillWithBlocks(world, box, minX, minY, minZ, maxX, maxY, maxZ, boundaryBlock.getDefaultState(), insideBlock.getDefaultState(), existingOnly);
	}

	protected void fillRegionWithEdges(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState boundaryState, BindingState insideState, boolean existingOnly) {
		this.fillWithBlocks(world, box, minX, minY, minZ, maxX, maxY, maxZ, boundaryState, insideState, existingOnly);
	}

	/** Sets every position of the region to air. */
	protected void fillAir(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
		for (int y = minY; y <= maxY; ++y) {
			for (int x = minX; x <= maxX; ++x) {
				for (int z = minZ; z <= maxZ; ++z) {
					this.placeBlock(world, Blocks.AIR.getDefaultState(), x, y, z, box);
				}
			}
		}
	}

	/**
	 * Empties the region: water below the world's sea level, air from it up. With skipAir only
	 * positions that hold a non-air block are emptied.
	 */
	protected void fillShell(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean skipAir) {
		for (int y = minY; y <= maxY; ++y) {
			for (int x = minX; x <= maxX; ++x) {
				for (int z = minZ; z <= maxZ; ++z) {
					if (skipAir && isAir(this.getBlockStateFromPos(world, x, y, z, box))) {
						continue;
					}
					BindingState state = this.mapY(y) >= world.getSeaLevel() ? Blocks.AIR.getDefaultState() : Blocks.WATER.getDefaultState();
					this.placeBlock(world, state, x, y, z, box);
				}
			}
		}
	}

	/** Fills the region with one state, outer layer and inside alike. */
	protected void fillShell(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState state, boolean existingOnly) {
		this.fillWithBlocks(world, box, minX, minY, minZ, maxX, maxY, maxZ, state, state, existingOnly);
	}

	protected void carveOpening(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean skipAir) {
		this.fillShell(world, box, minX, minY, minZ, maxX, maxY, maxZ, skipAir);
	}

	protected void clearRegion(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean skipAir) {
		this.fillShell(world, box, minX, minY, minZ, maxX, maxY, maxZ, skipAir);
	}

	/**
	 * Fills the region with the picker's choice for each position; the picker is told whether the
	 * position lies on the region's outer layer. Without alwaysReplace air positions are kept.
	 */
	protected void fillWithPicker(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean alwaysReplace, Random random, BlockPicker picker) {
		for (int y = minY; y <= maxY; ++y) {
			for (int x = minX; x <= maxX; ++x) {
				for (int z = minZ; z <= maxZ; ++z) {
					if (!alwaysReplace && isAir(this.getBlockStateFromPos(world, x, y, z, box))) {
						continue;
					}
					boolean edge = y == minY || y == maxY || x == minX || x == maxX || z == minZ || z == maxZ;
					picker.generate(random, x, y, z, edge);
					this.placeBlock(world, picker.getState(), x, y, z, box);
				}
			}
		}
	}

	protected void fillRandomly(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean alwaysReplace, Random random, BlockPicker picker) {
		this.fillWithPicker(world, box, minX, minY, minZ, maxX, maxY, maxZ, alwaysReplace, random, picker);
	}

	protected void fillRandomized(World world, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean alwaysReplace, Random random, BlockPicker picker) {
		this.fillWithPicker(world, box, minX, minY, minZ, maxX, maxY, maxZ, alwaysReplace, random, picker);
	}

	/** Like fillWithBlocks, but each position is set only when random.nextFloat() <= chance. */
	protected void fillWithChance(World world, BoundingBox box, Random random, float chance, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BindingState boundaryState, BindingState insideState, boolean existingOnly) {
		for (int y = minY; y <= maxY; ++y) {
			for (int x = minX; x <= maxX; ++x) {
				for (int z = minZ; z <= maxZ; ++z) {
					if (random.nextFloat() > chance) {
						continue;
					}
					if (existingOnly && isAir(this.getBlockStateFromPos(world, x, y, z, box))) {
						continue;
					}
					boolean edge = y == minY || y == maxY || x == minX || x == maxX || z == minZ || z == maxZ;
					this.placeBlock(world, edge ? boundaryState : insideState, x, y, z, box);
				}
			}
		}
	}

	// ---- looking at the ground ----

	/** True when a liquid lies on any face of this piece's box (clipped to box). */
	protected boolean hasExposedFace(World world, BoundingBox box) {
		int minX = Math.max(this.bounds.minX - 1, box.minX);
		int minY = Math.max(this.bounds.minY - 1, box.minY);
		int minZ = Math.max(this.bounds.minZ - 1, box.minZ);
		int maxX = Math.min(this.bounds.maxX + 1, box.maxX);
		int maxY = Math.min(this.bounds.maxY + 1, box.maxY);
		int maxZ = Math.min(this.bounds.maxZ + 1, box.maxZ);
		for (int x = minX; x <= maxX; ++x) {
			for (int z = minZ; z <= maxZ; ++z) {
				if (isLiquid(world.getBlockState(new Vector32(x, minY, z))) || isLiquid(world.getBlockState(new Vector32(x, maxY, z)))) {
					return true;
				}
			}
		}
		for (int x = minX; x <= maxX; ++x) {
			for (int y = minY; y <= maxY; ++y) {
				if (isLiquid(world.getBlockState(new Vector32(x, y, minZ))) || isLiquid(world.getBlockState(new Vector32(x, y, maxZ)))) {
					return true;
				}
			}
		}
		for (int z = minZ; z <= maxZ; ++z) {
			for (int y = minY; y <= maxY; ++y) {
				if (isLiquid(world.getBlockState(new Vector32(minX, y, z))) || isLiquid(world.getBlockState(new Vector32(maxX, y, z)))) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean isObstructed(World world, BoundingBox box) {
		return this.hasExposedFace(world, box);
	}
}
