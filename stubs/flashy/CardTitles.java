// Stand-in for the host game's sandstone type (the sandstone block's TYPE property values): one constant under each name its callers use.
package flashy;

public enum CardTitles implements Named {
	DEFAULT, cardB, cardC, SMOOTH;

	/** The plain type is the default one. */
	public static final CardTitles PLAIN = DEFAULT;

	public int getId() {
		return this.ordinal();
	}

	public int getMetadata() {
		return this.ordinal();
	}

	public int value() {
		return this.ordinal();
	}

	public static CardTitles fromId(int id) {
		CardTitles[] all = values();
		return id >= 0 && id < all.length ? all[id] : DEFAULT;
	}

	public String getName() {
		return this.name().toLowerCase();
	}

	public String getTitle() {
		return this.getName();
	}
}
