package flashy;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each event to the handlers that its registry holds for the event's class, in the order
 * they were registered. A handler may register or unregister listeners while an event is handed on.
 */
public class DirectSink implements Sink {
	private final SubscriptionRegistry registry;

	public DirectSink(SubscriptionRegistry registry) {
		this.registry = registry;
	}

	@Override
	public void write(Object event) {
		List handlers = (List) registry.getSubscribers().get(event.getClass());
		if (handlers == null) {
			return;
		}
		for (Object handler : new ArrayList(handlers)) {
			((ClassBoundHandler) handler).handle(event);
		}
	}
}
