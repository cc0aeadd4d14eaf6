package flashy;

/**
 * The command error for a name, selector or UUID that matches no entity of the kind asked for; the
 * command registry reports it to the sender as it does every CommandException.
 */
public class ScriptException extends CommandException {
	public ScriptException() {
		this("", new Object[0]);
	}

	public ScriptException(String message, Object... args) {
		super(message, args);
	}
}
