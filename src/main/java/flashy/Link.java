package flashy;

/**
 * Posted on the client's event bus before a player's name label is drawn; a cancelled event
 * skips the label.
 */
public class Link extends SignalEvent {
	private final Object entity;

	public Link(Object entity) {
		this.entity = entity;
	}
}
