// Stand-in for the host game's server-side world class: a World with the server's bookkeeping fields.
package flashy;

public class WorldServer extends Flags {
	public WorldServer() {
	}
}
