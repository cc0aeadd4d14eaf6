package flashy;

import java.util.Random;

public class ConnectorBlock extends Block {
	
	/**
	 * Picks the variant: true reverts when unpowered, false switches when powered.
	 */
	private final boolean enabled;
	
	public ConnectorBlock(boolean enable) {
		super(BlockState2.STATE_14);
		this.enabled = enable;
		if (enable) {
			this.setResistance(1.0f);
		}
	}
	
	/**
	 * Every variant picks, drops and silk-harvests as connectorBlock.
	 */
	@Override
	public ItemStack getPickBlock(World world, Vector32 pos) {
		return ItemStack.fromBlock(Blocks.connectorBlock);
	}
	
	@Override
	public ItemStack getItemDropped(BindingState state, Random rand, int fortune) {
		return ItemStack.fromBlock(Blocks.connectorBlock);
	}
	
	@Override
	protected ItemStack2 createStackedBlock(BindingState state) {
		return new ItemStack2(Blocks.connectorBlock);
	}
	
	@Override
	public void updateTick(World world, Vector32 pos, BindingState state) {
		if (!world.isRemote) {
			if (this.enabled) {
				// Power lost: fall back to the unpowered block.
				if (!world.isBlockPowered(pos)) {
					world.setBlockState(pos, Blocks.connectorBlock.getDefaultState(), 2);
				}
			}
			else {
				// Power gained: switch to the powered variant.
				if (world.isBlockPowered(pos)) {
					world.setBlockState(pos, Blocks.connectorBlock2.getDefaultState(), 2);
				}
			}
		}
	}
	
	@Override
	public void randomTick(World world, Vector32 pos, BindingState state, Random rand) {
		if (!world.isRemote) {
			if (this.enabled) {
				if (!world.isBlockPowered(pos)) {
					world.setBlockState(pos, Blocks.connectorBlock.getDefaultState(), 2);
				}
			}
		}
	}
	
	@Override
	public void neighborChanged(World world, Vector32 pos, BindingState state, Block block) {
		if (!world.isRemote) {
			// Unlike the other branch, losing power here only notifies and does not replace the
			// block.
			if (this.enabled) {
				if (!world.isBlockPowered(pos)) {
					world.scheduleUpdate(pos, this, 4);
				}
			}
			else {
				if (world.isBlockPowered(pos)) {
					world.setBlockState(pos, Blocks.connectorBlock2.getDefaultState(), 2);
				}
			}
		}
	}
}
