package flashy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorPickerWidgetTest {
	// The row sits at the window's origin: its swatch band is x 117.5..157.5, y 3..11.
	private final Panel2 window = new Panel2(null);
	private final ColorPickerWidget picker = new ColorPickerWidget(window,
			new HsbColor("color", "Color", null, 0.5F, 1.0F, 1.0F, 255), 0.0, 0.0, 200.0, 20.0);

	private boolean pressAt(int x, int y) {
		window.render(x, y);
		return picker.onPress(0);
	}

	@Test
	public void pressOnTheSwatchOpensThePanelAndAPressOutsideItsControlsClosesIt() {
		assertTrue(pressAt(137, 6));
		assertTrue(picker.isDragging());
		assertTrue(pressAt(190, 50));
		assertTrue(picker.isDragging());
		assertTrue(pressAt(400, 400));
		assertFalse(picker.isDragging());
	}

	@Test
	public void pressBesideTheSwatchIsNotTaken() {
		assertFalse(pressAt(100, 6));
		assertFalse(picker.isDragging());
	}
}
