// Stand-in for the host's tickable interface of sounds: updated once a tick (advance is the name the sound manager calls it by).
package flashy;

public interface Savable {
	void update();

	default void advance() {
		update();
	}
}
