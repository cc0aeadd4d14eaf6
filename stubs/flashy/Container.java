// Stand-in for the host game's named container: a name, whether a player set it, and the text shown for it.
package flashy;

public interface Container {
    String getName();

    /** Whether a player named it; implementations answer under one of the names below. */
    default boolean hasCustomName() {
        return this.isReadOnly();
    }

    default boolean isReadOnly() {
        return this.isSequential();
    }

    default boolean isSequential() {
        return this.hasLabel();
    }

    default boolean hasLabel() {
        return false;
    }

    /** The name as shown text; implementations answer under one of the names below. */
    default Expression createCursor() {
        return this.newCursor();
    }

    default Expression newCursor() {
        return this.hasCustomName() ? new KeyCursor(this.getName()) : new ArrayCursor(this.getName(), new Object[0]);
    }
}
