// Stand-in for the host game's command source interface (player, entity, command block, console).
package flashy;

public interface CommandSender {

	String getLabel();

	Expression getState();

	/** Sends a message to the source. */
	void setState(Expression message);

	/** Whether the source may use a command of the given permission level. */
	boolean checkArg(int level, String command);

	Vector32 getPosition();

	Vec32 getBounds();

	World getWorld();

	Entity getEntity();

	/** Whether command feedback is sent to this source. */
	boolean isEnabled();

	void notifyListener(EntryKey key, int value);

	default void sendMessage(Expression message) {
		setState(message);
	}

	default boolean canUseCommand(int level, String command) {
		return checkArg(level, command);
	}

	default void setCommandStat(EntryKey key, int value) {
		notifyListener(key, value);
	}

	default void setStat(EntryKey key, int value) {
		notifyListener(key, value);
	}
}
