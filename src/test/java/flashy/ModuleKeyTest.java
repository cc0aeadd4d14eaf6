package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModuleKeyTest {
	static class Probe extends LabeledElement {
		int ticks;

		Probe(String title, int key) {
			super(title, "", key, Category.MISC);
		}

		@MemberMarker
		public void onTick(ModeC event) {
			ticks++;
		}
	}

	@Test
	public void keyPostedOnTheBusTogglesTheModuleAndItsHandlers() {
		ModuleRegistry registry = new ModuleRegistry();
		Probe probe = new Probe("probe-key", 201);
		registry.register(probe);

		Client.eventBus.post(new IntBox(202));
		assertFalse(probe.isActive());

		Client.eventBus.post(new IntBox(201));
		assertTrue(probe.isActive());
		Client.eventBus.post(new ModeC());
		assertEquals(1, probe.ticks);

		Client.eventBus.post(new IntBox(201));
		assertFalse(probe.isActive());
		Client.eventBus.post(new ModeC());
		assertEquals(1, probe.ticks);
	}

	@Test
	public void oneKeyTogglesEveryModuleBoundToIt() {
		ModuleRegistry registry = new ModuleRegistry();
		Probe first = new Probe("probe-a", 203);
		Probe second = new Probe("probe-b", 203);
		registry.register(first);
		registry.register(second);
		Client.eventBus.post(new IntBox(203));
		assertTrue(first.isActive());
		assertTrue(second.isActive());
	}
}
