package flashy;

/**
 * A cancellable event of the client's event bus; the events that a listener may cancel extend it.
 */
public class SignalEvent {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
