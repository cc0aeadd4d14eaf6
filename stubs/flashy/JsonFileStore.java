// Stand-in for the host game's per-player server statistics: the stat values and achievement progress of one player, and which changed since last sent (sent to the player as PageCache2).
package flashy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JsonFileStore extends ActionContext {
	private final Set<RegistryEntry> changed = new HashSet<>();

	public JsonSerializable getProgress(RegistryEntry stat) {
		return getEntry(stat);
	}

	public JsonSerializable setProgress(RegistryEntry stat, JsonSerializable progress) {
		return addValue(stat, progress);
	}

	/** Whether the achievement may be unlocked now (its parent is unlocked). */
	public boolean canUnlock(RegistryNode achievement) {
		return isEnabledFor(achievement);
	}

	public boolean hasAchievement(RegistryNode achievement) {
		return isActive(achievement);
	}

	public boolean has(RegistryNode achievement) {
		return hasAchievement(achievement);
	}

	public void increaseStat(Player2 player, RegistryEntry stat, int amount) {
		increaseValue(player, stat, amount);
	}

	@Override
	public void setValue(Player2 player, RegistryEntry stat, int value) {
		super.setValue(player, stat, value);
		changed.add(stat);
	}

	public void setStatValue(Player2 player, RegistryEntry stat, int value) {
		setValue(player, stat, value);
	}

	public boolean isDirty() {
		return !changed.isEmpty();
	}

	/** Sends the server player the values changed since the last send. */
	public void sendStats(Player2 player) {
		Map<RegistryEntry, Integer> values = new HashMap<>();
		for (RegistryEntry stat : changed) {
			values.put(stat, getValue(stat));
		}
		changed.clear();
		((ServerPlayerEntity) player).connection.sendPacket(new PageCache2(values));
	}
}
