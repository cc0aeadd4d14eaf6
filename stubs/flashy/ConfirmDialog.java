// Stand-in for the host game's open-link confirmation screen: a yes/no screen (the first commit's ItemListView) over the link, answering its listener with the given id.
package flashy;

public class ConfirmDialog extends ItemListView {
	private final String link;
	private final boolean trusted;
	private boolean warningShown = true;

	public ConfirmDialog(ToggleListener listener, String link, int id, boolean trusted) {
		super(listener, "", link, id);
		this.link = link;
		this.trusted = trusted;
	}

	// Drops the security warning line.
	public void prepare() {
		this.warningShown = false;
	}

	public String getLink() {
		return this.link;
	}

	public boolean isTrusted() {
		return this.trusted;
	}

	public boolean isWarningShown() {
		return this.warningShown;
	}
}
