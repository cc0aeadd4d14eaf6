package flashy;

/**
 * The unchecked failure of a world save (the session lock that setup checks): the save-all command
 * and the chunk cache catch it.
 */
public class StorageException extends RuntimeException {
	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
