// Stand-in for the host game's statistics registry: every stat registered by name, and the stat fields the first commit reads. The stand-in creates no stats: the first commit never says their names or values, so the stat fields and per-block/per-item tables stay unset.
package flashy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Action3 {
	/** Every registered stat, in registration order (RegistryEntry.register adds to it). */
	public static final List entries = new ArrayList();
	/** Registered stats by name (RegistryEntry.register puts to it). */
	public static final Map byName = new HashMap();
	/** The tracked stats (TrackedNode.register adds to it). */
	public static final List nodes = new ArrayList();
	/** The per-entity-kind stats (a kill stat for each kind), keyed by getKey; nothing in the project fills it. */
	public static final Map registry = new HashMap();

	public static RegistryEntry[] USE_STATS;
	public static RegistryEntry[] useStats;
	public static RegistryEntry[] mineBlockStats;
	public static RegistryEntry[] BY_BLOCK;
	public static RegistryEntry[] byId;
	public static RegistryEntry[] STATS;
	public static RegistryEntry[] perBlock;
	public static RegistryEntry[] BLOCK_STATS;
	public static RegistryEntry[] blockEntries;
	public static RegistryEntry[] primaryEntries;
	public static RegistryEntry[] secondaryEntries;
	public static RegistryEntry[] tertiaryEntries;
	public static RegistryEntry[] extraEntries;

	public static RegistryEntry FLOWER_POTTED;
	public static RegistryEntry PIPE_OPENED;
	public static RegistryEntry STORAGE_OPENED;
	public static RegistryEntry CHILD_BORN;
	public static RegistryEntry ENDER_CHEST_OPENED;
	public static RegistryEntry BOTTLE_FILLED;
	public static RegistryEntry BUCKET_EMPTIED;
	public static RegistryEntry CHEST_OPENED;
	public static RegistryEntry TRAPPED_CHEST_TRIGGERED;
	public static RegistryEntry ENTRY_REMOVED;
	public static RegistryEntry PROFILE_CLEARED;
	public static RegistryEntry F;
	public static RegistryEntry DEATHS;
	public static RegistryEntry TIME_SINCE_DEATH;
	public static RegistryEntry OPEN_GUI;
	public static RegistryEntry HARVEST;
	public static RegistryEntry G;
	public static RegistryEntry FURNACE_INTERACTION;

	/** The registered stat of that name, or null. */
	public static RegistryEntry fetch(String name) {
		return (RegistryEntry) byName.get(name);
	}

	public static RegistryEntry lookup(String name) {
		return fetch(name);
	}

	/** The kill stat of an entity kind (IntCoords, the kind's id and colours); nothing in the project makes these stats, so none. */
	public static RegistryEntry minBoundsOf(Object kind) {
		return null;
	}

	/** The killed-by stat of an entity kind; none, as above. */
	public static RegistryEntry maxBoundsOf(Object kind) {
		return null;
	}

	/** The key of an entity's kind in registry: its class. */
	public static Object getKey(Object entity) {
		return entity.getClass();
	}

	/** The stats kept for one kind of entity. */
	public static class Action3Target {
		public RegistryEntry stat;
	}
}
