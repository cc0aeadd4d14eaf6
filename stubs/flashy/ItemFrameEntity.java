// Stand-in for the host game's item frame entity: the displayed item and its rotation.
package flashy;

public class ItemFrameEntity extends BlockAttachedEntity {
	public ItemFrameEntity(Flags world) {
		super(world);
	}
}
