// Stand-in for the host game's flat-world layer screen: the screen over the flat settings whose layers SlotRenderer lists; it draws nothing of its own.
package flashy;

public class Owner extends BaseScreen {
	private final Manifest settings;

	public Owner(Manifest settings) {
		this.settings = settings;
	}

	public static Manifest getSettings(Owner owner) {
		return owner.settings;
	}

	public void onSelectionChanged() {
	}
}
