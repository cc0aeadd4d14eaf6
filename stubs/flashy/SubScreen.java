// Stand-in for the host game's options sub-screen that the options screen opens from its button 110: its parent only; it draws nothing.
package flashy;

public class SubScreen extends BaseScreen {
	private final BaseScreen parent;

	public SubScreen(BaseScreen parent) {
		this.parent = parent;
	}
}
