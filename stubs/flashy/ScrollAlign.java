// Stand-in for the host game's lock-button icon kinds (locked or not, by disabled/hovered/normal): each names its region of the widget texture; the offsets are not in the project, so each is 0.
package flashy;

public enum ScrollAlign {
	ACTIVE_NORMAL, ACTIVE_HOVERED, ACTIVE_DISABLED, INACTIVE_NORMAL, INACTIVE_HOVERED, INACTIVE_DISABLED;

	public int xOffset() {
		return 0;
	}

	public int yOffset() {
		return 0;
	}
}
