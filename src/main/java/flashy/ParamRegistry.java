package flashy;

/**
 * One of the client's modules that the project names only through its users: the HUD reads its
 * background colour setting. Its own module, which would create the setting, is not in the project.
 */
public abstract class ParamRegistry extends LabeledElement {
	public static HsbColor backgroundColor;

	protected ParamRegistry(String title, String description, Category kind) {
		super(title, description, kind);
	}
}
