/*
 * Defines a digger entry labelled "untouching" with a single level and a constant offset of 15; it
 * also widens which items it accepts.
 */
package flashy;

public class SilkTouch extends Config3
{
	protected SilkTouch(int i, ResourceLocation string, int j)
	{
		super(i, string, j, EnchantmentCategory.DIGGER);
		this.setLabel("untouching");
	}

	@Override
	public int getLevel()
	{
		return 1;
	}

	@Override
	public int computeOffset(int i)
	{
		return 15;
	}

	@Override
	public boolean isSame(Config3 enchantment1)
	{
		// Adds one exclusion on top of the parent rule: the entry whose index equals
		// Config3.TIER's.
		return super.isSame(enchantment1) && enchantment1.index != Config3.TIER.index;
	}

	@Override
	public int adjusted(int i)
	{
		// Uses Config3's computeOffset rather than the constant 15 above.
		return super.computeOffset(i) + 50;
	}

	@Override
	public boolean accepts(ItemStack2 itemstack)
	{
		// Items.TARGET_ITEM is accepted outright; every other item is left to the parent check.
		return itemstack.getItem() == Items.TARGET_ITEM ? true : super.accepts(itemstack);
	}
}
