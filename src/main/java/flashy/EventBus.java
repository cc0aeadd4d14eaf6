package flashy;

/**
 * The client's event bus, built as {@link FlowBuilder} builds one by default: listeners' marked
 * methods are found by the default selector and grouped by event class, and each posted event goes
 * to the handlers of its class.
 */
public final class EventBus {
	private final TypeGrouper registry = new TypeGrouper(EntitySelector.defaultSelector());
	private final Sink sink = new DirectSink(registry);

	public void register(Object listener) {
		registry.dispatch(listener);
	}

	public void unregister(Object listener) {
		registry.unregister(listener);
	}

	public void post(Object event) {
		sink.write(event);
	}
}
