package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first layers of the biome map: land scattered on water, grown and numbered. */
public class LandLayerTest {

   private static AreaLayer seeded(AreaLayer layer) {
      layer.setSeed(1234L);
      return layer;
   }

   @Test
   public void theFirstLayerScattersLandAndAlwaysPutsLandAtTheOrigin() {
      int[] map = seeded(new BorderFill(1L)).filter(-8, -8, 16, 16);
      int land = 0;
      for (int i = 0; i < 256; i++) {
         assertTrue(map[i] == 0 || map[i] == 1);
         land += map[i];
      }
      assertEquals(1, map[8 + 8 * 16]);
      assertTrue("land " + land, land > 1 && land < 128);
   }

   @Test
   public void aCellIsTheSameWhicheverWindowItIsReadThrough() {
      BorderFill layer = (BorderFill) seeded(new BorderFill(1L));
      int[] inside = layer.filter(0, 0, 4, 4);
      assertEquals(1, inside[0]);
      int[] beside = layer.filter(1, 0, 4, 4);
      int[] sameCells = layer.filter(0, 0, 5, 4);
      for (int z = 0; z < 4; z++) {
         for (int x = 0; x < 4; x++) {
            assertEquals(sameCells[(x + 1) + z * 5], beside[x + z * 4]);
         }
      }
   }

   @Test
   public void growingKeepsLandAndOnlyFillsCellsWithNoLandAround() {
      AreaLayer islands = seeded(new BorderFill(1L));
      int[] before = islands.filter(-9, -9, 18, 18);
      int[] after = seeded(new FirstNonZeroNeighbor(2L, new BorderFill(1L))).filter(-8, -8, 16, 16);
      for (int z = 0; z < 16; z++) {
         for (int x = 0; x < 16; x++) {
            int centre = before[(x + 1) + (z + 1) * 18];
            boolean landAround = before[(x + 1) + z * 18] != 0 || before[(x + 1) + (z + 2) * 18] != 0
                  || before[x + (z + 1) * 18] != 0 || before[(x + 2) + (z + 1) * 18] != 0;
            int value = after[x + z * 16];
            if (centre != 0 || landAround) {
               assertEquals(centre, value);
            } else {
               assertTrue(value == 0 || value == 1);
            }
         }
      }
   }

   @Test
   public void numberingGivesEveryLandCellAValueFromTwoUpAndLeavesWater() {
      int[] land = seeded(new BorderFill(1L)).filter(-8, -8, 16, 16);
      int[] numbered = seeded(new PositiveBoost(3L, new BorderFill(1L))).filter(-8, -8, 16, 16);
      for (int i = 0; i < 256; i++) {
         if (land[i] == 0) {
            assertEquals(0, numbered[i]);
         } else {
            assertTrue(numbered[i] >= 2 && numbered[i] <= 300000);
         }
      }
   }

   @Test
   public void coastsChangeButOpenWaterAndInlandStay() {
      int[] before = seeded(new BorderFill(1L)).filter(-9, -9, 18, 18);
      int[] after = seeded(new BlurFilter(4L, new BorderFill(1L))).filterRegion(-8, -8, 16, 16);
      for (int z = 0; z < 16; z++) {
         for (int x = 0; x < 16; x++) {
            int centre = before[(x + 1) + (z + 1) * 18];
            int[] corners = {before[x + z * 18], before[(x + 2) + z * 18], before[x + (z + 2) * 18], before[(x + 2) + (z + 2) * 18]};
            boolean anyLand = false;
            boolean allLand = true;
            for (int corner : corners) {
               anyLand |= corner != 0;
               allLand &= corner != 0;
            }
            int value = after[x + z * 16];
            if (centre == 0 && !anyLand || centre != 0 && allLand) {
               assertEquals(centre, value);
            } else if (centre == 0) {
               assertTrue(value == 0 || value == 1 || value == 4);
            } else {
               assertTrue(value == centre || value == 0);
            }
         }
      }
   }
}
