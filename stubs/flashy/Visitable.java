// Stand-in for the host game's network handler interface: the listener a packet is handed to.
package flashy;

public interface Visitable {

	void onDisconnect(Expression reason);
}
