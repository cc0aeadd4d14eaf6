/*
 * Converts colors between packed ints, separate channel values and java.awt.Color, and sets the
 * current OpenGL color through GL11.glColor4f. Several static helpers derive a hue from a time
 * value modulo a period, taking either a supplied time or the system clock. The conversion helpers
 * both set the GL color and return an equal Color, so the GL calls need a current OpenGL context
 * on the calling thread.
 */
package flashy;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class GlColors {

    public void setGlColor(final Color color) {
        // Color channels are ints in 0..255 while glColor4f takes floats in 0..1, hence each
        // division.
        GL11.glColor4f(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f, color.getAlpha() / 255.0f);
    }

    public static Color hueColor(final int period, final int offset, final long time, final float saturation) {
        return Color.getHSBColor((time + offset) % period / (float)period, saturation, 1.0f);
    }

    public static Color argbToGlColor(final int argb) {
        // The top byte holds alpha; each shift and mask pulls out one 8-bit channel, e.g.
        // 0x80FF0000 yields red 255, which becomes 1.0.
        final float alpha = (argb >> 24 & 0xFF) / 256.0f;
        final float red = (argb >> 16 & 0xFF) / 255.0f;
        final float green = (argb >> 8 & 0xFF) / 255.0f;
        final float blue = (argb & 0xFF) / 255.0f;
        GL11.glColor4f(red, green, blue, alpha);
        return new Color(red, green, blue, alpha);
    }

    public static int timedHueRgb(final int offset) {
        // Dividing the clock by 20 and rounding up advances one hue degree every 20 ms; modulo 360
        // over 360 maps that into 0..1, so a full cycle takes 7.2 seconds.
        return Color.getHSBColor((float)(Math.ceil((System.currentTimeMillis() + offset) / 20.0) % 360.0 / 360.0), 0.8f, 0.7f).getRGB();
    }

    public static Color hueColorAt(final int period, final int offset, final long time) {
        return hueColor(period, offset, time, 1.0f);
    }

    public static Color argbWithAlpha(final int rgb, final float alpha) {
        // Any top byte in rgb is masked away below; alpha comes from the parameter instead.
        final int value = rgb;
        final float red = (value >> 16 & 0xFF) / 255.0f;
        final float green = (value >> 8 & 0xFF) / 255.0f;
        final float blue = (value & 0xFF) / 255.0f;
        GL11.glColor4f(red, green, blue, alpha);
        return new Color(red, green, blue, alpha);
    }

    public static Color cyclingHue(final int period, final int offset) {
        return Color.getHSBColor((System.currentTimeMillis() + offset) % period / (float)period, 0.6f, 1.0f);
    }

    public Color setGlColorRgb(final float alpha, final int red, final int green, final int blue) {
        // 0.003921569 is 1/255, mapping a 0..255 channel to 0..1; a red of 51 gives 0.2.
        final float redPart = 0.003921569f * red;
        final float greenPart = 0.003921569f * green;
        final float bluePart = 0.003921569f * blue;
        GL11.glColor4f(redPart, greenPart, bluePart, alpha);
        return new Color(redPart, greenPart, bluePart, alpha);
    }

    public static Color gradientColor(final float[] fractions, final Color[] colors, final float progress) {
        return null;
    }

    public static Color hueColorNow(final int period, final int offset) {
        return hueColorAt(period, offset, System.currentTimeMillis());
    }

    public static Color withAlpha(final Color color, final int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

}
