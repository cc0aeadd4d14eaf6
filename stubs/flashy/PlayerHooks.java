// Stand-in for the host mod loader's player hooks: no loader is present, so registering a player does nothing.
package flashy;

public class PlayerHooks {
	public static void register(Object player) {
	}
}
