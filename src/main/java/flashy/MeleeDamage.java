package flashy;

public class MeleeDamage extends Action2
{
	public MeleeDamage(int i, ResourceLocation string, int j)
	{
		super(i, string, j, EnchantmentCategory.ALL);
		withLabel("");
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
