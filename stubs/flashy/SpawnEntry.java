// Stand-in for the host game's mob-spawner entry: the entity data compound and entity name one spawn uses, as a
// weighted choice. The project gives no tag keys for the weight, so every entry weighs 1.
package flashy;

public class SpawnEntry extends WeightedItem {
	private final SpawnerLogic logic;
	private final CompoundTag tag;
	private final String entityId;

	public SpawnEntry(SpawnerLogic logic, CompoundTag tag) {
		this(logic, tag, null);
	}

	public SpawnEntry(SpawnerLogic logic, CompoundTag tag, String entityId) {
		super(1);
		this.logic = logic;
		this.tag = tag;
		this.entityId = entityId;
	}

	public CompoundTag toTag() {
		return this.tag;
	}

	public static CompoundTag tagOf(SpawnEntry entry) {
		return entry.tag;
	}

	public static String nameOf(SpawnEntry entry) {
		return entry.entityId;
	}
}
