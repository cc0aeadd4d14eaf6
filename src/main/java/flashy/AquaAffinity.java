/*
 * Configures a head-armour entry labelled "waterWorker" with a fixed level and offset, so adjusted
 * returns 41 for every input.
 */
package flashy;

public class AquaAffinity extends Config3
{
	public AquaAffinity(int i, ResourceLocation string, int j)
	{
		super(i, string, j, EnchantmentCategory.ARMOR_HEAD);
		this.setLabel("waterWorker");
	}

	@Override
	public int getLevel()
	{
		return 1;
	}

	@Override
	public int computeOffset(int i)
	{
		return 1;
	}

	@Override
	public int adjusted(int i)
	{
		return computeOffset(i) + 40;
	}
}
