package flashy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Finds a listener's handlers: each method marked with {@link MemberMarker} that takes one
 * parameter handles the events of that parameter's class. This selector takes the topmost
 * superclass's methods first and the listener's own class last.
 */
public final class DefaultSelector implements EntitySelector {
	public static final DefaultSelector INSTANCE = new DefaultSelector();

	@Override
	public ArrayList select(Object listener) {
		return handlers(listener, true);
	}

	static ArrayList handlers(Object listener, boolean fromTop) {
		ArrayList handlers = new ArrayList();
		for (Class type = listener.getClass(); type != null; type = type.getSuperclass()) {
			ArrayList own = new ArrayList();
			for (Method method : type.getDeclaredMethods()) {
				if (method.isAnnotationPresent(MemberMarker.class) && method.getParameterCount() == 1) {
					method.setAccessible(true);
					own.add(new MethodInvoker(listener, (target, event) -> invoke(method, target, event), method.getParameterTypes()[0]));
				}
			}
			handlers.addAll(fromTop ? 0 : handlers.size(), own);
		}
		return handlers;
	}

	private static void invoke(Method method, Object target, Object event) {
		try {
			method.invoke(target, event);
		} catch (InvocationTargetException e) {
			throw rethrow(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
