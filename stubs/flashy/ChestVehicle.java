// Stand-in for the host game's chest minecart: a minecart of kind CHEST holding a chest's 27 slots (SignalNode's count), without viewers or fields.
package flashy;

public class ChestVehicle extends Vehicle implements ItemSlots {
	private final ItemStack2[] slots = new ItemStack2[27];

	public ChestVehicle(World world) {
		super(world);
	}

	public ChestVehicle(World world, double x, double y, double z) {
		super(world, x, y, z);
	}

	@Override
	public DriveState getDriveState() {
		return DriveState.CHEST;
	}

	public int getSlotCount() {
		return slots.length;
	}

	public ItemStack2 getItem(int index) {
		return slots[index];
	}

	public ItemStack2 peekItem(int index) {
		ItemStack2 stack = slots[index];
		slots[index] = null;
		return stack;
	}

	public ItemStack2 takeItem(int index, int count) {
		ItemStack2 stack = slots[index];
		if (stack == null) {
			return null;
		}
		if (stack.count > count) {
			return stack.split(count);
		}
		slots[index] = null;
		return stack;
	}

	public void setItem(int index, ItemStack2 stack) {
		slots[index] = stack;
	}

	public int getStackLimit(int index) {
		return 0;
	}

	public int getSize() {
		return slots.length;
	}

	public void markDirty() {
	}

	public boolean canPlace(int index, ItemStack2 stack) {
		return true;
	}

	public void startViewing(Player2 player) {
	}

	public void stopViewing(Player2 player) {
	}

	public boolean isViewing(Player2 player) {
		return false;
	}

	public void setProperty(int id, int value) {
	}

	public void reset() {
		java.util.Arrays.fill(slots, null);
	}

	public int getVersion() {
		return 0;
	}
}
