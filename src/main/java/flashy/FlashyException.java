package flashy;

/**
 * An unchecked exception that the obfuscated methods throw and pass through.
 */
public class FlashyException extends RuntimeException {

	public FlashyException() {
	}

	public FlashyException(String message) {
		super(message);
	}

	public FlashyException(String message, Throwable cause) {
		super(message, cause);
	}

	public FlashyException(Throwable cause) {
		super(cause);
	}
}
