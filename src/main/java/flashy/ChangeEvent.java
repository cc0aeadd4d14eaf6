package flashy;

/**
 * Posted on the client's event bus when a setting's value changes.
 */
public class ChangeEvent {
	private final Object source;
	private final Object oldValue;
	private final Object newValue;

	public ChangeEvent(Object source, Object oldValue, Object newValue) {
		this.source = source;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getSource() {
		return source;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
