// Stand-in for the host game's connection protocol states.
package flashy;

public enum Channel2 {
	HANDSHAKE,
	PLAY,
	STATUS,
	LOGIN
}
