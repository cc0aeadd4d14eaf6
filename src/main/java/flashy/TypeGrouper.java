/*
 * Groups the handlers that subscribersFor returns for a dispatched object into lists keyed by each
 * handler's getType(), exposed as the subscriber map.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

public final class TypeGrouper extends SubscriptionRegistry {
	public static boolean assertionsDisabled;
	
	public TypeGrouper(EntitySelector selector) {
		super(selector);
	}

	/**
	 * Handler type to its handlers; getSubscribers returns this map itself, not a copy.
	 */
	private final HashMap groups = new HashMap();

	@Override
	public Map getSubscribers() {
		return this.groups;
	}

	@Override
	public void dispatch(Object obj) {
		boolean skipCheck = FlowGuard.off();
		Iterator iterator = subscribersFor(obj).iterator();
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			ClassBoundHandler handler = (ClassBoundHandler) iterator.next();
			// Creates a type's list the first time that type is seen, then appends handlers in
			// iteration order.
			ArrayList list = (ArrayList) this.groups.computeIfAbsent(
					handler.getType(), (Function<Class, ArrayList>) TypeGrouper::newList);
			list.add(handler);
		}
	}

	/**
	 * The argument is ignored; it only lets the method fit Function<Class, ArrayList>.
	 */
	private static ArrayList newList(Class class1) {
		return new ArrayList();
	}
	
	private static final long seed = SeedProvider.of(0x6fcc0500a6907cb4L ^ 0x1bfff52457365a4fL,
			0xef2e57099be28239L ^ 0xb4c3852fd6eafb09L, MethodHandles.lookup().lookupClass())
			.derive(0x72f432353835d72L ^ 0x72f7b13fe9e7f4fL);
}
