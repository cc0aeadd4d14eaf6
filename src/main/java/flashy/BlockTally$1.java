/*
 * Metric that returns the biome's grass colour at the position, used by countFirst.
 */
package flashy;

class BlockTally$1 implements Metric
{
   public static boolean assertionsDisabled;
   
   @Override
   public int measure(Biome biome, Vector32 pos)
   {
      return biome.getGrassColorAt(pos);
   }
}
