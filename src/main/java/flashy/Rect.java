package flashy;

import java.awt.Color;

public class Rect extends Button{

    private int offset;

    public Rect(int id, int x, int y, int width, int height, String text) {
        super(id, x, y, width, height, text);
    }
    public Rect(int id, int x, int y, String text) { this(id, x, y, 200, 20, text); }

    @Override
    public void draw(GameClient2 mc, int mouseX, int mouseY) {
        if (!visible) return;
        boolean isMouseInBounds = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        hovered = isMouseInBounds;
        // offset serves as the fill alpha. It climbs by 5 to 100 when not hovered and moves by 5 to 70
        // when hovered. Starting at 0, a hovered button fades in toward 70.
        if (hovered) {
            // a hovered button below alpha 70 fades in toward 70
            if (offset < 70) {
                offset += 5;
            } else if (offset != 70) {
                offset -= 5;
            }
        } else {
            if (offset != 100) {
                offset += 5;
            }
        }
        Color buttonColor = new Color(255, 255, 255, offset);

        int textColor = 0;

        FontRenderer fr = mc.fontRenderer;

        // phase stays 0, so every Rect passes the same hue phase.
        int phase = 0;
        ShapeRenderer.drawRect(x, y, x + width, y + height, buttonColor.getRGB());
        drawCenteredString(fr, text, (float) (x + width / 2), y + (height - 8) / 2, ColorPalette.pastelCyclingHue(3200, phase * -15));

        textColor += 12;

    }
}
