package flashy;

/**
 * The fortress piece tables that a SlotRegistry (the fortress start) copies: the bridge pieces and the
 * castle pieces, each a TypeSlot (piece class, weight, limit). The project does not hold their entries,
 * so both tables are empty and a fortress grows no piece past its start.
 */
public class Rooms {
	public static TypeSlot[] slotTypes() {
		return new TypeSlot[0];
	}

	public static TypeSlot[] enabledSlotTypes() {
		return new TypeSlot[0];
	}
}
