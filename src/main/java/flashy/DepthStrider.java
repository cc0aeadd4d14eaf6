/*
 * Defines a feet-armour entry with level 3 whose offset grows by ten per step, and adjusted adds
 * 15 on top of it.
 */
package flashy;

public class DepthStrider extends Config3
{
	public DepthStrider(int i, ResourceLocation string, int j)
	{
		super(i, string, j, EnchantmentCategory.ARMOR_FEET);
		this.setLabel("waterWalker");
	}

	@Override
	public int getLevel()
	{
		return 3;
	}

	@Override
	public int computeOffset(int i)
	{
		// Example: i = 2 gives 20, so adjusted(2) returns 35.
		return i * 10;
	}

	@Override
	public int adjusted(int i)
	{
		return computeOffset(i) + 15;
	}
}
