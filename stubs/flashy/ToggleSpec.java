// Stand-in for the host game's label entry of a paged options list (a caption only).
package flashy;

public class ToggleSpec extends PageEntry {
	public ToggleSpec(int id, String text, boolean visible) {
		super(id, text, visible);
	}
}
