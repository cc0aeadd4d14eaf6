package flashy;

/**
 * An unchecked exception of a command, with its message key and arguments.
 */
public class UsageException extends RuntimeException {

	private final Object[] args;

	public UsageException() {
		this("", new Object[0]);
	}

	public UsageException(String message, Object... args) {
		super(message);
		this.args = args;
	}

	public Object[] getArgs() {
		return this.args;
	}
}
