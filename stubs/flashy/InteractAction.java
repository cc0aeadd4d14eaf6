// Stand-in for the host game's entity-interaction actions of PacketInteract (sent by ordinal).
package flashy;

public enum InteractAction {
	INTERACT,
	ATTACK
}
