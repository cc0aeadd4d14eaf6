// Stand-in for the host game's scoreboard criterion base: a criterion registered by its key. The stand-in creates no criteria of its own (HEALTH and DEATH_COUNT stay unset: nothing says their keys).
package flashy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractRegistry {
	/** Every criterion by key. */
	public static final Map registry = new HashMap();
	public static final Map BY_KEY = registry;
	public static final Map entries = registry;

	public static AbstractRegistry HEALTH;
	public static AbstractRegistry DEATH_COUNT;

	private final String key;

	protected AbstractRegistry() {
		this.key = null;
	}

	public AbstractRegistry(String key) {
		this.key = key;
		registry.put(key, this);
	}

	public String getKey() {
		return key;
	}

	/** The score the criterion gives for these players; a plain criterion gives none. */
	public int compute(List players) {
		return 0;
	}

	/** Whether scores of this criterion are computed rather than set. */
	public boolean isAveraged() {
		return false;
	}

	public ObjectiveRenderType getCategory() {
		return ObjectiveRenderType.DEFAULT;
	}
}
