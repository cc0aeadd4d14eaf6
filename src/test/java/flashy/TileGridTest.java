package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Opening a container menu (the chest grid, the planner) over a container counts one viewer. */
public class TileGridTest {

	private final int[] viewers = {0};
	private final Context container = new Context(null) {
		@Override public void startViewing(Player2 p) { viewers[0]++; }
		@Override public void stopViewing(Player2 p) { viewers[0]--; }
	};

	@Test
	public void openingStartsViewing() {
		new TileGrid(new Context(null), container, null);
		assertEquals(1, viewers[0]);
	}

	@Test
	public void openingThePlannerStartsViewing() {
		new SimplePlanner(new Context(null), container, null);
		assertEquals(1, viewers[0]);
	}
}
