package flashy;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/** A damaged loot entry whose damage cap truncates to zero still yields a stack. */
public class StackGeneratorTest {

	@Test
	public void smallFractionGivesStackDamagedByOne() {
		ItemStack tool = new ItemStack().setMaxDamage(100);
		// 0.005 × 100 truncates to a cap of 0.
		ItemStack2 made = new StackGenerator(new ItemStack2(tool), 1).withFraction(0.005f).generate(new Random(1));
		assertEquals(1, made.getDamage());
	}
}
