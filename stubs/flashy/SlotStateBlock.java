// Stand-in for the host game's brewing-stand block: its bottle-slot properties, unset, as their names are not in the project.
package flashy;

public abstract class SlotStateBlock extends Block {
	public static Property2[] SLOT_PROPERTIES;

	protected SlotStateBlock(BlockState2 material) {
		super(material);
	}
}
