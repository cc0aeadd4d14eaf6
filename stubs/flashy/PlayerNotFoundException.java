// Stand-in for the host game's command error for a player name or selector that matches no one.
package flashy;

public class PlayerNotFoundException extends CommandException {

	public PlayerNotFoundException() {
		this(null);
	}

	public PlayerNotFoundException(String message, Object... args) {
		super(message, args);
	}
}
