// Stand-in for the host game's lock-button texture regions (locked/unlocked, each disabled/hovered/normal): where each lies in the widget texture is not in the project, so every offset is unset (0).
package flashy;

public enum ScrollAlign {
	ACTIVE_DISABLED,
	ACTIVE_HOVERED,
	ACTIVE_NORMAL,
	INACTIVE_DISABLED,
	INACTIVE_HOVERED,
	INACTIVE_NORMAL;

	private int xOffset;
	private int yOffset;

	public int xOffset() {
		return this.xOffset;
	}

	public int yOffset() {
		return this.yOffset;
	}
}
