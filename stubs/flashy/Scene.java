// Stand-in for the host game's key-binding screen: its parent, the settings it edits, the binding waiting for a key, and the size its list takes.
package flashy;

public class Scene extends BaseScreen {
	public static int WIDTH;
	public static int HEIGHT;
	private final BaseScreen parent;
	private final ActionController settings;
	public KeyBinding pendingSegment;

	public Scene(BaseScreen parent, ActionController settings) {
		this.parent = parent;
		this.settings = settings;
	}
}
