// Stand-in for the host's stream broadcast controller listener.
package flashy;

import tv.twitch.ErrorCode;

public interface BroadcastListener {
	void onStateChanged(State state);

	void onStopped();

	void onUpdateFailed(ErrorCode result);
}
