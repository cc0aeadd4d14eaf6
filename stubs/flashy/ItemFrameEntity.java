// Stand-in for the host game's item frame entity (a hanging entity): the stack it shows and the stack's rotation.
package flashy;

public class ItemFrameEntity extends BlockAttachedEntity {
	public Direction2 look;
	private ItemStack2 displayedItem;
	private int rotation;

	public ItemFrameEntity(World world) {
		super(world);
	}

	public ItemFrameEntity(World world, Vector32 pos, Direction2 side) {
		super(world, pos);
		this.setFacing(side);
	}

	@Override
	public void setFacing(Direction2 facing) {
		super.setFacing(facing);
		this.look = facing;
	}

	public Vector32 getAnchor() {
		return this.getHangingPosition();
	}

	public ItemStack2 getDisplayedItem() {
		return this.displayedItem;
	}

	public void setDisplayedItem(ItemStack2 stack) {
		this.displayedItem = stack;
	}

	public int getRotation() {
		return this.rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
