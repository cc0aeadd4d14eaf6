package flashy;

/**
 * A cancellable event of the client's event bus.
 */
public class SignalEvent {
	private boolean cancelled;

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
