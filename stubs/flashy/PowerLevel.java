// Stand-in for the host game's variant enum of the PowerMeter block (its state value and item subtypes): only OFF is named in the project.
package flashy;

public enum PowerLevel implements Named {
	OFF;

	public int getLevel() {
		return this.ordinal();
	}

	public String getName() {
		return this.name().toLowerCase();
	}

	public String getTitle() {
		return this.getName();
	}

	public static PowerLevel byMeta(int meta) {
		PowerLevel[] all = values();
		return meta >= 0 && meta < all.length ? all[meta] : OFF;
	}

	public static PowerLevel fromId(int id) {
		return byMeta(id);
	}
}
