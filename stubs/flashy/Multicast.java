// Stand-in for the host game's LAN server detector: the thread counter and logger its receiver thread uses.
package flashy;

import java.util.concurrent.atomic.AtomicInteger;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Multicast {
	private static final AtomicInteger THREAD_COUNTER = new AtomicInteger(0);
	private static final Logger LOGGER = LogManager.getLogger();

	static AtomicInteger threadCounter() {
		return THREAD_COUNTER;
	}

	static Logger logger() {
		return LOGGER;
	}
}
