// Stand-in for the host's simple keyed registry: a map of keys to values, made by the createMap hook (createStorage is its other name).
package flashy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AbstractStore {
	protected final Map map = createMap();

	protected Map createMap() {
		return createStorage();
	}

	protected Map createStorage() {
		return new HashMap();
	}

	public Object get(Object key) {
		return map.get(key);
	}

	public void put(Object key, Object value) {
		map.put(key, value);
	}

	public void addEntry(Object key, Object value) {
		put(key, value);
	}

	public void register(Object key, Object value) {
		put(key, value);
	}

	public Set keys() {
		return map.keySet();
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}
}
