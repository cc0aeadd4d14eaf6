package flashy;

import java.awt.Color;
import java.lang.invoke.MethodHandles;

/**
 * Button whose background fades with hover state. Alpha starts at 0 and moves in steps of 5, so it
 * lands exactly on the 100 and 70 targets.
 */
public class SlideFadeLeft extends Button {
    private static final long tampered = CachedNode.$$init(0x73c6c0212fa80a56L ^ 0x4d666e77d4630963L,
            0x41fbcf128601d722L ^ 0xfcbb6948188d3a62L, MethodHandles.lookup().lookupClass())
            .findNext(0xbe4928bb7344455dL ^ 0xbe49ee3600b38feaL);

    private int alpha;

    @Override
    public void draw(GameClient2 gc, int mouseX, int mouseY) {
        long key = tampered ^ (0x292a1a67348f9914L ^ 0x292a456dd2ca5604L);
        boolean enabled = Flags.isEnabledA();
        int hueOffset = 0;
        // A hidden button draws nothing and keeps its alpha.
        if (!this.visible) {
            return;
        }

        if (enabled) {
            this.hovered = mouseX >= this.x && mouseY >= this.y
                    && mouseX < this.x + this.width && mouseY < this.y + this.height;
        } else {
            // With the flag off, the same bounds decide hover.
            this.hovered = mouseX >= this.x && mouseY >= this.y
                    && mouseX < this.x + this.width && mouseY < this.y + this.height;
        }

        if (!enabled) {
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
        // The background reaches 10 px past each side and 8 px above and below. With x=10 and
        // width=200 it spans 0 to 220.
        ShapeRenderer2.drawColoredRect(x - 10, y - 8, x + 10 + width, y + 8 + height, alphaColor.getRGB());
        drawCenteredString(fr, text, (float) (x + width / 2), y + (height - 8) / 2,
                ColorPalette.pastelCyclingHue(3200, hueOffset * -15));
        lineOffset += 12;
    }

    public SlideFadeLeft(int index, int x, int y, int width, int height, String text) {
        super(index, x, y, width, height, text);
    }

    public SlideFadeLeft(int index, int x, int y, String text) {
        // 200 is passed as width and 20 as height.
        this(index, x, y, 200, 20, text);
    }
}
