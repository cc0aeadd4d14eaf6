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
}
