package flashy;

/**
 * One of the client's modules that the project names only through its users: the held item
 * renderer reads the mode selected in its exclusive toggle group. Its own module is not in the
 * project.
 */
public abstract class ModeModule extends LabeledElement {
	public ToggleGroup mode;

	protected ModeModule(String title, String description, Category kind) {
		super(title, description, kind);
	}
}
