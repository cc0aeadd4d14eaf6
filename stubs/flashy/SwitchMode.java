// Stand-in for the host game's switch type enum (a block property value); the index is the item damage and the meta.
package flashy;

public enum SwitchMode implements Named {
	OFF,
	ON,
	NEUTRAL,
	CHARGED,
	DISCHARGED;

	public int getIndex() {
		return this.ordinal();
	}

	public static SwitchMode fromIndex(int index) {
		SwitchMode[] modes = values();
		return modes[index < 0 || index >= modes.length ? 0 : index];
	}

	@Override
	public String getName() {
		return this.name().toLowerCase();
	}
}
