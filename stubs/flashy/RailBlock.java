// Stand-in for the host game's rail block base: tells rail states and positions apart; each rail kind names its
// shape property.
package flashy;

public abstract class RailBlock extends Block {
	public RailBlock(BlockState2 material) {
		super(material);
	}

	/** The property that holds the rail's shape. */
	public abstract Property2 getStateProperty();

	public static boolean isRailState(BindingState state) {
		return state != null && state.getType() instanceof RailBlock;
	}

	public static boolean isRailBlock(World world, Vector32 pos) {
		return isRailState(world.getBlockState(pos));
	}
}
