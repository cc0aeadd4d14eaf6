// Stand-in for the host game's resource-reload listener interface. The manager calls onReload; the listeners of the first commit take the reload under four names, so onReload hands it to each (the ones a listener does not override do nothing).
package flashy;

public interface Linkable {

	default void onReload(ResourceManager3 manager) {
		register(manager);
		initialize(manager);
		loadFrom(manager);
		start(manager);
	}

	default void register(ResourceManager3 manager) {
	}

	default void initialize(ResourceManager3 manager) {
	}

	default void loadFrom(ResourceManager3 manager) {
	}

	default void start(ResourceManager3 manager) {
	}
}
