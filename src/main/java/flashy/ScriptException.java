package flashy;

/**
 * An unchecked exception of a command, with its message key and arguments.
 */
public class ScriptException extends RuntimeException {

	private final Object[] args;

	public ScriptException() {
		this("", new Object[0]);
	}

	public ScriptException(String message, Object... args) {
		super(message);
		this.args = args;
	}

	public Object[] getArgs() {
		return this.args;
	}
}
