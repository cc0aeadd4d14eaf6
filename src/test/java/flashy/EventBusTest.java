package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The client's event bus: marked methods receive the events of their parameter's class. */
public class EventBusTest {

	static class Listener {
		final List<ChangeEvent> changes = new ArrayList<>();
		final List<IntBox> keys = new ArrayList<>();

		@MemberMarker
		public void onChange(ChangeEvent event) {
			changes.add(event);
		}

		@MemberMarker
		private void onKey(IntBox event) {
			keys.add(event);
		}

		public void notMarked(ChangeEvent event) {
			changes.add(null);
		}
	}

	@Test
	public void postedEventsReachTheMarkedMethodsOfTheirClassUntilUnregistered() {
		EventBus bus = new EventBus();
		Listener listener = new Listener();
		bus.register(listener);
		ChangeEvent change = new ChangeEvent(this, 1, 2);
		bus.post(change);
		bus.post(new IntBox(30));
		bus.post("no handler");
		assertEquals(1, listener.changes.size());
		assertSame(change, listener.changes.get(0));
		assertEquals(30, listener.keys.get(0).getValue());

		bus.unregister(listener);
		bus.post(change);
		assertEquals(1, listener.changes.size());
	}

	@Test
	public void aHandlerMayRegisterAnotherListenerWhileAnEventIsHandedOn() {
		EventBus bus = new EventBus();
		Listener late = new Listener();
		bus.register(new Object() {
			@MemberMarker
			public void onKey(IntBox event) {
				bus.register(late);
			}
		});
		bus.post(new IntBox(1));
		bus.post(new IntBox(2));
		assertEquals(1, late.keys.size());
		assertEquals(2, late.keys.get(0).getValue());
	}
}
