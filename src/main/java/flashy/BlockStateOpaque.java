/*
 * A block state that reports opaque but neither solid nor a normal cube, and whose constructor
 * presets the inverted flag and priority.
 */
package flashy;

public class BlockStateOpaque extends BlockState2 {
	
	public static boolean assertionsDisabled;
	
	public BlockStateOpaque(BlockType type) {
		super(type);
		this.setInverted();
		this.setPriority();
	}
	
	
	@Override
	public boolean isOpaque() {
		return true;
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
