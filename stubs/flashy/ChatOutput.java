// Stand-in for the host game's stream/chat connection interface: the state questions and the send call its screens make.
package flashy;

import tv.twitch.ErrorCode;

public interface ChatOutput {
	enum AuthState {
		REJECTED
	}

	void sendMessage(String message);
	ErrorCode getErrorCode();
	AuthState getAuthState();
	boolean isStaff();
	boolean isInitialized();
	boolean isConnected();
	boolean isAvailable();
	boolean isAuthorized();
	String getChannelName();

	// The broadcast state its indicator reads (FadeOverlay): broadcasting, viewer count, paused, muted; a connection that answers none is not broadcasting.
	default boolean isEnabled() { return false; }
	default int getCount() { return 0; }
	default boolean isFlagged() { return false; }
	default boolean isMarked() { return false; }
}
