// Stand-in for the host game's item-subtype kinds that TitleFunction1 names a block item's subtypes by: the project names no kind of it, so it holds none and fromId finds none.
package flashy;

public enum Axis {
	;

	public static Axis fromId(int id) {
		Axis[] all = values();
		return id >= 0 && id < all.length ? all[id] : null;
	}

	public String getDisplayName() {
		return this.name().toLowerCase();
	}
}
