package flashy;

public class SolidBlock extends ItemStack
{
	@Override
	public boolean canBeReplaced(ItemStack2 p_a)
	{
		// Always true, whatever the given stack holds.
		return true;
	}
}
