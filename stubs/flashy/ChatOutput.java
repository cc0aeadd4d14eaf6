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

	// What the broadcast settings screen (ScreenPanel) asks: whether broadcasting can run here, the ingest servers known,
	// whether a changed setting needs the stream restarted, and the restart; a connection that does not say has none of them.
	default boolean isSupported() { return false; }
	default Object[] getOptions() { return new Object[0]; }
	default boolean needsReload() { return false; }
	default void reload() {}
}
