package flashy;

/**
 * List widget backed by a {@link ScrollableListWidget}. The drawing and state hooks
 * are empty here and meant to be overridden.
 */
@SuppressWarnings("all")
public class ListWidget {
    private final ScrollableListWidget list;

    public int getLeftOffset() {
        return 0;
    }

    public void scrollTo(int offset) {
        list.setScrollOffset(offset);
    }

    public void drawBackground(int x, int y, int width, int height, int color) {
        // No-op
    }

    public void setState(int index, boolean selected, int x, int y) {
        // No-op
    }

    public void scrollToTop() {
        list.scrollToTop();
    }

    protected void drawRow(int x, int y, int width, int height) {
        // No-op 
    }

    public int getContentHeight() {
        return 0;
    }

    public int getPageOffset() {
        return list.getScrollOffset()/2 + 124;
    }

    public void updateHover(int mouseX, int mouseY, float partialTicks) {
        this.list.updateHover(mouseX, mouseY, partialTicks);
    }

    public void drawEntryBackground(int x, int y, int width, int height, int color1, int color2) {
        drawEntryRow(x, y, width, height,VertexWriter.INSTANCE,  color1, color2 );
    }

    public int getRowHeight() {
        return list.getRowHeight();
    }

    public void drawEntry(int x, int y, int index, VertexWriter writer) {
        // No-op
    }

    public int getVisibleCount() {
        return list.getVisibleCount();
    }

    public boolean isHit(int index) {
        return false;
    }

    public void init() {
        // No-op
    }

    public void setRowHeight(final int rowHeight) {
        this.list.setRowHeight(rowHeight);
    }

    public void drawHover(int x, int y, int index, float partialTicks, int height) {
        // No-op
    }

    public ListWidget(int x, int y, int width, int height, int rowHeight) {
        this.list=new ScrollableListWidget(this, x, y, width, height, rowHeight);
    }

    public int getMaxScroll() {
        return list.getMaxScroll();
    }

    public int getScrollOffset() {
        return list.getScrollOffset();
    }

    protected void drawEntryRow(int x, int y, int width, int height, VertexWriter writer, int color1, int color2) {
        // No-op
    }

}
