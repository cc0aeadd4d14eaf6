/*
 * Item whose canBeReplaced answer is true for every stack passed.
 */
package flashy;

public class SolidBlock extends ItemStack
{
	@Override
	public boolean canBeReplaced(ItemStack2 stack)
	{
		return true;
	}
}
