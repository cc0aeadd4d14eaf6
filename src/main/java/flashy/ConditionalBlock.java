/*
 * Defines a non-opaque block type with a powered flag fixed at construction, which changes how
 * side connectivity is reported.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ConditionalBlock extends Block {
	private static final long poweredKey =
		ClassKeys.forClass(0xD70684D1113287F0L ^ 0x71220AD477C8BBD2L,
			0x10B4934BE3E0C418L ^ 0xD9971B14F80A966L,
		     MethodHandles.lookup().lookupClass()).derive(0xA11BF25DA6712279L ^
			0xA11B3207E7054479L);

	protected boolean powered;

	@Override
	public boolean isSideConnected(BlockAccess world, Vector32 pos, Direction2 side) {
		// When unpowered and the queried position holds this very block, every side reports
		// unconnected; otherwise the base class decides.
		if (!powered &&
			world.getState(pos).getType() == this)
			return false;
		return super.isSideConnected(world, pos, side);
	}

	protected ConditionalBlock(BlockState2 state, boolean powered) {
		super(state);
		this.powered = powered;
	}

	@Override
	public boolean isOpaqueCube() {
		return false;
	}
}
