/*
 * Metric that returns the biome's foliage colour at the position, used by countSecond.
 */
package flashy;

class BlockTally$2 implements Metric
{
   public static boolean assertionsDisabled;
   
   @Override
   public int measure(Biome biome, Vector32 pos)
   {
      return biome.getFoliageColorAt(pos);
   }
}
