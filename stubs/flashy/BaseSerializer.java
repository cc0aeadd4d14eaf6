// Stand-in for the host game's saved world data base: named data that is written to the world's save when dirty.
package flashy;

public abstract class BaseSerializer {
	public final String storageKey;
	private boolean dirty;

	public BaseSerializer(String storageKey) {
		this.storageKey = storageKey;
	}

	// reading and writing: each kind of data overrides one name of each pair; the names call each other

	public void readFrom(CompoundTag tag) {
		this.load(tag);
	}

	public void load(CompoundTag tag) {
		this.readContent(tag);
	}

	public void readContent(CompoundTag tag) {
		this.readFrom(tag);
	}

	public void writeTo(CompoundTag tag) {
		this.save(tag);
	}

	public void save(CompoundTag tag) {
		this.writeContent(tag);
	}

	public void writeContent(CompoundTag tag) {
		this.writeTo(tag);
	}

	public void markDirty() {
		this.dirty = true;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return this.dirty;
	}
}
