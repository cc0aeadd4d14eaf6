// Stand-in for the host game's item-subtype kinds that TitleFunction13 names a block item's subtypes by: the project names no kind of it, so it holds none and fromId finds none.
package flashy;

public enum BlockTemplateVariant {
	;

	public static BlockTemplateVariant fromId(int id) {
		BlockTemplateVariant[] all = values();
		return id >= 0 && id < all.length ? all[id] : null;
	}

	public String getDisplayName() {
		return this.name().toLowerCase();
	}
}
