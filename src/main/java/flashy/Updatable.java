package flashy;

/**
 * Single update hook with no arguments and no result.
 */
public interface Updatable {

    public void update();
}
