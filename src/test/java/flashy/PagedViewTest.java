package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PagedViewTest {

	@Test
	public void rowWithEmptyFirstSlotIsBuilt() {
		PagedView view = new PagedView(null, 400, 300, 32, 268, 25, null, new PageEntry[][] { { null, null } });
		assertEquals(1, view.getEntryCount());
	}
}
