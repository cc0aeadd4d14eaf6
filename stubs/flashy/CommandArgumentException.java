// Stand-in for the host game's command error for an argument that names nothing usable.
package flashy;

public class CommandArgumentException extends CommandException {

	public CommandArgumentException(String message, Object... args) {
		super(message, args);
	}
}
