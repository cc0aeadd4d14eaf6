// Stand-in for the host game's list model behind a scroll-bar list (ScrollBarPanel): the row count, bounds, and the row draw/click hooks it passes on.
package flashy;

public interface PanelView {
	int getCenterX();

	int getFlags();

	boolean isEnabled(int index);

	void draw(int index, int x, int y, int slotHeight, int mouseX, int mouseY);

	int getMargin();

	void onReset();

	void onFlagsChanged(int index, boolean doubleClick, int mouseX, int mouseY);
}
