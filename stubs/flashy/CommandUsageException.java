// Stand-in for the host game's wrong-usage command error.
package flashy;

public class CommandUsageException extends CommandSyntaxError {

	public CommandUsageException(String message, Object... args) {
		super(message, args);
	}
}
