package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SelectableEntryTest {
	// A row of the configuration list at (10, 20), 100 wide and 10 high, in a window at the origin.
	private final Panel2 window = new Panel2(null);
	private final int[] pressed = { -1 };
	private final SelectableEntry row = new SelectableEntry(window, new Option(new File("default.json"), false),
			10.0, 20.0, 100.0, 10.0, button -> pressed[0] = button, () -> true);

	@Test
	public void pressOnTheRowSelectsItsOptionAndAPressBesideItIsNotTaken() {
		window.render(50, 25);
		assertTrue(row.onPress(1));
		assertEquals(1, pressed[0]);

		pressed[0] = -1;
		window.render(50, 35);
		assertFalse(row.onPress(0));
		assertEquals(-1, pressed[0]);
	}
}
