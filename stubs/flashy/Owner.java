// Stand-in for the host game's flat-world layer screen: the screen over the flat settings whose layers its list (SlotRenderer, made when the screen is laid out) shows; it draws nothing of its own.
package flashy;

public class Owner extends BaseScreen {
	private final Manifest settings;
	private SlotRenderer layerList;

	public Owner(Manifest settings) {
		this.settings = settings;
	}

	@Override
	public void initGui() {
		this.layerList = new SlotRenderer(this);
	}

	public static Manifest getSettings(Owner owner) {
		return owner.settings;
	}

	public void onSelectionChanged() {
	}
}
