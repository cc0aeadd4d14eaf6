// Stand-in for the host game's LAN server detector: its announcement list, its receiver thread (with the thread counter and logger that thread uses) and one found server.
package flashy;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerDiscovery {
	private static final AtomicInteger THREAD_COUNTER = new AtomicInteger(0);
	private static final Logger LOGGER = LogManager.getLogger();

	static AtomicInteger threadCounter() {
		return THREAD_COUNTER;
	}

	static Logger logger() {
		return LOGGER;
	}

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
