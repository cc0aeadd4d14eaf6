// Stand-in for the host game's list of servers announced on the local network: each announcement received (its text and the sender's address), kept in arrival order.
package flashy;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class FetchState {
	private final List<String> messages = new ArrayList<>();
	private final List<InetAddress> addresses = new ArrayList<>();

	public synchronized void onMessage(String message, InetAddress address) {
		this.messages.add(message);
		this.addresses.add(address);
	}
}
