/*
 * Defines a weapon entry labelled "knockback" with level 2 and an offset that starts at 5 and
 * rises by 20 per step.
 */
package flashy;

public class Knockback extends Config3
{
	protected Knockback(int i, ResourceLocation name, int j)
	{
		super(i, name, j, EnchantmentCategory.WEAPON);
		setLabel("knockback");
	}

	@Override
	public int getLevel()
	{
		return 2;
	}

	@Override
	public int computeOffset(int i)
	{
		return 5 + 20 * (i - 1);
	}

	@Override
	public int adjusted(int i)
	{
		// Calls Config3's computeOffset, not the override above, so the 5 + 20(i-1) formula plays
		// no part in this result.
		return super.computeOffset(i) + 50;
	}
}
