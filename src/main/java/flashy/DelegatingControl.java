/*
 * Wraps a Button and forwards scroll, overlay-size and texture-offset requests to a TextButton
 * delegate fixed at construction. getTextureOffset asks the delegate's computeBase, while this
 * class's own computeBase exposes the inherited Button offset. Hit testing may also move the
 * delegate, depending on Flags.isFlagB. Several accessors read inherited fields whose names differ
 * from the getter names.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class DelegatingControl extends Button
{
    /**
     * Writes the visible field that Button drawing checks.
     */
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    public TextButton getDelegate() {
        return this.delegate;
    }
    
    /**
     * Arguments reach the Button constructor in a different order: height, width, x, spacing,
     * buttonHeight, s.
     */
    public DelegatingControl(final TextButton delegate, final int height, final int width, final int x, final String s, final int spacing, final int buttonHeight) {
        super(height, width, x, spacing, buttonHeight, s);
        this.delegate = delegate;
    }
    
    /**
     * Returns the inherited index field.
     */
    public int getScrollLimit() {
        return this.index;
    }
    
    public DelegatingControl(final TextButton delegate, final int y, final int x, final int height, final String text) {
        super(y, x, height, text);
        this.delegate = delegate;
    }
    
    private TextButton delegate;
    
    /**
     * Returns the inherited y coordinate, not a height.
     */
    public int getHeight() {
        return this.y;
    }
    
    @Override
    public void onScroll(final int x, final int y) {
        this.delegate.setAnchor(x, y);
    }
    
    /**
     * With flag B set and the point inside, the delegate is moved to the point and the hit test is
     * run again, so the returned value is the second result. Otherwise the first result is
     * returned unchanged.
     */
    @Override
    public boolean contains(final GameClient2 gameClient, final int x, final int y) {
        final long key = DelegatingControl.key ^ 0x698F4BE152F1L;
        final boolean flagB = flashy.Flags.isFlagB();
        final boolean contains = super.contains(gameClient, x, y);
        if (flagB) {
            if (contains) {
                if (DelegatingControl.assertionsDisabled) {
                    throw null;
                }
                this.delegate.setPosition(x, y);
                if (DelegatingControl.assertionsDisabled) {
                    throw null;
                }
            }
            return super.contains(gameClient, x, y);
        }
        return contains;
    }
    
    public void setText(final String text) {
        this.text = text;
    }
    
    public boolean isVisible() {
        return this.visible;
    }
    
    /**
     * The delegate's computeBase decides the offset. The plain Button value stays reachable
     * through computeBase on this class.
     */
    @Override
    public int getTextureOffset(final boolean b) {
        return this.delegate.computeBase(b);
    }
    
    @Override
    public void drawOverlay(final GameClient2 gameClient, final int n, final int n2) {
        this.delegate.setSize(n, n2);
    }
    
    /**
     * Returns the inherited height field.
     */
    public int getSpacing() {
        return this.height;
    }
    
    /**
     * Calls the Button implementation directly, bypassing the delegate forwarding in
     * getTextureOffset.
     */
    public int computeBase(final boolean b) {
        return super.getTextureOffset(b);
    }
    
    public static boolean assertionsDisabled;
    
    private static final long key;
    
    static {
        // Computed once at class load from KeyDeriver, passing this class as its lookup target.
        key = KeyDeriver.derive(0x00B68AF39F2EAFF4L ^ 0x2FAF7D1D342292EFL, 0xEAD4250C6FD985BDL ^ 0x334065E269EBCC36L, MethodHandles.lookup().lookupClass()).forKey(0x9285A735D28938B4L ^ 0x9285E841FD279129L);
    }
    
    /**
     * Returns the given exception unchanged, so a caller can write throw rethrow(e).
     */
    private static FlashyException rethrow(final FlashyException failure) {
        return failure;
    }
}
