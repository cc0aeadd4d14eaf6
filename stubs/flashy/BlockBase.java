// Stand-in for the host game's facing block base: a block with a horizontal FACING property.
package flashy;

public abstract class BlockBase extends Block {
	public static final EnumProperty FACING = EnumProperty.ofFiltered("facing", Direction2.Plane.HORIZONTAL);
	public static final EnumProperty facing = FACING;
	public static final EnumProperty DIRECTION = FACING;

	protected BlockBase(BlockState2 material) {
		super(material);
	}

	protected BlockBase(BlockState2 material, BlockType mapColor) {
		super(material, mapColor);
	}
}
