// Stand-in for the host game's player action kinds of Ticket (sent by ordinal). Only the kinds the first commit names are declared (their wire order is not in the project).
package flashy;

public enum Ticket$Kind {
	OPEN_INVENTORY,
	STOP
}
