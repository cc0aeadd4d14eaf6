/*
 * Wraps a birch-biome mutation that takes its feature generators from ScatteredBiome's shared
 * static surfaces rather than from the delegate.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class ScatteredBiomeSurfaceBuilder extends DelegatingFeature {
   final ScatteredBiome outer;
   // Per-class key derived at class load.
   private static final long seedKey = CachedNode.combine(0x8352f995e4248e82L ^ 0xb769224c0a16e01bL,
         0xa38e7de87ce84cbfL ^ 0x1a1fee1e427b1480L, MethodHandles.lookup().lookupClass())
         .findNext(0x55ab16537873010aL ^ 0x55ab6847707325a2L);
   public static boolean checksFailed;

   @Override
   public AbstractGate getRandomFeatureGenerator(Random random) {
      // Even odds between the two DitherFeature instances; reading them first runs
      // ScatteredBiome's static initializer if it has not run yet.
      return random.nextBoolean() ? ScatteredBiome.desertSurface : ScatteredBiome.plainsSurface;
   }

   ScatteredBiomeSurfaceBuilder(ScatteredBiome outer, int id, Biome base) {
      super(id, base);
      this.outer = outer;
   }
}
