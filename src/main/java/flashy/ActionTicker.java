package flashy;

/**
 * One of the client's modules that the project names only through its users: AutoPilot reads
 * whether it is on and whether it changed. Its own module is not in the project.
 */
public abstract class ActionTicker extends LabeledElement {
	public boolean changed;

	protected ActionTicker(String title, String description, Category kind) {
		super(title, description, kind);
	}
}
