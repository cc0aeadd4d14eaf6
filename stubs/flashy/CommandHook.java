// Stand-in for the host game's command listener interface: told when a command reports what it did.
package flashy;

public interface CommandHook {

	void dispatch(CommandSender sender, Command2 command, int flags, String messageKey, Object[] args);
}
