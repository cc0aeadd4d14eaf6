package flashy;

public class MeleeDamage extends Config3
{
	public MeleeDamage(int i, ResourceLocation name, int j)
	{
		super(i, name, j, EnchantmentCategory.ARMOR_HEAD);
		setLabel("");
	}

	@Override
	public int getLevel()
	{
		return 3;
	}

	@Override
	public int computeOffset(int i)
	{
		return 10 * i;
	}

	@Override
	public int adjusted(int i)
	{
		return computeOffset(i) + 30;
	}
}
