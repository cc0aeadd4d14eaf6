// Stand-in for the host game's interaction-object interface (something a player opens: a menu id, a name and the container it creates); implementations answer under one of the names below, the others delegate.
package flashy;

public interface Tickable {
	/** The container it opens for a player. */
	default BlockAllocator createContainer(Context inventory, Player2 player) {
		return null;
	}

	/** The id of the menu it opens. */
	default String getGuiId() {
		return this.getNameKey();
	}

	default String getNameKey() {
		return this.getDescription();
	}

	default String getDescription() {
		return null;
	}

	/** Its name. */
	default String getName() {
		return this.getGuiId();
	}

	default String getDisplayName() {
		return this.getName();
	}

	default Expression createDisplayName() {
		return new KeyCursor(this.getDisplayName());
	}

	/** (client) Its shown name under the name NamedHolder overrides. */
	default Expression getHolder() {
		return this.createDisplayName();
	}

	/** Whether its name was given by a player. */
	default boolean isSolid() {
		return this.isAlwaysVisible();
	}

	default boolean isAlwaysVisible() {
		return false;
	}
}
