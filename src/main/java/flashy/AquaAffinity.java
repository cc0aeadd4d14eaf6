package flashy;

public class AquaAffinity extends Action2
{
	public AquaAffinity(int i, ResourceLocation string, int j)
	{
		super(i, string, j, EnchantmentCategory.ALL);
		this.withLabel("waterWorker");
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
