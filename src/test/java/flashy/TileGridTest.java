package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Opening a chest grid over a container counts one viewer. */
public class TileGridTest {

	@Test
	public void openingStartsViewing() {
		final int[] viewers = {0};
		Context container = new Context(null) {
			@Override public void startViewing(Player2 p) { viewers[0]++; }
			@Override public void stopViewing(Player2 p) { viewers[0]--; }
		};

		new TileGrid(new Context(null), container, null);
		assertEquals(1, viewers[0]);
	}
}
