package flashy;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Ranged attributes are AbstractNodes: one attribute per name (equal by name). */
public class RangedAttributeTest {

	@Test
	public void attributesOfOneNameAreOneAttribute() {
		RangedAttribute speed = new RangedAttribute(null, "speed", 0.7D, 0.0D, 1.0D);
		RangedAttribute again = new RangedAttribute(null, "speed", 0.1D, 0.0D, 5.0D);
		Set<Node> attributes = new HashSet<>();
		attributes.add(speed);
		attributes.add(again);
		assertEquals(1, attributes.size());
	}
}
