package flashy;

/**
 * An unchecked exception that the obfuscated methods throw and pass through.
 */
public class FlowException extends RuntimeException {

	public FlowException() {
	}

	public FlowException(String message) {
		super(message);
	}

	public FlowException(String message, Throwable cause) {
		super(message, cause);
	}

	public FlowException(Throwable cause) {
		super(cause);
	}
}
