// Stand-in for the host's stream broadcast controller statistics callback (the streaming service never calls it here).
package flashy;

import tv.twitch.broadcast.IStatCallbacks;
import tv.twitch.broadcast.StatType;

class StatCallbacks2 implements IStatCallbacks {
	final StreamController owner;

	StatCallbacks2(StreamController owner) {
		this.owner = owner;
	}

	public void statCallback(StatType type, long value) {
	}
}
