// Stand-in for the host game's rail block base: tells rail states and positions apart; each rail kind names its
// shape property.
package flashy;

public abstract class RailBlock extends Block {
	/** The key property the block-state mapper names (ResolverRegistry): unset, no rail kind registers it. */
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

	/** (blocks R2) Sets the rail's shape and power from its neighbours (LatchSwitch): rail connections are not simulated by the stand-in, so nothing changes. */
	protected void applyPower(World world, Vector32 pos, BindingState state, boolean placed) {
	}

	/** (blocks R2) The rail at a position and its neighbours (LatchSwitch). */
	public static class SwitchUpdate {
		private final RailBlock rail;
		private final World world;
		private final Vector32 pos;
		private final BindingState state;

		public SwitchUpdate(RailBlock rail, World world, Vector32 pos, BindingState state) {
			this.rail = rail;
			this.world = world;
			this.pos = pos;
			this.state = state;
		}

		/** The number of the four horizontal neighbours that hold a rail, at the same height or one up or down. */
		public int apply() {
			int count = 0;
			for (Direction2 side : new Direction2[] {Direction2.NORTH, Direction2.SOUTH, Direction2.WEST, Direction2.EAST}) {
				Vector32 next = this.pos.stepBy(side);
				if (isRailBlock(this.world, next) || isRailBlock(this.world, next.up()) || isRailBlock(this.world, next.down())) {
					count++;
				}
			}
			return count;
		}
	}
}
