/*
 * Item with a fixed block list: canConnect accepts listed blocks at one damage point each,
 * getMoveCost charges them set costs, and any other block defers to the ItemStack parent.
 */
package flashy;

public class ConnectingBlock3 extends ItemStack
{
	@Override
	public boolean canConnect(ItemStack2 p_a, World p_b, Block p_c, Vector32 p_d, Entity2 p_e)
	{
		// Listed blocks connect without the parent check, costing one damage per call.
		if (p_c.getState() == BlockState2.STATE_18
				|| p_c == Blocks.NON_CONNECTING
				|| p_c == Blocks.ALT_A
				|| p_c == Blocks.ALT_B
				|| p_c == Blocks.ALT_C
				|| p_c == Blocks.ALT_D)
		{
			p_a.damageItem(1, p_e);
			return true;
		}
		return super.canConnect(p_a, p_b, p_c, p_d, p_e);
	}

	@Override
	public boolean canConnectTo(Block p_a)
	{
		return (p_a == Blocks.NON_CONNECTING || p_a == Blocks.ALT_E || p_a == Blocks.ALT_C);
	}

	@Override
	public float getMoveCost(ItemStack2 p_a, Block p_b)
	{
		if (p_b == Blocks.NON_CONNECTING || p_b.getState() == BlockState2.STATE_18)
			return 15.0F;
		if (p_b == Blocks.ALT_D)
			return 5.0F;
		return super.getMoveCost(p_a, p_b);
	}

	public ConnectingBlock3()
	{
		setMaxStackSize(1);
		setMaxDamage(238);
		setKind(Kind.THETA);
	}
}
