// Stand-in for the host game's light-type enum: sky light and block light, each with its default level.
package flashy;

public enum BlockProperties {
	typeSky(15),
	typeBlock(0);

	public static final BlockProperties BLOCK_LIGHT = typeBlock;
	public static final BlockProperties LIGHT_LEVEL = typeBlock;

	public final int defaultLevel;

	BlockProperties(int defaultLevel) {
		this.defaultLevel = defaultLevel;
	}
}
