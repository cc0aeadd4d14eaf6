package flashy;

/**
 * The client's main class: the event bus and the module registry, created by the start. The
 * registry is reached under the names that the files use for it.
 */
public class Client {
	public static final EventBus eventBus = new EventBus();
	public static Client instance;

	public final ModuleRegistry moduleManager;
	public final ModuleRegistry modules;
	public final ModuleRegistry timer;
	public final ModuleRegistry settings;

	public Client() {
		moduleManager = new ModuleRegistry();
		modules = moduleManager;
		timer = moduleManager;
		settings = moduleManager;
	}

	/** Registers the modules; the registry itself listens on the bus for the keys that toggle them. */
	public void start() {
		instance = this;
		moduleManager.registerAll();
	}
}
