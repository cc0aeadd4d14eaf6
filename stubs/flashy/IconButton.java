// Stand-in for the host game's on/off button of a paged options list: a 150x20 button that keeps its value and its responder; it draws and toggles nothing here.
package flashy;

public class IconButton extends Button {
	private final Host owner;
	private boolean value;

	public IconButton(Host owner, int id, int x, int y, String label, boolean value) {
		super(id, x, y, 150, 20, label);
		this.owner = owner;
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
