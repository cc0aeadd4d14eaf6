// Stand-in for the host game's command error that carries a message for the sender; the registry catches it after CommandException, so it is unchecked.
package flashy;

public class CommandMessageException extends RuntimeException {
	private final Object[] args;

	public CommandMessageException(String message, Object... args) {
		super(message);
		this.args = args;
	}

	public Object[] getArgs() {
		return args;
	}
}
