package flashy;

import java.util.ArrayList;
import java.util.List;

/**
 * The click GUI's window, made by its screen (InputScreen): its position and content width, the mouse
 * position as last drawn, the open flag and the elements it holds. It passes the screen's draws,
 * clicks, releases, keys and wheel turns to its elements. Nothing in the project says which panels
 * the window shows, so it is made empty.
 */
public class Panel2 {
	private final BaseScreen screen;
	private final List elements = new ArrayList();
	private double x;
	private double y;
	private double contentWidth;
	private double mouseX;
	private double mouseY;
	private boolean open;

	public Panel2(BaseScreen screen) {
		this.screen = screen;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getContentWidth() {
		return contentWidth;
	}

	public double getMouseX() {
		return mouseX;
	}

	public double getMouseY() {
		return mouseY;
	}

	/** Whether the mouse lies between x1 and x2 and between y1 and y2 (either order). */
	public boolean isMouseInside(double x1, double x2, double y1, double y2) {
		return mouseX >= Math.min(x1, x2) && mouseX <= Math.max(x1, x2) && mouseY >= Math.min(y1, y2)
				&& mouseY <= Math.max(y1, y2);
	}

	public boolean isMouseOver(double x1, double x2, double y1, double y2) {
		return isMouseInside(x1, x2, y1, y2);
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	/** An opaque ARGB colour. */
	public int toColor(int red, int green, int blue) {
		return toColor(red, green, blue, 255);
	}

	public int toColor(int red, int green, int blue, int alpha) {
		return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
	}

	public int toColorScaled(int red, int green, int blue) {
		return toColor(red, green, blue);
	}

	/** Called when the screen is (re)initialised: the window is not open and its elements start over. */
	public void resetState() {
		open = false;
		for (Object element : elements) {
			((Element) element).initGui();
		}
	}

	public void render(int mouseX, int mouseY) {
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		for (Object element : elements) {
			((Element) element).onMove(mouseX, mouseY);
		}
	}

	/** A mouse press goes to the elements until one takes it. */
	public void dispatchClick(int button) {
		for (Object element : elements) {
			if (((Element) element).onPress(button)) {
				return;
			}
		}
	}

	/** A mouse release goes to the container elements until one takes it. */
	public void updateWidgets(int button) {
		for (Object element : elements) {
			if (element instanceof ContainerElement && ((ContainerElement) element).onRelease(button)) {
				return;
			}
		}
	}

	/** A key goes to the elements until one takes it; true when one did. */
	public boolean handleKeyPress(char typedChar, int keyCode) {
		for (Object element : elements) {
			if (((Element) element).onKeyPressed(typedChar, keyCode)) {
				return true;
			}
		}
		return false;
	}

	public void notifyWidgets(int amount) {
		for (Object element : elements) {
			((Element) element).onScroll(amount);
		}
	}
}
