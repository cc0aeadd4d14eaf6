package flashy;

/**
 * Widget backed by a {@link DelegatingFrame}. The drawing and state hooks are empty
 * here and meant to be overridden.
 */
public class Widget {
    private final DelegatingFrame frame;

    public boolean isHit(int index) {
        return false;
    }

    public Widget(final int x, final int y, final int width, final int height, final int rowHeight) {
        this.frame = new DelegatingFrame(this, x, y, width, height, rowHeight);
    }

    public void setBounds(final int x, final int y, final int width, final int height, final int color1, final int color2) {
        this.drawFrame(x, y, width, height, VertexWriter.INSTANCE, color1, color2);
    }

    protected void drawFrame(int x, int y, int width, int height, VertexWriter writer, int color1, int color2) {
        // No-op
    }

    public int getMaxHeight() {
        return frame.getMaxHeight();
    }

    public int getMinWidth() {
        return 0;
    }

    public int getMinHeight() {
        return 0;
    }

    protected void drawOutline(int x, int y, int w, int h) {
        /* No-op */
    }

    public void setState(int index, boolean selected, int x, int y) {
        // No-op
    }

    public void setRowHeight(int rowHeight) {
        frame.setRowHeight(rowHeight);
    }

    public void updateHover(int mouseX, int mouseY, float partialTicks) {
        frame.updateHover(mouseX, mouseY, partialTicks);
    }

    public int getVisibleCount() {
        return frame.getVisibleCount();
    }

    public int getPageOffset() {
        return frame.getScrollOffset() / 2 + 124;
    }

    public int getScrollOffset() {
        return frame.getScrollOffset();
    }

    public void scrollToTop() {
        frame.scrollToTop();
    }

    public void init() {
        // No-op
    }

    public int getRowHeight() {
        return frame.getRowHeight();
    }

}
