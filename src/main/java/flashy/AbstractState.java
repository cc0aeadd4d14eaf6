/*
 * Keeps a Storage value for a tile entity that ticks and acts as a connection target, and saves
 * and loads it in NBT after the base tile data. The kind of cursor it returns depends on whether
 * the entity has a custom name.
 */
package flashy;

public abstract class AbstractState extends TileEntity implements Tickable, ConnectionTarget {
	private Storage state = Storage.EMPTY;

	@Override
	public boolean isFinished() {
		return state != null && !state.isEmpty();
	}

	@Override
	public void setState(Storage state) {
		this.state = state;
	}

	@Override
	public Expression createCursor() {
		return hasCustomName() ? new KeyCursor(getName()) : new ArrayCursor(getName(), new Object[0]);
	}

	@Override
	public void readFromNBT(CompoundTag tag) {
		super.readFromNBT(tag);
		state = Storage.fromTag(tag);
	}

	@Override
	public Storage getState() {
		return state;
	}

	@Override
	public void writeToNBT(CompoundTag tag) {
		super.writeToNBT(tag);
		// setState accepts null, so writing is skipped when no Storage is held.
		if (state != null) {
			state.load(tag);
		}
	}
}
