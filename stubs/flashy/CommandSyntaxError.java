// Stand-in for the host game's command syntax error (a number or argument that does not parse).
package flashy;

public class CommandSyntaxError extends CommandException {

	public CommandSyntaxError(String message, Object... args) {
		super(message, args);
	}
}
