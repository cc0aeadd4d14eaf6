package flashy;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IndexedNameBlockTest {
	@Test
	public void stacksOfANamedSubtypeItemStack() {
		IndexedNameBlock item = new IndexedNameBlock(null, null, new String[] {"a", "b"});
		assertTrue(new ItemStack2(item, 2, 1).isStackable());
	}
}
