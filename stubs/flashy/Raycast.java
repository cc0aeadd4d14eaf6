// Stand-in for the host game's client-side world: a World with the client's entity sets and its game.
package flashy;

import java.util.HashSet;
import java.util.Set;

public class Raycast extends World {
	protected final Set<Entity> loaded = new HashSet<>();
	protected final Set<Entity> pending = new HashSet<>();
	protected final GameClient2 client;

	public Raycast(GameClient2 client) {
		super(true);
		this.client = client;
		// Its saved data: in memory only, never written.
		this.storage = new MapBackedCache();
	}

	/** The entities the client world holds. */
	public static Set<Entity> primaryEntries(Raycast world) {
		return world.loaded;
	}

	/** The entities waiting to be added. */
	public static Set<Entity> secondaryEntries(Raycast world) {
		return world.pending;
	}

	public static GameClient2 state(Raycast world) {
		return world.client;
	}
}
