// Stand-in for the host game's light-type enum: sky light and block light, each with its default level.
package flashy;

public enum BlockProperties {
	typeSky(0),
	typeBlock(0);

	public static final BlockProperties BLOCK_LIGHT = typeBlock;
	public static final BlockProperties LIGHT_LEVEL = typeBlock;
	/** (W) The on/off block property the first commit also names here (LevelGenerator's frame blocks, ToggleStateBehavior); nothing in the project registers it on a block. */
	public static final BooleanProperty ACTIVE = BooleanProperty.of("active");
	/** The property the block-state mapper names (ResolverRegistry): unset, no block registers it. */
	public static Property2 PROPERTY;

	public final int defaultLevel;

	BlockProperties(int defaultLevel) {
		this.defaultLevel = defaultLevel;
	}
}
