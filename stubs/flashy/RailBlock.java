// Stand-in for the host game's rail block base: tells rail states and positions apart; each rail kind names its
// shape property.
package flashy;

public abstract class RailBlock extends Block {
	/** (B1) The key property the block-state mapper names (ResolverRegistry): unset, no rail kind registers it. */
	public static Property2 PROPERTY;

	public RailBlock(BlockState2 material) {
		super(material);
	}

	/** The rail kinds of the first commit pass only their powered flag; nothing names their material (the registry's plain one). */
	protected RailBlock(boolean powered) {
		this(BlockState2.STATE_26);
		this.powered = powered;
	}

	protected boolean powered;

	/** The property that holds the rail's shape (the first-commit rails name it getConnectionProperty). */
	public Property2 getStateProperty() {
		return this.getConnectionProperty();
	}

	public static boolean isRailState(BindingState state) {
		return state != null && state.getType() instanceof RailBlock;
	}

	public static boolean isRailBlock(World world, Vector32 pos) {
		return isRailState(world.getBlockState(pos));
	}
}
