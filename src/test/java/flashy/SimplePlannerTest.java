package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Opening the planner over a container counts one viewer. */
public class SimplePlannerTest {

	@Test
	public void openingStartsViewing() {
		final int[] viewers = {0};
		Context container = new Context(null) {
			@Override public void startViewing(Player2 p) { viewers[0]++; }
			@Override public void stopViewing(Player2 p) { viewers[0]--; }
		};

		new SimplePlanner(new Context(null), container, null);
		assertEquals(1, viewers[0]);
	}
}
