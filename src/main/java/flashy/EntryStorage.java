package flashy;

/**
 * The saved structure starts of one structure kind: each start's tag under the key of its chunk,
 * kept in the world's saved data under the kind's name.
 */
public class EntryStorage extends BaseSerializer {
	private CompoundTag entries = new CompoundTag();

	public EntryStorage(String name) {
		super(name);
	}

	@Override
	public void readFrom(CompoundTag tag) {
		this.entries = tag.getCompound("entries");
	}

	@Override
	public void writeTo(CompoundTag tag) {
		tag.setTag("entries", this.entries);
	}

	/** Stores the start's tag under the key of chunk (chunkX, chunkZ). */
	public void putEntry(CompoundTag entry, int chunkX, int chunkZ) {
		this.entries.setTag(keyOf(chunkX, chunkZ), entry);
	}

	public CompoundTag getData() {
		return this.entries;
	}

	public static String keyOf(int chunkX, int chunkZ) {
		return chunkX + "," + chunkZ;
	}
}
