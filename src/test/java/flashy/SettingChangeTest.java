package flashy;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SettingChangeTest {
	public static class Listener {
		final List<ChangeEvent> events = new ArrayList<>();

		@MemberMarker
		public void onChange(ChangeEvent event) {
			events.add(event);
		}
	}

	private final Listener listener = new Listener();

	{
		Client.eventBus.register(listener);
	}

	@After
	public void unregister() {
		Client.eventBus.unregister(listener);
	}

	@Test
	public void changedBooleanPostsOldAndNewValue() {
		BooleanSetting setting = new BooleanSetting("flag", "Flag", null, Boolean.FALSE);
		setting.parseValue("TRUE");
		assertEquals(1, listener.events.size());
		ChangeEvent event = listener.events.get(0);
		assertEquals(setting, event.getSource());
		assertEquals(Boolean.FALSE, event.getOldValue());
		assertEquals(Boolean.TRUE, event.getNewValue());
		assertEquals(Boolean.TRUE, setting.getValue());
	}

	@Test
	public void unreadableOrUnchangedBooleanPostsNothing() {
		BooleanSetting setting = new BooleanSetting("flag", "Flag", null, Boolean.TRUE);
		setting.parseValue("yes");
		setting.parseValue("true");
		assertEquals(0, listener.events.size());
		assertEquals(Boolean.TRUE, setting.getValue());
	}

	@Test
	public void boundedValueClampsIntoItsRange() {
		BoundedValue value = new BoundedValue("range", "Range", null, 5.0, 0.0, 10.0, 1.0, null);
		value.parseValue("12.5");
		assertEquals(10.0, (Double) value.getValue(), 0.0);
		value.parseValue("-3");
		assertEquals(0.0, (Double) value.getValue(), 0.0);
		value.parseValue("abc");
		assertEquals(0.0, (Double) value.getValue(), 0.0);
		assertEquals(2, listener.events.size());
		assertEquals(5.0, (Double) listener.events.get(0).getOldValue(), 0.0);
	}
}
