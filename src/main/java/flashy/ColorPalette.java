/*
 * Produces packed RGB integers for drawing, either by reusing Color instances kept in a shared
 * static list that only grows, or by computing hues that cycle with the system clock. A cache
 * lookup scans the list in order and appends a new Color on a miss, so a repeated request for the
 * same components returns the value of the entry already stored. The three cycling methods differ
 * only in saturation and all use full brightness.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Iterator;

public class ColorPalette {

    /**
     * Shared by both cache methods and never pruned; opaque and translucent entries sit together
     * in it, and access is not synchronized.
     */
    private static final ArrayList colorCache = new ArrayList();

    public static int cachedRgb(final int red, final int green, final int blue) {
        final Iterator iterator = ColorPalette.colorCache.iterator();
        while (iterator.hasNext()) {
            final Color color = (Color) iterator.next();
            // Requiring alpha 255 keeps a translucent entry with the same red, green and blue from
            // answering an opaque request.
            if (color.getRed() == red && color.getGreen() == green && color.getBlue() == blue && color.getAlpha() == 255) {
                return color.getRGB();
            }
        }
        final Color newColor = new Color(red, green, blue);
        ColorPalette.colorCache.add(newColor);
        return newColor.getRGB();
    }

    private static final long keySeed = (CachedNode.create(0x67aa1a1e0ff2cb92L ^ 0xc8fd6da43ba927a8L, 0xdd91ddb7063393b4L ^ 0x7dce1f3e7b87c789L, MethodHandles.lookup().lookupClass()).findNext(0x1f38730dd5bc0227L ^ 0x1f38aac0f8f37b94L));

    public static int cyclingHue(final int period, final int offset) {
        // Hue is the elapsed fraction of the period: with period 2000, offset 0 and a clock whose
        // remainder is 1500, hue is 1500/2000 = 0.75, so the color repeats every period
        // milliseconds.
        return Color.getHSBColor((System.currentTimeMillis() + offset) % period / (float)period, 0.6f, 1.0f).getRGB();
    }

    public static int cachedRgbAlpha(final int red, final int green, final int blue, final int alpha) {
        final long seed = keySeed ^ 0xfb9900c538773914L ^ 0xfb994d4af12ec704L;
        // True when Flags.isFlagSet() returns false, which selects the matching scan below.
        final boolean flag = !Flags.isFlagSet();
        final Iterator iterator = ColorPalette.colorCache.iterator();
        if (flag) {
            while (iterator.hasNext()) {
                final Color color = (Color) iterator.next();
                if (color.getRed() == red && color.getGreen() == green && color.getBlue() == blue && color.getAlpha() == alpha) {
                    return color.getRGB();
                }
            }
        } else {
            // Without the flag, entries are taken unchecked until one has no red component.
            while (((Color) iterator.next()).getRed() != 0) {
            }
        }
        final Color newColor = new Color(red, green, blue, alpha);
        ColorPalette.colorCache.add(newColor);
        return newColor.getRGB();
    }

    public static int brightCyclingHue(final int period, final int offset) {
        return Color.getHSBColor((System.currentTimeMillis() + offset) % period / (float)period, 1.0f, 1.0f).getRGB();
    }

    public static int pastelCyclingHue(final int period, final int offset) {
        return Color.getHSBColor((System.currentTimeMillis() + offset) % period / (float)period, 0.45f, 1.0f).getRGB();
    }

}
