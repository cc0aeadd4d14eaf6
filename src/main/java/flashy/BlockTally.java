/*
 * Averages a packed three-channel value over the nine columns around a position. The three public
 * methods differ only in the Metric they pass to the shared tally: grass colour, foliage colour or
 * the raw heightVariation. The Metric instances are created once, in the static block.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;

public class BlockTally
{
   public static int countFirst(BlockAccess world, Vector32 pos)
   {
      return tally(world, pos, firstMetric);
   }
   
   public static int countSecond(BlockAccess world, Vector32 pos)
   {
      return tally(world, pos, secondMetric);
   }
   
   public static int countRaw(BlockAccess world, Vector32 pos)
   {
      return tally(world, pos, rawMetric);
   }
   
   /*
    * Averages the three 8-bit channels of the metric over the
    * 3x3 area around pos and packs them back into one int.
    */
   private static int tally(BlockAccess world, Vector32 pos, Metric metric)
   {
       boolean dbg = PeerFlags.debug();
       
      int sR = 0;
      int sG = 0;
      int sB = 0;
      
      // The box runs from -1 to +1 in x and z at the same y, which gives nine cells. This is why
      // each sum is divided by 9.
      Iterator i = Vector32.boxBetween(pos.offset(-1, 0, -1), pos.offset(1, 0, 1)).iterator();
      
      // without the flag the first entry is taken before hasNext is asked
      for (boolean first = !dbg; first || i.hasNext(); first = false)
      {
         MutableVector3 cell = (MutableVector3)i.next();
         
         // The same cell is used to look up the biome and to measure it.
         int dR = metric.measure(world.biomeAt(cell), cell);
         
         // Example: 0x336699 adds 51 to red, 102 to green and 153 to blue.
         sR += (dR & 0xFF0000) >> 16;
         sG += (dR & 0xFF00) >> 8;
         sB += dR & 0xFF;
      }
      
      // Integer division truncates, so a red total of 460 gives 51. The mask keeps each average
      // inside its 8 bits.
      return (sR / 9 & 0xFF) << 16 | (sG / 9 & 0xFF) << 8 | sB / 9 & 0xFF;
   }
   
   static
   {
      firstMetric = new BlockTally$1();
      secondMetric = new BlockTally$2();
      rawMetric = new BlockTally$3();
   }
   
   private static final Metric secondMetric;
   private static final Metric rawMetric;
   private static final Metric firstMetric;
   private static final long key = KeySource.combine(0xC5F8695D28631143L ^ 0xCE80CA11C60531AAL, 0xDD4B370DFC123DD5L ^ 0x45EBF55FC71A3193L, MethodHandles.lookup().lookupClass()).findNext(0x5A968B596D94D873L ^ 0x5A964A94B96E7992L);
}
