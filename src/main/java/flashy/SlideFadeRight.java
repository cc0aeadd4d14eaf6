/*
 * Draws a button as a white translucent box behind its centered label, with the box's opacity
 * stepping by 5 on each draw call. When Flags.isEnabledB() is true the opacity falls toward 0;
 * otherwise it rises toward 100 while the pointer is outside and settles at 70 while it is over
 * the button. The opacity lives in the instance, so the fade's speed depends on how often draw is
 * called.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.MethodHandles;

public class SlideFadeRight extends Button {
    /**
     * Starts at 0, so a new button fades up from fully transparent; since every step is 5, alpha
     * lands exactly on 70 and 100, which lets the != checks stop it there.
     */
    private int alpha;
    private static final long tampered = CachedNode.$$init(0xd0814929aed1a277L ^ 0x157c8f1834064e00L,
            0xf159f564c9fef7d6L ^ 0xc2f7544aaeab32b2L, MethodHandles.lookup().lookupClass())
            .findNext(0x545c121fa080e4aaL ^ 0x545c5a8487d9e292L);

    @Override
    public void draw(GameClient2 gc, int mouseX, int mouseY) {
        long key = tampered ^ (0x676b19ff7bfce23cL ^ 0x676b16d3584b5b1cL);
        boolean enabled = Flags.isEnabledB();
        int hueOffset = 0;
        if (!this.visible) {
            return;
        }

        if (!enabled) {
            this.hovered = mouseX >= this.x && mouseY >= this.y
                    && mouseX < this.x + this.width && mouseY < this.y + this.height;
        } else {
            // With the flag on, the same bounds decide hover.
            this.hovered = mouseX >= this.x && mouseY >= this.y
                    && mouseX < this.x + this.width && mouseY < this.y + this.height;
        }

        if (enabled) {
            // The clamp keeps alpha at or above 0, the lower bound that Color accepts.
            alpha = Math.max(0, alpha - 5);
        } else if (!this.hovered) {
            // fade in towards 100 while the pointer is outside
            if (alpha != 100) {
                alpha += 5;
            }
        } else {
            // a hovered button below alpha 70 fades in toward 70
            if (alpha < 70) {
                alpha += 5;
            } else if (alpha != 70) {
                // fade out towards 70 while hovered
                alpha -= 5;
            }
        }

        Color alphaColor = new Color(255, 255, 255, alpha);
        int lineOffset = 0;
        FontRenderer fr = gc.fontRenderer;
        // The box is inset 50 px on each side and grows 2 px above and below; for x=0 and the
        // default 200×20 size it spans 50..150 horizontally and -2..22 vertically.
        ShapeRenderer2.drawColoredRect(x + 50, y - 2, x - 50 + width, y + 2 + height, alphaColor.getRGB());
        // Subtracting 8 centers a label 8 px tall; with height 20 the text sits at y+6.
        drawCenteredString(fr, text, (float) (x + width / 2), y + (height - 8) / 2,
                ColorPalette.pastelCyclingHue(3200, hueOffset * -15));
        lineOffset += 12;
    }

    public SlideFadeRight(int index, int x, int y, int width, int height, String text) {
        super(index, x, y, width, height, text);
    }

    public SlideFadeRight(int index, int x, int y, String text) {
        this(index, x, y, 200, 20, text);
    }
}
