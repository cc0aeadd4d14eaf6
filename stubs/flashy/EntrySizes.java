// Stand-in for the host game's options sub-screen that the options screen opens from its button 101: its parent and the settings it edits; it draws nothing.
package flashy;

public class EntrySizes extends BaseScreen {
	private final BaseScreen parent;
	private final ActionController settings;

	public EntrySizes(BaseScreen parent, ActionController settings) {
		this.parent = parent;
		this.settings = settings;
	}
}
