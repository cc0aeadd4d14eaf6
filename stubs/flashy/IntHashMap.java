// Stand-in for the host game's int-keyed hash map.
package flashy;

import java.util.HashMap;
import java.util.Map;

public class IntHashMap {
	private final Map<Integer, Object> map = new HashMap<>();

	public Object get(int key) {
		return map.get(key);
	}

	public boolean containsKey(int key) {
		return map.containsKey(key);
	}

	public void put(int key, Object value) {
		map.put(key, value);
	}

	public Object remove(int key) {
		return map.remove(key);
	}

	public void clear() {
		map.clear();
	}
}
