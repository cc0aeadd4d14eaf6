// Stand-in for the host game's item-subtype kinds that TitleFunction4 names a block item's subtypes by: the project names no kind of it, so it holds none and fromId finds none.
package flashy;

public enum PropertyValue {
	;

	public static PropertyValue fromId(int id) {
		PropertyValue[] all = values();
		return id >= 0 && id < all.length ? all[id] : null;
	}

	public String getTitle() {
		return this.name().toLowerCase();
	}
}
