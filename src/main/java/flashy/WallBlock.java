package flashy;

public class WallBlock extends CropBlock3 {

   public static boolean assertionsDisabled;

   @Override
   protected Item getHarvestItem() {
      return Items.WHEAT;
   }

   @Override
   protected Item getSeedItem() {
      return Items.WHEAT;
   }
}
