// Stand-in for the host game's LAN server detector as the server list screen names it: its announcement list, its receiver thread and one found server.
package flashy;

import java.io.IOException;

public class ServerDiscovery {
	public static class FetchState extends flashy.FetchState {
	}

	public static class MulticastReceiver extends flashy.MulticastReceiver {
		public MulticastReceiver(FetchState listener) throws IOException {
			super(listener);
		}
	}

	public static class GroupInfo {
		private final String name;
		private final String value;

		public GroupInfo(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return this.name;
		}

		public String getValue() {
			return this.value;
		}
	}
}
