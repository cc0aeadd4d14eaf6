package flashy;

import java.util.ArrayList;

/**
 * Finds a listener's handlers as {@link DefaultSelector} does, taking the listener's own class
 * first and its superclasses after it.
 */
public final class AlternateSelector implements EntitySelector {
	public static final AlternateSelector INSTANCE = new AlternateSelector();

	@Override
	public ArrayList select(Object listener) {
		return DefaultSelector.handlers(listener, false);
	}
}
