package flashy;

import java.util.HashMap;
import java.util.Map;

/** Names of the structure starts and pieces, for saving them and creating them again by name. */
public class Registry {
	private static final Map<String, Class> classesByName = new HashMap<>();
	private static final Map<Class, String> namesByClass = new HashMap<>();

	public static void register(Class type, String name) {
		classesByName.put(name, type);
		namesByClass.put(type, name);
	}

	public static String nameOf(Class type) {
		return namesByClass.get(type);
	}

	/**
	 * A new structure start of the class registered under the tag's "id", or null when the name is
	 * unknown or the class cannot be created.
	 */
	public static Container2 readEntry(CompoundTag tag, World world) {
		Class type = classesByName.get(tag.getString("id"));
		if (type == null || !Container2.class.isAssignableFrom(type)) {
			return null;
		}
		try {
			return (Container2) type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
