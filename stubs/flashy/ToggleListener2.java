// Stand-in for the host game's broadcast ingest-server screen (opened from the broadcast settings): keeps the screen it returns to; it draws nothing.
package flashy;

public class ToggleListener2 extends BaseScreen {
	private final BaseScreen parent;

	public ToggleListener2(BaseScreen parent) {
		this.parent = parent;
	}

	public BaseScreen getParent() {
		return this.parent;
	}
}
