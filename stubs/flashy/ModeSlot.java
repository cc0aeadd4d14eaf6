// Stand-in for the host game's flower type (the biomes' chooseVariant, the flower blocks' variant): one constant under each name its callers use; the flower list itself is not in the project.
package flashy;

public enum ModeSlot implements Named {
	DEFAULT, COMMON, RARE, POPPY, BLUE_ORCHID, PRIMARY, SECONDARY,
	lowNoiseFirst, lowNoiseSecond, lowNoiseThird, lowNoiseDefault,
	commonFirst, commonSecond, commonDefault, fallback,
	ALLIUM, DANDELION, HOUSTONIA, ORANGE_TULIP, OXEYE_DAISY, PINK_TULIP, RED_TULIP, WHITE_TULIP;

	/** The metadata of this type (its position in the list). */
	public int index() {
		return this.ordinal();
	}

	/** The flower block (colour) this type belongs to: not in the project, so none. */
	public Mode getGroup() {
		return mode();
	}

	public Mode mode() {
		return null;
	}

	public int getMeta() {
		return this.ordinal();
	}

	public String getName() {
		return this.name().toLowerCase();
	}

	public String getDisplayName() {
		return this.getName();
	}

	/** The types of one flower block (mode); the list does not tell them apart, so all of them. */
	public static ModeSlot[] valuesFor(Object mode) {
		return values();
	}

	public static ModeSlot of(Object mode, int meta) {
		return fromId(mode, meta);
	}

	public static ModeSlot getType(Object mode, int meta) {
		return fromId(mode, meta);
	}

	public static ModeSlot fromId(Object mode, int meta) {
		ModeSlot[] slots = valuesFor(mode);
		return meta >= 0 && meta < slots.length ? slots[meta] : slots[0];
	}
}
