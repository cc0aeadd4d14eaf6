/*
 * Metric that passes the biome's heightVariation field through unchanged, used by countRaw.
 */
package flashy;

class BlockTally$3 implements Metric
{
   public static boolean assertionsDisabled;
   
   @Override
   public int measure(Biome biome, Vector32 pos)
   {
      return biome.heightVariation;
   }
}
