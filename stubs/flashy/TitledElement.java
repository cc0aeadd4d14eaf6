// Stand-in for the host game's titled entry list (the list part of a two-list screen, e.g. the available and the selected resource packs): keeps the game, its size and its entries; draws nothing. Subclasses give its title.
package flashy;

import java.util.List;

public abstract class TitledElement {
	protected final GameClient2 client;
	protected final int width;
	protected final int height;
	protected final List entries;

	public TitledElement(GameClient2 client, int width, int height, List entries) {
		this.client = client;
		this.width = width;
		this.height = height;
		this.entries = entries;
	}

	protected abstract String getTitle();
}
