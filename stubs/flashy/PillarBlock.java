// Stand-in for the host game's rotated pillar block base: the axis property a pillar block takes from the side it is placed on (ColoredContainerBlock); unset, as its name is not in the project.
package flashy;

public abstract class PillarBlock extends Block {
	public static Property2 AXIS;

	protected PillarBlock(BlockState2 material, BlockType mapColor) {
		super(material, mapColor);
	}
}
