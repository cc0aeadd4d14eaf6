// Stand-in for the host's stream chat client listener.
package flashy;

public interface ChatClient$Listener {
	void onStatusChanged(ClientStatus status);

	void onEmoticonDataAvailable();

	void onEmoticonDataExpired();
}
