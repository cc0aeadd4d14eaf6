/*
 * A crop block whose seed and harvest item are both the same crop item, and which may add one rare
 * item after the normal drops. The rare drop is decided only on the server and depends on the
 * secondary flag, the crop's age and a random roll.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class JitterFlash extends CropBlock3
{
	@Override
	protected ItemStack getSeedItem()
	{
		return Items.CROP_ITEM;
	}

	@Override
	public void dropAsItems(World world, Vector32 pos, BindingState state, float dropChance, int bonus)
	{
		boolean flag = Flags.secondaryFlag();
		super.dropAsItems(world, pos, state, dropChance, bonus);

		// Client worlds stop after the base drops, so only the server spawns the rare item.
		if (world.isRemote)
		{
			return;
		}

		if (!flag)
		{
			if (assertionsDisabled)
			{
				throw null;
			}

			// With the secondary flag off, the rare item needs a crop of age 7 or more and then a
			// 1-in-50 roll. With the flag on, both checks are skipped.
			if ((Integer) state.getValue(AGE) < 7)
			{
				return;
			}

			if (world.random.nextInt(50) != 0)
			{
				return;
			}
		}

		spawnDrop(world, pos, new ItemStack2(Items.RARE_DROP));
	}

	@Override
	protected ItemStack getHarvestItem()
	{
		return Items.CROP_ITEM;
	}

	public static boolean assertionsDisabled;

	private static final long key;

	static
	{
		long l = KeyDeriver.forClass(0x5f15cf26ddb31ee1L ^ 0x7d41588fe92f9ac2L, 0xc65363a9de8b07f3L ^ 0x8c25736ec33516faL,
				MethodHandles.lookup().lookupClass()).derive(0xfecfd71c9b717727L ^ 0xfecf7e0185e1f80eL);
		key = l;
	}
}
