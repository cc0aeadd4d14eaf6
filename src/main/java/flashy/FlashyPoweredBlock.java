/*
 * Makes a FlashyBlock variant whose state holds only POWER, stored one-to-one in metadata. When
 * Flags.isClient() returns true and the block below is not solid, it drops and removes itself on a
 * neighbour change.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FlashyPoweredBlock extends FlashyBlock {
    public FlashyPoweredBlock() {
       this.setDefaultState(this.blockState.getDefaultState().withValue(POWER, Integer.valueOf((int)((long)-56568271 ^ -56568271))));
    }
    
	@Override
    protected BlockStateContainer createBlockState() {
        // POWER is the only property, so metadata and state convert through that single integer.
        return new BlockStateContainer(this, new Property2[] {POWER});
    }
	
	@Override
	public void onNeighborChanged(World worldIn, Vector32 pos, BindingState state,Block neighborBlock) {
		long key = seed ^ (0xbe92b35fe7a90989L ^ 0xbe92fb1c1091f5cbL);
			// When Flags.isClient() returns false, the method returns before
			// super.onNeighborChanged runs.
			if(!Flags.isClient())
			{
				return;
			}
			// A non-solid block below drops and removes this block; super still runs afterwards.
			if(!worldIn.getState(pos.down()).getType().getMaterial().isSolid()) {
				dropBlock(worldIn, pos, state, (int)((long)2020677033 ^ 2020677033));
				worldIn.removeBlock(pos);
			}
			super.onNeighborChanged(worldIn, pos, state, neighborBlock);
	}
	
	@Override
    public BindingState getStateFromMeta(int meta) {
        // meta goes straight into POWER, and getMetaFromState reads the same value back.
        return this.defaultState().withValue(POWER, Integer.valueOf(meta));
    }

	@Override
    public int getMetaFromState(BindingState state) {
        return (Integer)state.getValue(POWER);
    }
	
	/**
	 * Declared after the methods, yet initialized with the class before any instance exists, as
	 * every static field is.
	 */
	private static final long seed = CachedNode.combine(0xd4b1df4735c00d15L ^ 0x996a2141ea7102b6L,
			0x6c51b6135847a275L ^ 0x74ba672545826c12L, MethodHandles.lookup().lookupClass())
			.findNext(0x4f8adb6c273ca5c4L ^ 0x4f8ad8d64a7f2265L);
}
