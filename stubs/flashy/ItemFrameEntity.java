// Stand-in for the host game's item frame entity (a hanging entity).
package flashy;

public class ItemFrameEntity extends BlockAttachedEntity {
	public ItemFrameEntity(World world) {
		super(world);
	}
}
