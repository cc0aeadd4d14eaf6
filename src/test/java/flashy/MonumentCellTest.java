package flashy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The monument layout's room graph: whether a room reaches an active room through its open links. */
public class MonumentCellTest {

	/** Three rooms in a row, west to east; only the last one is active. */
	private static Cell[] row() {
		Cell[] cells = { new Cell(0), new Cell(1), new Cell(2) };
		cells[0].connect(Direction2.EAST, cells[1]);
		cells[1].connect(Direction2.EAST, cells[2]);
		for (Cell cell : cells) {
			cell.updateLinks();
		}
		cells[2].active = true;
		return cells;
	}

	@Test
	public void aRoomReachesAnActiveRoomOnlyThroughOpenLinks() {
		Cell[] cells = row();
		assertTrue(cells[0].reachesGroup(1));
		cells = row();
		cells[1].linked[Direction2.EAST.index()] = false;
		assertFalse(cells[0].reachesGroup(2));
	}

	@Test
	public void aSearchSkipsRoomsAlreadyTaggedWithItsId() {
		Cell[] cells = row();
		cells[1].group = 5;
		assertFalse(cells[0].reachesGroup(5));
		assertTrue(cells[0].reachesGroup(6));
	}
}
