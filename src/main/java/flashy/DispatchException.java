package flashy;

/**
 * The unchecked signal that ends a packet's handling on the wrong thread once its task is queued.
 */
public class DispatchException extends RuntimeException {

	public static final DispatchException SIGNAL = new DispatchException();

	private DispatchException() {
		super(null, null, false, false);
	}
}
