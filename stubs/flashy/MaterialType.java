// Stand-in for the host game's player skin parts (the parts of a player's skin that are shown or hidden).
package flashy;

public enum MaterialType {
	DEFAULT,
	PRIMARY,
	HAT,
	BODY,
	LEFT_ARM,
	RIGHT_ARM,
	LEFT_LEG,
	RIGHT_LEG,
	OVERLAY,
	UPSIDE_DOWN;

	public int getMask() {
		return 1 << this.ordinal();
	}
}
