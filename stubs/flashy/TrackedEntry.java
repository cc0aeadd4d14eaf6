// Stand-in for the host game's entity tracker entry: one tracked entity, its tracking range and the players that currently see it; sends nothing over the network.
package flashy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrackedEntry {
	public final Entity entity;
	private final int range;
	private final int interval;
	private final boolean sendVelocity;
	public boolean needsPlayerUpdate;
	private final Set<Player2> trackingPlayers = new HashSet<>();

	public TrackedEntry(Entity entity, int range, int interval, boolean sendVelocity) {
		this.entity = entity;
		this.range = range;
		this.interval = interval;
		this.sendVelocity = sendVelocity;
	}

	/** Starts or stops tracking for the player as it comes within or leaves the tracking range. */
	public void updatePlayer(Player2 player) {
		if (player == this.entity) {
			return;
		}
		double dx = player.posX - this.entity.posX;
		double dz = player.posZ - this.entity.posZ;
		if (dx >= -this.range && dx <= this.range && dz >= -this.range && dz <= this.range) {
			this.trackingPlayers.add(player);
		} else {
			this.trackingPlayers.remove(player);
		}
	}

	public void updatePlayers(List<Player2> players) {
		for (Player2 player : players) {
			this.updatePlayer(player);
		}
	}

	public void tick(List<Player2> players) {
		this.needsPlayerUpdate = false;
		this.updatePlayers(players);
	}

	public boolean isTracking(Player2 player) {
		return this.trackingPlayers.contains(player);
	}

	public void removeViewer(Player2 player) {
		this.trackingPlayers.remove(player);
	}

	public void removePlayer(Player2 player) {
		this.trackingPlayers.remove(player);
	}

	public void destroy() {
		this.trackingPlayers.clear();
	}

	public void send(Message message) {
	}

	public void sendIncludingSelf(Message message) {
	}
}
