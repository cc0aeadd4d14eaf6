// Stand-in for the host game's item-subtype kinds that TitleFunction5 names a block item's subtypes by: the project names no kind of it, so it holds none and fromId finds none.
package flashy;

public enum CurrencyTitles {
	;

	public static CurrencyTitles fromId(int id) {
		CurrencyTitles[] all = values();
		return id >= 0 && id < all.length ? all[id] : null;
	}

	public String getTitle() {
		return this.name().toLowerCase();
	}
}
