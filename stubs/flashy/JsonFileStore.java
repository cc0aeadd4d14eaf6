// Stand-in for the host game's per-player server statistics: the stat values and achievement progress of one player, and whether they changed since last sent. The stand-in sends nothing to the client.
package flashy;

public class JsonFileStore extends ActionContext {
	private boolean dirty;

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
		dirty = true;
	}

	public void setStatValue(Player2 player, RegistryEntry stat, int value) {
		setValue(player, stat, value);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void sendStats(Player2 player) {
		dirty = false;
	}
}
