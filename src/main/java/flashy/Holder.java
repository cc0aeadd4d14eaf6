package flashy;

/**
 * Posted on the client's event bus for a packet that arrived; a listener may cancel it.
 */
public class Holder {
	private final Object target;
	private boolean cancelled;

	public Holder(Object target) {
		this.target = target;
	}

	public Object getTarget() {
		return target;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
