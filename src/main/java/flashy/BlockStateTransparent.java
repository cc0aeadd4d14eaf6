/*
 * A block state that is not translucent, solid or a normal cube, and whose constructor presets the
 * reflective flag.
 */
package flashy;

public class BlockStateTransparent extends BlockState2 {
	
	public static boolean assertionsDisabled;
	
	public BlockStateTransparent(BlockType type) {
		super(type);
		this.setReflective();
	}
	
	
	@Override
	public boolean isTranslucent() {
		return false;
	}
	
	@Override
	public boolean isSolid() {
		return false;
	}
	
	@Override
	public boolean isNormalCube() {
		return false;
	}
	
}
