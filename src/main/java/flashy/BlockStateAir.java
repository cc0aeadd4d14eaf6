/*
 * A block state that reports false for solid, translucent and normal cube, and whose constructor
 * always sets the inverted flag.
 */
package flashy;

public class BlockStateAir extends BlockState2 {
	
	public static boolean assertionsDisabled;
	
	public BlockStateAir(BlockType type) {
		super(type);
		this.setInverted();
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
