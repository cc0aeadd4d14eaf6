/*
 * A package-private block state that differs from the base only in not being a normal cube.
 */
package flashy;

class BlockStateVariant extends BlockState2 {
	
	public static boolean assertionsDisabled;
	
	BlockStateVariant(BlockType type) {
		super(type);
	}
	
	
	@Override
	public boolean isNormalCube() {
		return false;
	}
	
}
