// Stand-in for the host game's block-digging actions of PacketPlayerDigging (sent by ordinal); only the actions the first commit names are declared.
package flashy;

public enum DiggingAction {
	START_DESTROY_BLOCK,
	ABORT_DESTROY_BLOCK,
	STOP_DESTROY_BLOCK,
	RELEASE_USE_ITEM
}
