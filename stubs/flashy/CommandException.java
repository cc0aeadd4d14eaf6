// Stand-in for the host game's command failure: a message key with its format arguments.
package flashy;

public class CommandException extends Exception {
	private final Object[] args;

	public CommandException(String message, Object... args) {
		super(message);
		this.args = args;
	}

	public Object[] getArgs() {
		return args;
	}
}
