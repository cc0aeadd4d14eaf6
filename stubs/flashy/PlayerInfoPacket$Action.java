// Stand-in for the host game's player-list packet actions (sent by ordinal).
package flashy;

public enum PlayerInfoPacket$Action {
	ADD_PLAYER,
	UPDATE_GAME_MODE,
	UPDATE_LATENCY,
	UPDATE_DISPLAY_NAME,
	REMOVE_PLAYER
}
