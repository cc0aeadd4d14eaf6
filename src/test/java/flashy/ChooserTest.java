package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The repair recipe that joins two damaged stacks of the same item. */
public class ChooserTest {

   @Test
   public void repairAddsBothRemainingDurabilitiesAndAFivePercentBonus() {
      ItemStack tool = new ItemStack().setMaxStackSize(1).setMaxDamage(100);
      final ItemStack2[] slots = {new ItemStack2(tool, 1, 60), new ItemStack2(tool, 1, 70)};
      DataStore grid = new DataStore(null, 2, 1) {
         @Override
         public ItemStack2 getItem(int i) {
            return slots[i];
         }
      };
      // remaining 40 + 30 + 5 = 75 of 100, so damage 25
      assertEquals(25, new Chooser().findCandidate(grid).getDamage());
   }
}
