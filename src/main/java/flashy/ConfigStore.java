package flashy;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the render lists that were loaded, by the address they were loaded from.
 */
public final class ConfigStore {
	private static final Map lists = new HashMap();

	private ConfigStore() {
	}

	public static void store(String url, RenderList list) {
		lists.put(url, list);
	}
}
