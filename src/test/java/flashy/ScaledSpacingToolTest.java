package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class ScaledSpacingToolTest {
	@After
	public void clearColorMap() {
		ColorTableFallback.setTable(new int[65536]);
	}

	@Test
	public void grassAndFernTakeTheGrassColourAndOtherPlantsStayUntinted() {
		int[] map = new int[65536];
		// temperature 0.5, downfall 1.0 reads row (1 - 0.5 * 1.0) * 255 = 127, column 127
		map[127 << 8 | 127] = 0x4a8f2b;
		ColorTableFallback.setTable(map);
		// the colour reads only the stack's kind, so the item needs no block
		ScaledSpacingTool item = new ScaledSpacingTool(null, null, null);
		assertEquals(0x4a8f2b, item.getColor(new ItemStack2(item, 1, ToggleState.GRASS.getMeta()), 0));
		assertEquals(0x4a8f2b, item.getColor(new ItemStack2(item, 1, ToggleState.FERN.getMeta()), 0));
		assertEquals(0xFFFFFF, item.getColor(new ItemStack2(item, 1, ToggleState.ROSE.getMeta()), 0));
	}
}
