package flashy;

/**
 * An unchecked exception that the obfuscated methods throw and pass through.
 */
public class StorageException extends RuntimeException {

	public StorageException() {
	}

	public StorageException(String message) {
		super(message);
	}

	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}

	public StorageException(Throwable cause) {
		super(cause);
	}
}
