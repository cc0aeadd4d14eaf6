package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

public class StackedModifiersTest {

	private static NodeRegistry registry() {
		return new NodeRegistry() {
			@Override
			protected NodeState createHandle(Node created) {
				return new StackedModifiers(this, created);
			}
		};
	}

	private static NodeState instanceOf(Node node) {
		return new StackedModifiers(registry(), node);
	}

	@Test
	public void modifiersApplyByOperationAndTheResultIsClamped() {
		RangedAttribute speed = new RangedAttribute(null, "speed", 10.0, 0.0, 1000.0);
		NodeState state = instanceOf(speed);
		assertEquals(10.0, state.getMean(), 1.0E-9);
		// removeValue applies a modifier in this code base (addValue takes one away).
		state.removeValue(new AttributeModifier(UUID.randomUUID(), "add", 5.0, 0));
		state.removeValue(new AttributeModifier(UUID.randomUUID(), "base share", 0.5, 1));
		state.removeValue(new AttributeModifier(UUID.randomUUID(), "scale", 1.0, 2));
		// (10 + 5) = 15; + 15 * 0.5 = 22.5; * (1 + 1) = 45
		assertEquals(45.0, state.getMean(), 1.0E-9);
		state.setScale(1000.0);
		assertEquals(1000.0, state.getMean(), 1.0E-9);
	}

	@Test
	public void removingAModifierRestoresTheValue() {
		RangedAttribute health = new RangedAttribute(null, "health", 20.0, 0.0, 1024.0);
		NodeState state = instanceOf(health);
		AttributeModifier bonus = new AttributeModifier(UUID.randomUUID(), "bonus", 4.0, 0);
		state.removeValue(bonus);
		assertTrue(state.contains(bonus));
		assertEquals(24.0, state.getMean(), 1.0E-9);
		state.addValue(bonus);
		assertFalse(state.contains(bonus));
		assertEquals(20.0, state.getMean(), 1.0E-9);
	}

	@Test
	public void registeringAnAttributeKeepsItsHandleByName() {
		NodeRegistry registry = registry();
		NodeState state = registry.getOrCreate(new RangedAttribute(null, "speed", 10.0, 0.0, 1000.0));
		assertSame(state, registry.getByName("speed"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void applyingTheSameModifierTwiceIsRefused() {
		NodeState state = instanceOf(new RangedAttribute(null, "armor", 0.0, 0.0, 30.0));
		AttributeModifier modifier = new AttributeModifier(UUID.randomUUID(), "armor", 2.0, 0);
		state.removeValue(modifier);
		state.removeValue(modifier);
	}
}
