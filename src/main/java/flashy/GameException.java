package flashy;

/**
 * An unchecked exception that the obfuscated methods throw and pass through.
 */
public class GameException extends RuntimeException {

	public GameException() {
	}

	public GameException(String message) {
		super(message);
	}

	public GameException(String message, Throwable cause) {
		super(message, cause);
	}

	public GameException(Throwable cause) {
		super(cause);
	}
}
