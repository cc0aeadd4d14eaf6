// Stand-in for the host game's named container: something with a name that may have been set by a player.
package flashy;

public interface Container {
    String getName();

    default boolean hasCustomName() {
        return false;
    }
}
