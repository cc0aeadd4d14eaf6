/*
 * Adapts a ListWidget to the AbstractSlot list base. Row count, content height, selection, clicks,
 * row drawing and scroll-bar position are all forwarded to the delegate, while the base class
 * keeps the scrolling geometry. drawSelectionBox walks every row and computes each row's y from
 * the scroll origin. handleMouseInput reports the current geometry to the delegate after a press.
 */
package flashy;

import org.lwjgl.input.Mouse;

public class ScrollableListWidget extends AbstractSlot {
    public static boolean assertionsDisabled;
    private final ListWidget delegate;

    @Override
    protected boolean isSelected(int index) {
        return this.delegate.isHit(index);
    }

    @Override
    protected int getSize() {
        // The row count used by drawSelectionBox comes from the delegate's getLeftOffset.
        return this.delegate.getLeftOffset();
    }

    @Override
    protected int getContentHeight() {
        return this.delegate.getContentHeight();
    }

    public int getScrollOffset() {
        return this.width;
    }

    @Override
    protected void drawSlot(int index, int x, int y, int height, int mouseX, int mouseY) {
        this.delegate.drawEntryBackground(index, x, y, height, mouseX, mouseY);
    }

    public int getVisibleCount() {
        return super.getVisibleCount();
    }

    @Override
    protected void drawBackground() {
        this.delegate.init();
    }

    @Override
    protected void drawSelectionBox(int x, int y, int mouseX, int mouseY) {
        int size = this.getSize();

        for (int index = 0; index < size; index++) {
            // Example: y = 32, slotHeight = 20, headerPadding = 4 and index 2 give slotY = 76 and
            // a drawn height of 16.
            int slotY = y + index * this.slotHeight + this.headerPadding;
            int height = this.slotHeight - 4;
            // Slots outside the visible area are handed to the base class separately.
            if (slotY > this.bottom || slotY + height < this.top) {
                this.handleHiddenSlot(index, x, slotY);
            }

            // The highlight is drawn before drawSlot, so the row's content lands on top of it.
            if (this.showSelectionBox && this.isSelected(index)) {
                this.drawEntry(this.width, slotY, height, VertexWriter.INSTANCE);
            }

            this.drawSlot(index, x, slotY, height, mouseX, mouseY);
        }
    }

    @Override
    protected void elementClicked(int index, boolean doubleClick, int mouseX, int mouseY) {
        this.delegate.setState(index, doubleClick, mouseX, mouseY);
    }

    @Override
    protected int getScrollBarX() {
        return this.delegate.getPageOffset();
    }

    @Override
    public void handleMouseInput() {
        super.handleMouseInput();
        // Only acts when the list has been scrolled down and the current mouse event is a button
        // press.
        if (this.amountScrolled > 0.0F && Mouse.getEventButtonState()) {
            this.delegate.drawBackground(this.top, this.bottom, this.headerPadding, this.mouseY, this.slotHeight);
        }
    }

    public void drawEntry(int x, int y, int height, VertexWriter tessellator) {
        this.delegate.drawEntry(x, y, height, tessellator);
    }

    public ScrollableListWidget(ListWidget delegate, int width, int height, int top, int bottom, int slotHeight) {
        super(GameClient2.getInstance(), width, height, top, bottom, slotHeight);
        this.delegate = delegate;
    }

    public int getRowHeight() {
        return this.slotHeight;
    }
}
