/*
 * A block that drops glowstone dust: two to four pieces without fortune, plus a roll from 0 up to
 * the fortune level, with the sum passed to FastMath.clampInt with bounds 1 and 4.
 */
package flashy;

import java.util.Random;

public class BlockOreDrop extends Block {
   public static boolean guard;

   @Override
   public int getQuantityDropped(Random random) {
      return (int)((long)-671332851 ^ -671332849) + random.nextInt((int)((long)-1116557044 ^ -1116557041));
   }

   public BlockOreDrop(BlockState2 material) {
      super(material);
      this.setCreativeTab(Kind.ALPHA);
   }

   @Override
   public BlockType getDropType(BindingState state) {
      return BlockType.KIND_3;
   }

   @Override
   public int getQuantityDroppedWithBonus(int fortune, Random random) {
      // Example: fortune 2 with rolls of 1 and 2 gives (2 + 1) + 2 = 5 before the clamp is
      // applied.
      return FastMath.clampInt(this.getQuantityDropped(random) + random.nextInt(fortune + (int)((long)-1586189608 ^ -1586189607))
            , (int)((long)-1256959205 ^ -1256959206)
            , (int)((long)-1273282983 ^ -1273282979)
         );
   }

   @Override
   public ItemStack getItemDropped(BindingState state, Random random, int fortune) {
      return Items.GLOWSTONE_DUST;
   }
}
