/*
 * Places a block against a solid face, except from below: an upward face gives a free-standing
 * block turned by the player's yaw, a side face gives a wall-mounted block facing that side, and
 * the stack shrinks by one.
 */
package flashy;

public class PlacingBlock extends ItemStack
{
	/**
	 * Can be placed on the world as a block.
	 */
	public PlacingBlock()
	{
		maxDamage = 16;
		setKind(Kind.BETA);
	}

	@Override
	public boolean placeBlock(ItemStack2 p_a, Player2 p_b, World p_c, Vector32 p_d, Direction2 p_e, float p_f, float p_g, float p_h)
	{
		if (p_e == Direction2.DOWN) return false;

		boolean result = p_c.getBlockState(p_d)
			.getType()
			.getMaterial()
			.isSolid();

		if (!result)
		{
			return false;
		}

		// The assignment steps the target out from the clicked block, so every later call uses the
		// new position.
		if (p_b.canPlace(p_d = p_d.stepBy(p_e), p_e, p_a))
		{
			result = Blocks.PLACEABLE.canPlaceAt(p_c, p_d);
			if (result)
			{
				if (p_c.remote) return true;
				if (p_e == Direction2.UP)
				{
					// one of 16 rotation steps taken from the player's yaw
					int rotation = (MathUtil.floor(((p_b.yaw + 180.0F) * 16.0F / 360.0F) + 0.5) & 15);
					p_c.setBlockState(p_d,
						Blocks.PLACEABLE.getDefaultState()
							.withValue(BlockProperty4.ROTATION, Integer.valueOf(rotation)), 3);
				}
				else
				{
					p_c.setBlockState(p_d, Blocks.WALL_MOUNT.getDefaultState()
						.withValue(WallBlock2.stateKey, p_e), 3);
				}
				p_a.count -= 1;

				TileEntity entity = p_c.getTileEntity(p_d);

				if (entity instanceof EntryStore2)
				{
					if (!AbstractCache2.isPlaceable(p_c, p_b, p_d, p_a)) p_b.openEntry((EntryStore2)entity);
				}
				return true;
			}
		}
		return false;
	}
}
