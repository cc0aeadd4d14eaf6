// Stand-in for the host game's container lock code: the key a player must hold to open a locked container.
package flashy;

public class Storage {
    public static final Storage EMPTY = new Storage("");
    public static final Storage DEFAULT = EMPTY;

    private final String lock;

    public Storage(String lock) {
        this.lock = lock;
    }

    public boolean isEmpty() {
        return this.lock == null || this.lock.isEmpty();
    }

    /** Writes the lock into the tag of its container. */
    public void load(CompoundTag tag) {
        tag.setString("lock", this.lock);
    }

    public static Storage fromTag(CompoundTag tag) {
        return tag.hasKey("lock") ? new Storage(tag.getString("lock")) : EMPTY;
    }
}
