// Stand-in for the host game's command interface; the server command registry keeps these by name.
package flashy;

import java.util.List;

public interface Command2 extends Comparable {

	String getName();

	String getUsage(CommandSender sender);

	List getAliases();

	/** The permission level the command needs. */
	int arity();

	void execute(CommandSender sender, String[] args) throws CommandException;

	boolean canUse(CommandSender sender);

	List getTabCompletions(CommandSender sender, String[] args, Vector32 pos);

	boolean isUsernameIndex(String[] args, int index);

	default List completeNodes(CommandSender sender, String[] args, Vector32 pos) {
		return getTabCompletions(sender, args, pos);
	}

	default List tabComplete(CommandSender sender, String[] args, Vector32 pos) {
		return completeNodes(sender, args, pos);
	}

	default boolean acceptsArgs(String[] args, int index) {
		return isUsernameIndex(args, index);
	}

	default boolean isTargetIndex(String[] args, int index) {
		return acceptsArgs(args, index);
	}
}
