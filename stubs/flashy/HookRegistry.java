// Stand-in for the host mod loader's reflection hooks: no loader is present, so every hook is unavailable and a call through one does nothing.
package flashy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class HookRegistry {
	public static final HookSource growHook = new HookSource();
	public static final HookSource cropHook = new HookSource();
	public static final HookSource hookSource = new HookSource();
	public static final HookSource created = new HookSource();
	public static final HookSource preStart = new HookSource();
	public static final HookSource instanceGetter = new HookSource();
	public static final HookSource postStart = new HookSource();
	public static final HookSource customWorlds = new HookSource();
	public static final HookSource dimensionIds = new HookSource();
	public static final HookSource worldLoadedCheck = new HookSource();
	public static final HookSource worldLoaded = new HookSource();
	public static final HookSource REPORT_METHOD = new HookSource();
	public static final HookSource REPORTER_CONSTRUCTOR = new HookSource();
	public static final HookSource spriteLookup = new HookSource();
	public static final HookSource beforeStitch = new HookSource();
	public static final HookSource afterStitch = new HookSource();
	public static final HookSource fovHook = new HookSource();

	public static boolean matchesParameters(Class[] expected, Class[] actual) {
		return Arrays.equals(expected, actual);
	}

	/** Calls a resolved method on the target; a method that did not resolve gives null. */
	public static Object invoke(Object target, ReflectiveMethod method, Object[] args) {
		Method m = method.getMethod();
		if (m == null) {
			return null;
		}
		try {
			return m.invoke(target, args);
		} catch (Throwable thrown) {
			thrown.printStackTrace();
			return null;
		}
	}

	public static Object invoke(Object target, HookSource hook, Object[] args) {
		return null;
	}

	public static Object lookupHook(Object target, HookSource hook, Object[] args) {
		return null;
	}

	public static Object call(HookSource hook, Object[] args) {
		return null;
	}

	public static Object callStatic(HookSource hook, Object[] args) {
		return null;
	}

	public static void callVoid(HookSource hook, Object[] args) {
	}

	public static void callOn(Object target, HookSource hook, Object[] args) {
	}

	public static void fire(HookSource hook, Object[] args) {
	}

	public static boolean callBoolean(Object target, HookSource hook, Object[] args) {
		return false;
	}

	public static float callFloat(HookSource hook, Object[] args) {
		return 0.0F;
	}

	public static Object construct(HookSource hook, Object[] args) {
		return null;
	}

	public static Object readField(Object target, FieldAccessor accessor) {
		Field field = accessor.getField();
		if (field == null) {
			return null;
		}
		try {
			return field.get(target);
		} catch (Throwable thrown) {
			thrown.printStackTrace();
			return null;
		}
	}

	public static void writeField(Object target, FieldAccessor accessor, Object value) {
		Field field = accessor.getField();
		if (field == null) {
			return;
		}
		try {
			field.set(target, value);
		} catch (Throwable thrown) {
			thrown.printStackTrace();
		}
	}
}
