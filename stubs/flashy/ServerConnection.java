// Stand-in for the host game's server-list pinger: the splitter and logger its legacy-ping handler uses.
package flashy;

import com.google.common.base.Splitter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerConnection {
	private static final Splitter SPLITTER = Splitter.on('\0').limit(6);
	private static final Logger LOGGER = LogManager.getLogger();

	static Splitter getSplitter() {
		return SPLITTER;
	}

	static Logger getLogger() {
		return LOGGER;
	}

	/** The stand-in opens no second connection for the legacy ping. */
	static void retryPing(ServerConnection owner, ItemData status) {
	}
}
