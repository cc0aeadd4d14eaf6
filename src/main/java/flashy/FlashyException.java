package flashy;

/**
 * An unchecked exception that the obfuscated methods throw and pass through.
 */
public class FlashyException extends RuntimeException {
	public FlashyException(String message) {
		super(message);
	}
}
