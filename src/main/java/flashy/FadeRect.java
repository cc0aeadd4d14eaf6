package flashy;

import java.awt.Color;

/**
 * Each visible draw steps alpha by 5, up to 100 while not hovered and toward 70 while hovered. It
 * starts at 0, so a button hovered early fades in toward 70.
 */
public class FadeRect extends Button {

    private int alpha;
    int offset = 0;

    public FadeRect(int id, int x, int y, int width, int height, String text) { super(id, x, y, width, height, text); }
    public FadeRect(int id, int x, int y, String text) { this(id, x, y, 200, 20, text); }

    @Override
    public void draw(GameClient2 mc, int mouseX, int mouseY) {
        if (!visible) return;
        boolean isMouseInBounds = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        hovered = isMouseInBounds;

        if (hovered) {
            // a hovered button below alpha 70 fades in toward 70
            if (alpha < 70) {
                alpha += 5;
            } else if (alpha != 70) {
                alpha -= 5;
            }
        } else {
            if (alpha != 100) {
                alpha += 5;
            }
        }

        Color buttonColor = new Color(255, 255, 255, alpha);

        int textColor = 0;

        FontRenderer fr = mc.fontRenderer;

        // The fill is inset 70 pixels on each side, so the default width of 200 gives a 60-pixel
        // band.
        ShapeRenderer.drawRect(x + 70, y, x - 70 + width, y + height, buttonColor.getRGB());
        drawCenteredString(fr, text, (float) (x + width / 2), y + (height - 8) / 2, ColorPalette.pastelCyclingHue(3200, offset * -15));

        textColor += 12;
    }
}
