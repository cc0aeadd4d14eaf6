/*
 * Makes a FlashyBlock variant whose state holds only a horizontal FACING, stored in metadata as a
 * Direction2 index. Its box is a thin plate along one edge, chosen by mapping the facing's ordinal
 * through a lazily built table. The block drops itself when the block it rests against, one step
 * opposite its facing, is no longer solid.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FlashySidedBlock extends FlashyBlock {
	
	private static final long seed = CachedNode.combine(0x823a9fda072af380L ^ 0x8478dc9a17fb278dL,
			0x85f16674ee124494L ^ 0x905747ae80c43945L, MethodHandles.lookup().lookupClass())
			.findNext(0x272774e83c7a57aL ^ 0x2723cab496669fdL);
	// Switch table from facing ordinal to case number, built on first use
	private static int[] ordinalMap;
	
	@Override
	protected BlockStateContainer createBlockState() {
		// FACING is the only property, so metadata needs to carry only the facing.
		return new BlockStateContainer(this, new Property2[] { FACING });
	}

	@Override
	public void addBoundingBoxes(BlockAccess blockAccess, Vector32 pos) {
		long key = seed ^ (0xdb216df1a1e20cfbL ^ 0xdb2141d78e81a219L);
		boolean fuckJava = Flags.isClient();
		Direction2 facing = (Direction2) blockAccess.getState(pos).getValue(
				FACING);
		float depth = 0.125F;
		float height = 0.78125F;
		float xOffset = 0.0F;
		float zOffset = 0.0F;
		float minX = 0.0f;
		float minY = 0.0f;
		float minZ = 0.0f;
		float maxX = 1.0f;
		float maxY = 1.0f;
		float maxZ = 1.0f;
		// Bounds are reset to the full cube first, so when Flags.isClient() returns false the
		// block keeps a full-cube box.
		setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
		if(!fuckJava)
			return;
		// A thin plate against the wall the block faces away from
		switch (getOrdinalMap()[facing.ordinal()]) {
		// Each case puts a plate 0.125 thick and 0.78125 tall along one edge; for example case 5
		// spans X from 0.875 to 1.0 over the full Z range.
		case 4:
			setBlockBounds(xOffset, zOffset, 0.0F, 1.0F, height, depth);
			break;
		case 5:
			setBlockBounds(1.0F - depth, zOffset, xOffset, 1.0F, height, 1.0F);
			break;
		case 6:
			setBlockBounds(0.0F, zOffset, xOffset, depth, height, 1.0F);
			break;
		// Any table entry other than 4, 5 or 6 falls here, giving a plate along the high-Z edge.
		default:
			setBlockBounds(xOffset, zOffset, 1.0F - depth, 1.0F, height, 1.0F);
			break;
		}
	}

	static int[] getOrdinalMap() {
		long key = seed ^ (0x871866e782e1b168L ^ 0x87186914900b9ed2L);
		// Built once and cached; without synchronization two threads may each build a table with
		// the same contents before one assignment wins.
		if (ordinalMap != null) {
			return ordinalMap;
		}
		// Sized by the enum's run-time value count, so every ordinal can index it.
		int[] map = new int[Direction2.values().length];
		// A constant missing at run time is left out of the table
		try {
			map[Direction2.DOWN.ordinal()] = (int) ((long) -201973619 ^ -201973620);
		} catch (NoSuchFieldError e) {
		}
		try {
			map[Direction2.EAST.ordinal()] = (int) ((long) -1702432183 ^ -1702432177);
		} catch (NoSuchFieldError e) {
		}
		try {
			map[Direction2.NORTH.ordinal()] = (int) ((long) -1109526306 ^ -1109526307);
		} catch (NoSuchFieldError e) {
		}
		try {
			map[Direction2.SOUTH.ordinal()] = (int) ((long) -183783557 ^ -183783553);
		} catch (NoSuchFieldError e) {
		}
		try {
			map[Direction2.UP.ordinal()] = (int) ((long) -859028511 ^ -859028509);
		} catch (NoSuchFieldError e) {
		}
		try {
			map[Direction2.WEST.ordinal()] = (int) ((long) 2043335926 ^ 2043335923);
		} catch (NoSuchFieldError e) {
		}
		ordinalMap = map;
		return map;
	}

	@Override
	public void onNeighborChanged(World worldIn, Vector32 pos,
			BindingState state, Block neighborBlock) {
		long key = seed ^ (0x5b7ea01bb5f79a7fL ^ 0x5b7eef91cad703acL);
		Direction2 facing = (Direction2) state.getValue(FACING);
		// The supporting block is one step opposite the facing; if it is not solid, the block
		// drops and is removed before super runs.
		if (!worldIn
				.getState(pos.stepBy(facing.opposite()))
				.getType()
				.getMaterial().isSolid()) {
			dropBlock(worldIn, pos, state, (int) ((long) -1777980989 ^ -1777980989));
			worldIn.removeBlock(pos);
		}
		super.onNeighborChanged(worldIn, pos, state, neighborBlock);
	}

	public FlashySidedBlock() {
		// NORTH is the default facing.
		setDefaultState(this.blockState.getDefaultState().withValue(FACING,
				Direction2.NORTH));
	}

	@Override
	public BindingState getStateFromMeta(int meta) {
		long key = seed ^ (0x5c576e7e87a3463aL ^ 0x5c5709164d5bb647L);
		Direction2 facing = Direction2.fromId(meta);
		// A vertical facing from meta becomes NORTH, because FACING was built to allow horizontal
		// directions only.
		if (facing.getAxis() == Direction2.Axis.Y) {
			facing = Direction2.NORTH;
		}
		return defaultState().withValue(FACING, facing);
	}

	@Override
	public int getMetaFromState(BindingState state) {
		// Stores the facing's index, which getStateFromMeta passes back to Direction2.fromId.
		return ((Direction2) state.getValue(FACING)).getIndex();
	}
}
