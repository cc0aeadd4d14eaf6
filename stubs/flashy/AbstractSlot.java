// Stand-in for the host game's scrolling slot list (the list part of list screens): keeps its bounds, row height, scroll and selection; it draws nothing. Its subclasses override its hooks under several names: each name is declared here with a plain body.
package flashy;

public abstract class AbstractSlot {
	protected final GameClient2 client;
	protected final GameClient2 mc;
	public int width;
	public int slotWidth;
	public int height;
	public int top;
	public int bottom;
	public int left;
	public int right;
	protected int slotHeight;
	protected int mouseX;
	protected int mouseY;
	protected float amountScrolled;
	protected int selectedElement = -1;
	protected boolean visible = true;
	protected boolean hasHeader;
	protected int headerPadding;
	protected boolean showSelectionBox = true;
	protected boolean centerVertically = true;
	protected int scrollUpButtonId;
	protected int scrollDownButtonId;

	public AbstractSlot(GameClient2 client, int width, int height, int top, int bottom, int slotHeight) {
		this.client = client;
		this.mc = client;
		this.width = width;
		this.slotWidth = width;
		this.height = height;
		this.top = top;
		this.bottom = bottom;
		this.slotHeight = slotHeight;
		this.left = 0;
		this.right = width;
		this.originX = this.left;
		this.originY = top;
		this.tileWidth = width;
		this.tileHeight = slotHeight;
	}

	// The list's buttons, scroll and input.
	public void setScrollButtons(int upId, int downId) {
		this.scrollUpButtonId = upId;
		this.scrollDownButtonId = downId;
	}

	public void actionPerformed(Button button) {
	}

	public void handleButton(Button button) {
		actionPerformed(button);
	}

	public void draw(int mouseX, int mouseY, float partialTicks) {
		this.mouseX = mouseX;
		this.mouseY = mouseY;
	}

	public void render(int mouseX, int mouseY, float partialTicks) {
		draw(mouseX, mouseY, partialTicks);
	}

	public void handleMouseInput() {
	}

	public void handleInput() {
		handleMouseInput();
	}

	public void release() {
	}

	public void scrollBy(int amount) {
		this.amountScrolled += amount;
	}

	public void setShowSelectionBox(boolean show) {
		this.showSelectionBox = show;
	}

	public int getListWidth() {
		return getPreferredWidth();
	}

	// The row under a point, or -1 when the point is outside the list or past its last row.
	public int getSlotIndexAt(int x, int y) {
		if (x < this.left || x > this.right || y < this.top || y > this.bottom) {
			return -1;
		}
		int index = (y - this.top + (int) this.amountScrolled) / this.slotHeight;
		return index >= 0 && index < getSize() ? index : -1;
	}

	public int getScrollRange() {
		return getMaxScroll();
	}

	// The names its list wrappers (Widget, ListWidget) call.
	public void updateHover(int mouseX, int mouseY, float partialTicks) {
		draw(mouseX, mouseY, partialTicks);
	}

	public void setRowHeight(int rowHeight) {
		this.slotHeight = rowHeight;
		this.tileHeight = rowHeight;
	}

	public int getMaxHeight() {
		return getContentHeight();
	}

	// The rows that fit between the list's top and bottom.
	public int getVisibleCount() {
		return this.slotHeight <= 0 ? 0 : (this.bottom - this.top) / this.slotHeight;
	}

	public int getScrollOffset() {
		return (int) this.amountScrolled;
	}

	public void setScrollOffset(int offset) {
		this.amountScrolled = offset;
	}

	public void scrollToTop() {
		resetScroll();
	}

	public int getSlotHeight() {
		return this.slotHeight;
	}

	// The names TileMap (the list of entry rows) reads: left and top edge, width, row height, header offset,
	// the scroll as a height, the enabled flag and the row count.
	protected int originX;
	protected int originY;
	protected int tileWidth;
	protected int tileHeight;
	protected int offsetY;
	protected boolean dirty;

	protected int innerWidth() {
		return getListWidth();
	}

	protected int innerHeight() {
		return getScrollOffset();
	}

	protected boolean inBounds(int y) {
		return y >= this.top && y <= this.bottom;
	}

	protected int indexAt(int x, int y) {
		return getSlotIndexAt(x, y);
	}

	protected int getTileCount() {
		return getSize();
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	// Hooks: the number of rows.
	protected int getSize() { return getEntryCount(); }
	protected int getEntryCount() { return getItemCount(); }
	protected int getItemCount() { return 0; }
	protected int size() { return getSize(); }
	protected int getRowCount() { return getSize(); }
	protected int getCount() { return getSize(); }
	// The list's height (SlotRow adds its header to it; the stand-in does not call it).
	protected int getHeight() { return this.height; }

	// Hooks: a row clicked or selected.
	protected void elementClicked(int index, boolean doubleClick, int mouseX, int mouseY) {}
	protected void onSlotClicked(int index, boolean doubleClick, int mouseX, int mouseY) {}
	protected void select(int index, boolean doubleClick, int mouseX, int mouseY) {}
	protected void onSelect(int index, boolean doubleClick, int mouseX, int mouseY) {}
	protected void onSelect(int index, int mouseX, int mouseY) {}
	protected void onSelect() {}
	protected void setState(int index, boolean flag, int mouseX, int mouseY) {}
	protected void onUpdate(int index, boolean state, int mouseX, int mouseY) {}
	protected void updateRowSelection(int index, boolean doubleClick, int mouseX, int mouseY) {}

	// Hooks: whether a row is selected or may be.
	protected boolean isSelected(int index) { return false; }
	protected boolean isRowSelected(int index) { return isSelected(index); }
	protected boolean isHit(int index) { return isSelected(index); }
	protected boolean isSelectable(int index) { return true; }
	protected boolean canSelect(int index) { return true; }
	protected boolean canScrollTo(int index) { return true; }
	protected boolean isInteractive(int index) { return true; }

	// Hooks: drawing (the stand-in calls none of them).
	protected void drawBackground() {}
	protected void drawSlot(int index, int x, int y, int slotHeight, int mouseX, int mouseY) {}
	protected void drawSlot(int index, boolean hovered, int mouseX, int mouseY) {}
	protected void drawEntry(int index, int x, int y, int slotHeight, int mouseX, int mouseY) {}
	protected void drawRow(int index, int x, int y, int slotHeight, int mouseX, int mouseY) {}
	protected void renderRow(int index, int x, int y, int width, int height, int width2) {}
	protected void setBounds(int index, int x, int y, int slotHeight, int mouseX, int mouseY) {}
	protected void place(int index, int x, int y, int slotHeight, int mouseX, int mouseY) {}
	protected void updateSlider(int index, int x, int y, int slotHeight, int mouseX, int mouseY) {}
	protected void drawSelectionBox(int x, int y, int mouseX, int mouseY) {}
	protected void drawListHeader(int x, int y, RenderManager renderer) {}
	protected void overlayBackground(int startY, int endY, int startAlpha, int endAlpha) {}
	protected void renderDecorations(int mouseX, int mouseY) {}
	protected void drawTooltip(int mouseX, int mouseY) {}
	protected void handleMouse(int mouseX, int mouseY, RenderManager renderer) {}
	protected void handleWheel(int mouseX, int mouseY) {}
	protected void handleHiddenSlot(int index, int x, int y) {}

	// Sets whether the list has a header and the space it takes above the first row.
	protected void onLayoutChanged(boolean hasHeader, int headerPadding) {
		this.hasHeader = hasHeader;
		this.headerPadding = headerPadding;
	}

	// Hooks: sizes and scroll.
	protected int getContentHeight() { return getSize() * this.slotHeight; }
	protected int computeHeight() { return getContentHeight(); }
	protected int getPreferredHeight() { return getContentHeight(); }
	protected int getMinHeight() { return getContentHeight(); }
	protected int getRowHeight() { return this.slotHeight; }
	protected int getPreferredWidth() { return this.width; }
	protected int getScrollBarX() { return this.right; }
	// The list's header and footer sizes (the stand-in lays out none).
	protected int getHeaderHeight() { return 0; }
	public int getFooterHeight() { return 0; }
	protected int getMaxScroll() { return Math.max(0, getContentHeight() - (this.bottom - this.top)); }
	protected int getScrollPos() { return (int) this.amountScrolled; }
	protected int getScrollTop() { return getScrollPos(); }
	protected void resetScroll() { this.amountScrolled = 0.0F; }
	protected void reset() {}
	protected void refresh() {}
}
