package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {
	public static class Listener {
		final List<Object> changes = new ArrayList<>();
		int keys;

		@MemberMarker
		public void onChange(ChangeEvent event) {
			changes.add(event);
		}

		@MemberMarker
		public void onKey(IntBox key) {
			keys++;
		}

		public void notMarked(ChangeEvent event) {
			changes.add("unmarked");
		}
	}

	@Test
	public void postedEventReachesTheMarkedHandlersOfItsClassUntilUnregistered() {
		EventBus bus = new EventBus();
		Listener listener = new Listener();
		bus.register(listener);

		ChangeEvent change = new ChangeEvent(this, 1, 2);
		bus.post(change);
		assertEquals(1, listener.changes.size());
		assertSame(change, listener.changes.get(0));
		assertEquals(0, listener.keys);

		bus.post(new IntBox(5));
		assertEquals(1, listener.keys);
		assertEquals(1, listener.changes.size());

		bus.unregister(listener);
		bus.post(new ChangeEvent(this, 2, 3));
		bus.post(new IntBox(5));
		assertEquals(1, listener.changes.size());
		assertEquals(1, listener.keys);
	}

	@Test
	public void everyRegisteredListenerReceivesTheEvent() {
		EventBus bus = new EventBus();
		Listener first = new Listener();
		Listener second = new Listener();
		bus.register(first);
		bus.register(second);
		bus.post(new ChangeEvent(this, false, true));
		assertEquals(1, first.changes.size());
		assertEquals(1, second.changes.size());
	}
}
