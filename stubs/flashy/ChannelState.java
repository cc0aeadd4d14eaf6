// Stand-in for the host's stream chat channel state.
package flashy;

public enum ChannelState {
	DISCONNECTED, CONNECTED
}
