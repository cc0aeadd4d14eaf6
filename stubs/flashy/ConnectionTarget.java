// Stand-in for the host game's lockable container: an inventory a lock code can close, which opens a menu for a player.
package flashy;

public interface ConnectionTarget extends ItemSlots, Tickable {

    /** Its name (the one a player gave it, or its default); implementations answer under one of the names below. */
    @Override
    default String getName() {
        return this.getDisplayName();
    }

    @Override
    default String getDisplayName() {
        return this.getCustomName();
    }

    default String getCustomName() {
        return this.getDefaultName();
    }

    default String getDefaultName() {
        return "";
    }

    /** The id of the menu it opens; implementations answer under one of the names below. */
    default String getIdentifier() {
        return this.getTypeName();
    }

    default String getTypeName() {
        return "";
    }

    /** Whether a lock code is set; implementations answer under one of the names below. */
    default boolean isLocked() {
        return this.isFinished();
    }

    default boolean isFinished() {
        return this.isActive();
    }

    default boolean isActive() {
        return this.isFixed();
    }

    default boolean isFixed() {
        return false;
    }

    /** The lock code; implementations answer under one of the names below. */
    default Storage getLockCode() {
        return this.getState();
    }

    default Storage getState() {
        return this.getKind();
    }

    default Storage getKind() {
        return this.getOwner();
    }

    default Storage getOwner() {
        return this.getType();
    }

    default Storage getType() {
        return Storage.EMPTY;
    }

    /** Sets the lock code; implementations answer under one of the names below. */
    default void setState(Storage lock) {
        this.setGroup(lock);
    }

    default void setGroup(Storage lock) {
        this.attach(lock);
    }

    default void attach(Storage lock) {
        this.setProperties(lock);
    }

    default void setProperties(Storage lock) {
    }

    /** The menu the container opens for a player; implementations answer under one of the names below. */
    @Override
    default BlockAllocator createContainer(Context inventory, Player2 player) {
        return this.createView(inventory, player);
    }

    default BlockAllocator createView(Context inventory, Player2 player) {
        return this.createMenu(inventory, player);
    }

    default BlockAllocator createMenu(Context inventory, Player2 player) {
        return this.createGoal(inventory, player);
    }

    default BlockAllocator createGoal(Context inventory, Player2 player) {
        return null;
    }
}
