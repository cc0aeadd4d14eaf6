/*
 * One class serves several categories: the constructor picks the label from the category passed
 * in, and the level, offset and exclusion rules are the same for all of them.
 */
package flashy;

public class LootBonus extends Config3
{
	protected LootBonus(int i, ResourceLocation name, int j, EnchantmentCategory j1)
	{
		super(i, name, j, j1);

		// Digger and fishing-rod categories each get their own label and return early; any other
		// category falls through to "lootBonus".
		if (j1 == EnchantmentCategory.DIGGER)
		{
			this.setLabel("lootBonusDigger");
			return;
		}

		if (j1 == EnchantmentCategory.FISHING_ROD)
		{
			this.setLabel("lootBonusFishing");
			return;
		}

		this.setLabel("lootBonus");
	}

	@Override
	public int getLevel()
	{
		return 3;
	}

	@Override
	public int computeOffset(int i)
	{
		// Example: i = 3 gives 15 + 2 * 9 = 33.
		return 15 + (i - 1) * 9;
	}

	@Override
	public boolean isSame(Config3 enchantment1)
	{
		// Narrows the parent's check by also rejecting the entry whose index matches Config3.RANK.
		return super.isSame(enchantment1) && enchantment1.index != Config3.RANK.index;
	}

	@Override
	public int adjusted(int i)
	{
		return super.computeOffset(i) + 50;
	}
}
