// Stand-in for the host game's stream that failed to start: it keeps the error it failed with and answers as a stream that is not running.
package flashy;

import tv.twitch.ErrorCode;

public class GameStateError implements ChatOutput {
	private final Throwable error;

	public GameStateError(Throwable error) {
		this.error = error;
	}

	public Throwable getError() { return error; }
	public void sendMessage(String message) {}
	public ErrorCode getErrorCode() { return null; }
	public AuthState getAuthState() { return null; }
	public boolean isStaff() { return false; }
	public boolean isInitialized() { return false; }
	public boolean isConnected() { return false; }
	public boolean isAvailable() { return false; }
	public boolean isAuthorized() { return false; }
	public String getChannelName() { return null; }
}
