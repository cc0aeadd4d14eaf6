// Stand-in for the host game's player action kinds of Ticket (sent by ordinal). Only the kind the first commit names is declared.
package flashy;

public enum Ticket$Kind {
	OPEN_INVENTORY
}
