// Stand-in for the host's stream chat channel: the chat service is out of reach, so it never connects.
package flashy;

public class ChannelEntry {
	private final ChatClient client;
	private final String name;
	private ChannelState state = ChannelState.DISCONNECTED;
	private boolean enabled;

	public ChannelEntry(ChatClient client, String name) {
		this.client = client;
		this.name = name;
	}

	public boolean connect(boolean flag) {
		return false;
	}

	public boolean setOption(String option) {
		return false;
	}

	public ChannelState getState() {
		return this.state;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
}
