// Stand-in for the host game's dropped item entity: the item stack it carries and its pickup delay; no motion.
package flashy;

public class Ticker extends Entity {
	public float angle;

	public Ticker(World world) {
		super(world);
	}
	public Ticker(World world, double x, double y, double z, ItemStack2 stack) {
		super(world); this.setPosition(x, y, z); this.stack = stack;
	}

	private ItemStack2 stack;
	public int pickupDelay;

	public ItemStack2 getEntityItem() {
		return this.stack;
	}

	public void setEntityItemStack(ItemStack2 stack) {
		this.stack = stack;
	}

	public ItemStack2 getStack() {
		return this.stack;
	}


	public void setStack(ItemStack2 stack) {
		this.stack = stack;
	}

	public int getAge() {
		return this.age;
	}

	/** The stack is used up: the item entity is gone. */
	public void markFinished() {
		this.setDead();
	}
}
