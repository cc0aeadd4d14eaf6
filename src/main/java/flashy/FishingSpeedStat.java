/*
 * Defines a Config3 subclass with a fixed level and an offset that grows linearly with level. Its
 * constructor passes every setting to Config3 and sets the label fishingSpeed.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FishingSpeedStat extends Config3 {
  public static boolean assertionsDisabled;

  static {
    KeyProvider.forClass(0x6ff58d8c2fe35934L ^ 0xc676b8914c437f13L, 0x956e90f35d66ee34L ^ 0x1a1ee6ba926acb1dL,
        MethodHandles.lookup().lookupClass()).derive(0x7f1748d3628415e3L ^ 0x7f1774a96aed6cd8L);
  }

  ///region STATS
  @Override
  public int getLevel() {
    return (int)1324694612 ^ 1324694615;
  }

  @Override
  public int computeOffset(int level) {
    return ((int)-815282115 ^ -815282126) + (level - ((int)-291520413 ^ -291520414)) * ((int)-266847098 ^ -266847089);
  }

  @Override
  public int adjusted(int base) {
    // Calls Config3's computeOffset rather than this class's override, then adds 50.
    return super.computeOffset(base) + 50;
  }

  ///endregion


  protected FishingSpeedStat(int weightModifier, ResourceLocation resourceLocation, int maxValue, EnchantmentCategory category) {
    super(weightModifier, resourceLocation, maxValue, category);
    setLabel("fishingSpeed");
  }

}
