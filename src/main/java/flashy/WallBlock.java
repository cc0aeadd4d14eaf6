/*
 * A CropBlock3 whose harvest and seed items are both Items.WHEAT; all other behaviour comes from
 * CropBlock3.
 */
package flashy;

public class WallBlock extends CropBlock3 {

   public static boolean assertionsDisabled;

   @Override
   protected ItemStack getHarvestItem() {
      return Items.WHEAT;
   }

   @Override
   protected ItemStack getSeedItem() {
      return Items.WHEAT;
   }
}
