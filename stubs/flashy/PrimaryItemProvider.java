// Stand-in for the host game's spectator menu page of players to teleport to: one head entry per listed player; its label and title texts are not in the project (none), and it draws no icon.
package flashy;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class PrimaryItemProvider implements HotbarEntry, EntryCategory {
	private final List entries = Lists.newArrayList();

	public PrimaryItemProvider() {
		this(GameClient2.getInstance().getConnection().getPlayerInfos());
	}

	public PrimaryItemProvider(Collection players) {
		for (Object player : players) {
			this.entries.add(new PlayerHeadEntry(((Player) player).getProfile()));
		}
	}

	@Override
	public List getEntries() {
		return this.entries;
	}

	@Override
	public Expression getLabel() {
		return null;
	}

	@Override
	public Expression getTitle() {
		return null;
	}

	@Override
	public boolean isActive() {
		return !this.entries.isEmpty();
	}

	@Override
	public void onPress(HotbarState state) {
		state.open(this);
	}

	@Override
	public void renderX(float delta, int alpha) {
	}
}
