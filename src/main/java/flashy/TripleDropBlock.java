/*
 * A block on STATE_19 with colour Kind.ALPHA that drops exactly three of Items.DEFAULT_DROP,
 * whatever the random or bonus.
 */
package flashy;

import java.util.Random;

public class TripleDropBlock extends Block {
   public static boolean disabledFlag;

   @Override
   public int quantityDropped(Random random) {
      return 3;
   }

   public TripleDropBlock() {
      super(BlockState2.STATE_19);
      this.setMapColor(Kind.ALPHA);
   }

   @Override
   public ItemStack getItemDropped(BindingState state, Random random, int bonus) {
      return Items.DEFAULT_DROP;
   }
}
