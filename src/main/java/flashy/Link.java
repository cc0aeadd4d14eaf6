package flashy;

/**
 * Posted on the client's event bus before a player's name label is drawn; a cancelled event
 * skips the label.
 */
public class Link {
	private final Object entity;
	private boolean cancelled;

	public Link(Object entity) {
		this.entity = entity;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
