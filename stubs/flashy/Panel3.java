// Stand-in for the host game's rename-world screen (opened from the world list): keeps the screen it returns to and the saved world's folder name; it draws nothing.
package flashy;

public class Panel3 extends BaseScreen {
	private final BaseScreen parent;
	private final String entryName;

	public Panel3(BaseScreen parent, String entryName) {
		this.parent = parent;
		this.entryName = entryName;
	}

	public BaseScreen getParent() {
		return this.parent;
	}

	public String getEntryName() {
		return this.entryName;
	}
}
