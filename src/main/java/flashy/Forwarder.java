/*
 * Handles each object by passing it unchanged to the wrapped callback; the class goes to the
 * superclass.
 */
package flashy;

public final class Forwarder extends ClassBoundHandler {
	public static boolean assertionsDisabled;
	private final Callback2 target;

	public Forwarder(Callback2 target, Class<?> type) {
		super(type);
		this.target = target;
	}
	
	@Override
	public void handle(Object e) {
		target.accept(e);
	}
}
