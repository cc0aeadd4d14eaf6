// Stand-in for the host game's server login states.
package flashy;

public enum LoginState {
	INITIAL,
	KEY_REQUESTED,
	AUTHENTICATING,
	READY,
	WAITING,
	ACCEPTED
}
