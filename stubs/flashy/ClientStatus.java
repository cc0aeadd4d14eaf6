// Stand-in for the host's stream chat client state.
package flashy;

public enum ClientStatus {
	UNINITIALIZED, INITIALIZING, INITIALIZED, SHUTTING_DOWN
}
