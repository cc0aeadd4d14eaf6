package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The zoom layers of the biome map: each doubles the map of the layer below it. */
public class MapZoomLayerTest {

   /** A fixed map below the zoom: the value of cell (x, z) is given by cell(x, z). */
   private abstract static class FixedMap extends AreaLayer {
      FixedMap() {
         super(7L);
      }

      abstract int cell(int x, int z);

      @Override
      public int[] fetchRegion(int x, int z, int width, int height) {
         int[] out = new int[width * height];
         for (int dz = 0; dz < height; dz++) {
            for (int dx = 0; dx < width; dx++) {
               out[dx + dz * width] = this.cell(x + dx, z + dz);
            }
         }
         return out;
      }
   }

   private static FixedMap distinct() {
      return new FixedMap() {
         @Override
         int cell(int x, int z) {
            return 1000 + x * 100 + z;
         }
      };
   }

   /** 1 everywhere except 2 on cells whose x and z are both odd. */
   private static FixedMap oddCorners() {
      return new FixedMap() {
         @Override
         int cell(int x, int z) {
            return (x & 1) == 1 && (z & 1) == 1 ? 2 : 1;
         }
      };
   }

   private static AreaLayer seeded(AreaLayer layer) {
      layer.setSeed(42L);
      return layer;
   }

   @Test
   public void zoomKeepsEachCellAtItsEvenCornerAndFillsTheRestFromItsNeighbours() {
      AreaLayer below = distinct();
      int[] map = seeded(new LayerWrapper(1L, below)).sample(0, 0, 8, 8);
      for (int z = 0; z < 8; z++) {
         for (int x = 0; x < 8; x++) {
            int i = x >> 1, k = z >> 1;
            int value = map[x + z * 8];
            if ((x & 1) == 0 && (z & 1) == 0) {
               assertEquals(1000 + i * 100 + k, value);
            } else {
               boolean fromNeighbour = value == 1000 + i * 100 + k || value == 1000 + (i + 1) * 100 + k
                     || value == 1000 + i * 100 + k + 1 || value == 1000 + (i + 1) * 100 + k + 1;
               assertTrue("cell " + x + "," + z + " = " + value, fromNeighbour);
            }
         }
      }
   }

   @Test
   public void anOddWindowShowsTheSameCellsAsTheEvenWindowAroundIt() {
      int[] even = seeded(new LayerWrapper(1L, distinct())).sample(0, 0, 8, 8);
      int[] odd = seeded(new LayerWrapper(1L, distinct())).sample(1, 1, 6, 6);
      for (int z = 0; z < 6; z++) {
         for (int x = 0; x < 6; x++) {
            assertEquals(even[(x + 1) + (z + 1) * 8], odd[x + z * 6]);
         }
      }
   }

   @Test
   public void theDiagonalCellTakesTheValueThreeCornersShareUnlessTheZoomIsFuzzy() {
      int[] plain = seeded(new LayerWrapper(3L, oddCorners())).sample(0, 0, 32, 32);
      int[] fuzzy = seeded(new ColorFilter(3L, oddCorners())).sample(0, 0, 32, 32);
      boolean fuzzyTookTheOddCorner = false;
      // cells (2i + 1, 2k + 1) with i and k even lie between corners 1, 1, 1 and 2
      for (int z = 1; z < 32; z += 4) {
         for (int x = 1; x < 32; x += 4) {
            assertEquals(1, plain[x + z * 32]);
            fuzzyTookTheOddCorner |= fuzzy[x + z * 32] == 2;
         }
      }
      assertTrue(fuzzyTookTheOddCorner);
   }
}
