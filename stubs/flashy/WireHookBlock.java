// Stand-in for the host game's tripwire hook block: a facing block that the tripwire (ConnectingWireBlock) looks for at
// the ends of its wire and tells to update; the hook's own tension and signal logic is not rebuilt.
package flashy;

public class WireHookBlock extends BlockBase {
	/** Whether the hook holds a tripwire; the property is unset (its name is in the encrypted tables). */
	public static BooleanProperty ATTACHED;

	public WireHookBlock(BlockState2 material) {
		super(material);
	}

	@Override
	protected BlockStateContainer createBlockState() {
		return new BlockStateContainer(this, FACING);
	}

	/** Called by the wire when it changes; (world, hook position, hook state, wire removed, wire changed, distance, wire state). */
	public void updateHookState(World world, Vector32 pos, BindingState state, boolean removed, boolean changed, int distance, BindingState wireState) {
	}
}
