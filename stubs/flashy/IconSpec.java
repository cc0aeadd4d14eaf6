// Stand-in for the host game's on/off button entry of a paged options list: its start value.
package flashy;

public class IconSpec extends PageEntry {
	private final boolean icon;

	public IconSpec(int id, String label, boolean visible, boolean icon) {
		super(id, label, visible);
		this.icon = icon;
	}

	public boolean getIcon() {
		return icon;
	}
}
