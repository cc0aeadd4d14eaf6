package flashy;

/**
 * Posted on the client's event bus for a packet that arrived; a listener may cancel it.
 */
public class Holder extends SignalEvent {
	private final Object target;

	public Holder(Object target) {
		this.target = target;
	}

	public Object getTarget() {
		return target;
	}
}
