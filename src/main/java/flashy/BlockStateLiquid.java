/*
 * A block state that reports false for translucent, normal cube and solid, and whose constructor
 * presets no flags.
 */
package flashy;

public class BlockStateLiquid extends BlockState2 {
	
	public static boolean assertionsDisabled;
	
	public BlockStateLiquid(BlockType type) {
		super(type);
	}
	
	
	@Override
	public boolean isTranslucent() {
		return false;
	}
	
	@Override
	public boolean isNormalCube() {
		return false;
	}
	
	@Override
	public boolean isSolid() {
		return false;
	}
	
}
