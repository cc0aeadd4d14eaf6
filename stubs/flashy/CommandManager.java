// Stand-in for the host game's command manager interface: runs a command line for a sender and completes one.
package flashy;

import java.util.List;
import java.util.Map;

public interface CommandManager {

	int execute(CommandSender sender, String line);

	List getAvailableCommands(CommandSender sender);

	Map getCommands();

	List tabComplete(CommandSender sender, String line, Vector32 pos);

	default int dispatchCommand(CommandSender sender, String line) {
		return execute(sender, line);
	}
}
