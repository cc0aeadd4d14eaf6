/*
 * Orders LWJGL display modes for sorting. By default the largest width comes first, with ties
 * broken by larger height. When RuntimeFlags reports inverted, the smallest width comes first and
 * height is ignored.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Comparator;

import org.lwjgl.opengl.DisplayMode;

class GameContext$1
  implements Comparator {
  private static final long key = CachedNode.derive(0x8f2542cdc391c900L ^ 0x5253ad26df3054bbL, 0x7ff6ed757cf37906L ^ 0xd6345a23077747c0L, MethodHandles.lookup().lookupClass()).unlock(0x2b9f7878f2119530L ^ 0x2b9fbe5cd5c3a2ddL);
  
  @Override
  public int compare(Object a, Object b) {
    long l = key ^ (0x559185199f9b61dL ^ 0x55974b25c50f0dbL);
    boolean inverted = RuntimeFlags.isInverted();
    DisplayMode first = (DisplayMode)a;
    DisplayMode second = (DisplayMode)b;
    if (inverted) {
      return first.getWidth() - second.getWidth();
    }
    // For a = 1024x768 and b = 800x600 this returns 800 - 1024 = -224, so 1024x768 sorts first.
    return second.getWidth() != first.getWidth() ? second.getWidth() - first.getWidth() : second.getHeight() != first.getHeight() ? second.getHeight() - first.getHeight() : 0;
  }
}
