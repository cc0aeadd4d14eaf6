// Stand-in for the host game's list of servers announced on the local network: each announcement received (its text and the sender's address), kept in arrival order.
package flashy;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class FetchState {
	private final List<String> messages = new ArrayList<>();
	private final List<InetAddress> addresses = new ArrayList<>();

	private boolean changed;

	public synchronized void onMessage(String message, InetAddress address) {
		this.messages.add(message);
		this.addresses.add(address);
		this.changed = true;
	}

	public synchronized boolean hasChanged() {
		return this.changed;
	}

	public synchronized void markClean() {
		this.changed = false;
	}

	/** One server per announcement: its text as the name, the sender's address as the value (the announcement's format is not in the project). */
	public synchronized List<ServerDiscovery.GroupInfo> getServers() {
		List<ServerDiscovery.GroupInfo> servers = new ArrayList<>();
		for (int i = 0; i < this.messages.size(); i++) {
			servers.add(new ServerDiscovery.GroupInfo(this.messages.get(i), this.addresses.get(i).getHostAddress()));
		}
		return servers;
	}
}
