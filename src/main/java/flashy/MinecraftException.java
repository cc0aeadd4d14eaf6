package flashy;

/**
 * An unchecked exception that the obfuscated methods throw and pass through.
 */
public class MinecraftException extends RuntimeException {

	public MinecraftException() {
	}

	public MinecraftException(String message) {
		super(message);
	}

	public MinecraftException(String message, Throwable cause) {
		super(message, cause);
	}

	public MinecraftException(Throwable cause) {
		super(cause);
	}
}
