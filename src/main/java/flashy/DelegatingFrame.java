/*
 * Adapts a Widget to the AbstractSlot base by forwarding each slot hook (hit test, per-index state
 * and bounds, reset, and size queries) to the delegate, and exposes the inherited left, top and
 * width fields through public getters. The frame is built against the singleton GameClient2
 * instance, so the delegate only has to answer the queries.
 */
package flashy;

public class DelegatingFrame extends AbstractSlot
{
    private final Widget delegate;
    
    @Override
    protected int getMinHeight() {
        return this.delegate.getMinHeight();
    }
    
    @Override
    protected boolean isHit(final int index) {
        return this.delegate.isHit(index);
    }
    
    @Override
    protected void reset() {
        this.delegate.init();
    }
    
    @Override
    protected void setState(final int index, final boolean flag, final int mouseX, final int mouseY) {
        this.delegate.setState(index, flag, mouseX, mouseY);
    }
    
    @Override
    protected int getPreferredWidth() {
        return this.delegate.getMinWidth();
    }
    
    public int getTop() {
        return super.top;
    }
    
    public int getWidth() {
        return super.width;
    }
    
    public int getLeft() {
        return super.left;
    }
    
    @Override
    protected void setBounds(final int index, final int left, final int top, final int height, final int mouseX, final int mouseY) {
        this.delegate.setBounds(index, left, top, height, mouseX, mouseY);
    }
    
    public DelegatingFrame(final Widget delegate, final int width, final int height, final int top, final int bottom, final int slotHeight) {
        super(GameClient2.getInstance(), width, height, top, bottom, slotHeight);
        this.delegate = delegate;
    }
    
    @Override
    protected int getPreferredHeight() {
        return this.delegate.getMaxHeight();
    }
}
