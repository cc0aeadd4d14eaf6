/*
 * Wraps a base biome as a mutation whose decorate only forwards to the delegate, keeping the
 * creating ScatteredBiome in outer.
 */
package flashy;

import java.util.Random;

class ScatteredBiomeDecorator extends DelegatingFeature {
   final ScatteredBiome outer;
   public static boolean checksFailed;

   ScatteredBiomeDecorator(ScatteredBiome outer, int id, Biome base) {
      super(id, base);
      this.outer = outer;
   }

   @Override
   public void decorate(World world, Random random, Vector32 pos) {
      this.delegate.decorate(world, random, pos);
   }
}
