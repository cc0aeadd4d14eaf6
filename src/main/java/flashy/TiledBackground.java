/*
 * Draws a button-sized tile from the shared Button texture. It picks a normal or hovered row
 * depending on whether the cursor lies inside the bounds. The constructor fixes two size arguments
 * to 20 and the label to empty. Flags.isAltFlag switches draw to a path that skips the visibility
 * check, texture binding and bounds tests, and uses the hover result itself as the texture row.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class TiledBackground extends Button
{
    public static boolean assertionsDisabled;
    
    /**
     * Passes width, x and y through, then 20, 20 and an empty string as the remaining arguments of
     * the six-argument Button constructor.
     */
    public TiledBackground(int width, int x, int y) {
        super(width, x, y, 20, 20, "");
    }
    
    @Override
    public void draw(final GameClient2 gameClient, int x, int y) {
        final long key = TiledBackground.key ^ 0x710B204BFDD4L;
        final boolean altFlag = Flags.isAltFlag();
        // value starts as visibility (1 or 0) and is later reused as the coordinate under test. On
        // the alternate path it is never replaced.
        int value = this.visible ? 1 : 0;
        if (!altFlag) {
            if (value == 0) {
                return;
            }
            if (TiledBackground.assertionsDisabled) {
                throw null;
            }
            // Binding the texture and resetting the colour to opaque white must come before
            // drawTexturedRegion, so the tile is drawn untinted from Button.texture.
            gameClient.getTextureManager().register(Button.texture);
            GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
            value = x;
            if (TiledBackground.assertionsDisabled) {
                throw null;
            }
        }
        int bound = this.x;
        int hovered = 0;
        // the cursor hovers when it lies inside the button's bounds
        hoverCheck: {
            // On the normal path each side is tested in turn: left and top are inclusive, right
            // and bottom exclusive. Example: with x=10, y=5, width=20, height=20 and cursor (15,
            // 12), the tests pass as 15>=10, 12>=5, 15<30 and 12<25, so hovered is set. A cursor
            // at (30, 12) fails at the right edge.
            if (!altFlag) {
                if (value < bound) {
                    break hoverCheck;
                }
                if (TiledBackground.assertionsDisabled) {
                    throw null;
                }
                value = y;
                bound = this.y;
                if (TiledBackground.assertionsDisabled) {
                    throw null;
                }
                if (value < bound) {
                    break hoverCheck;
                }
                if (TiledBackground.assertionsDisabled) {
                    throw null;
                }
                value = x;
                bound = this.x + this.width;
                if (TiledBackground.assertionsDisabled) {
                    throw null;
                }
                if (value >= bound) {
                    break hoverCheck;
                }
                if (TiledBackground.assertionsDisabled) {
                    throw null;
                }
                value = y;
                if (TiledBackground.assertionsDisabled) {
                    throw null;
                }
                bound = this.y + this.height;
                if (TiledBackground.assertionsDisabled) {
                    throw null;
                }
            }
            // On the alternate path only this test runs, and it compares the visibility value
            // against this.x.
            if (value >= bound) {
                break hoverCheck;
            }
            hovered = 1;
            if (TiledBackground.assertionsDisabled) {
                throw null;
            }
        }
        // texture row: the hovered variant lies one button height below the normal one
        int offset = 106;
        // On the alternate path the row is the hover result itself, 0 or 1, not a 106-based row.
        if (altFlag) {
            offset = hovered;
        }
        else if (hovered != 0) {
            if (TiledBackground.assertionsDisabled) {
                throw null;
            }
            // In the example above, with height 20, the hovered row is 126.
            offset = 106 + this.height;
            if (TiledBackground.assertionsDisabled) {
                throw null;
            }
        }
        // The source column is always 0, so the tile is taken as width by height from the left
        // edge of the texture.
        this.drawTexturedRegion(this.x, this.y, 0, offset, this.width, this.height);
    }
    
    private static final long key;
    
    static {
        key = KeyDeriver.derive(0x125CC775AA2D906AL ^ 0xC32B5B274345ED77L, 0x56B70D2EFF4E0033L ^ 0xC5922AD9EEE4D150L, MethodHandles.lookup().lookupClass()).forKey(0x160523038CDFE8D1L ^ 0x16055625E5567FFEL);
    }
    
    private static FlashyException rethrow(final FlashyException failure) {
        return failure;
    }
}
