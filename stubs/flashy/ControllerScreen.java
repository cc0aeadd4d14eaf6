// Stand-in for the host game's options sub-screen that the options screen opens from its button 103: its parent and the settings it edits; it draws nothing.
package flashy;

public class ControllerScreen extends BaseScreen {
	private final BaseScreen parent;
	private final ActionController settings;

	public ControllerScreen(BaseScreen parent, ActionController settings) {
		this.parent = parent;
		this.settings = settings;
	}
}
