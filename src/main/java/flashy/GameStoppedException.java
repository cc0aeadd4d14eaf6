package flashy;

/**
 * An unchecked exception that the obfuscated methods throw and pass through.
 */
public class GameStoppedException extends RuntimeException {

	public GameStoppedException() {
	}

	public GameStoppedException(String message) {
		super(message);
	}

	public GameStoppedException(String message, Throwable cause) {
		super(message, cause);
	}

	public GameStoppedException(Throwable cause) {
		super(cause);
	}
}
