/*
 * Defines a translucent, light-passing attachable block that is slippery and ticks randomly.
 * Player collisions and random ticks act on it: depending on silk harvesting, the dimension and
 * block light, it drops itself as an item, is removed, or is replaced by water.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SlipperyBlock extends BlockAttachable
{
	private static final long slipKey = ClassKeys.forClass(
		0xE71A2A8844948C16L ^ 0x48A936E64791BF41L,
		0xD8DEC63CD0551D5EL ^ 0xAD1C4748BFFB6778L,
		MethodHandles.lookup().lookupClass()).derive(
			0x6F6D8AEF692E9631L ^ 0x6F6D686DCC143D28L);

	@Override
	public int getOpacity()
	{
		return 0;
	}

	@Override
	public RenderType getRenderType()
	{
		return RenderType.TRANSLUCENT;
	}

	public SlipperyBlock()
	{
		super(BlockState2.STATE_4, false);
		this.slipperiness = 0.98F;
		this.setTickRandomly(true);
		this.setMaterial(Kind.ALPHA);
	}

	@Override
	public void onEntityCollided(World world, Player2 player, Vector32 pos, BindingState state, TileEntity tile)
	{
		// Every collision first charges the player a per-block statistic and 0.025 exhaustion,
		// whatever branch follows.
		player.addStat(Action3.perBlock[Block.getId(this)]);
		player.addExhaustion(0.025F);

		// A silk-style harvest drops the block's own stack and returns before the removal and
		// water logic below.
		if (canSilkHarvest() && EnchantmentHelper.hasRank(player))
		{
			ItemStack2 itemstack = createStackedBlock(state);

			if (itemstack != null)
			{
				dropItemStack(world, pos, itemstack);
			}

			return;
		}

		if (world.dimension.evaporatesWater())
		{
			world.removeBlock(pos);

			return;
		}

		int i = EnchantmentHelper.getTierLevel(player);
		dropBlockAsItem(world, pos, state, i);
		// Flowing water is placed only when the block underneath is solid or opaque, so nothing is
		// set over empty space.
		BlockState2 state2 = world.getState(pos.down()).getType().getBlockState2();

		if (state2.isSolid() || state2.isOpaque())
		{
			world.setState(pos, Blocks.FLOWING_WATER.getDefaultState());
		}
	}

	@Override
	public int quantityDropped(Random random)
	{
		return 0;
	}

	@Override
	public void updateTick(World world, Vector32 pos, BindingState state, Random rand)
	{
		// Returns early unless block light exceeds 11 minus the light absorption; with zero
		// absorption, light of 12 or more is needed.
		if (world.getLightFor(BlockProperties.BLOCK_LIGHT, pos) <= 11 - getLightAbsorption())
		{
			return;
		}
		else if (world.dimension.evaporatesWater())
		{
			world.removeBlock(pos);

			return;
		}

		dropBlockAsItem(world, pos, world.getState(pos), 0);
		world.setState(pos, Blocks.WATER.getDefaultState());
	}
}
