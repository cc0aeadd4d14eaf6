/*
 * A non-opaque attachable block drawn with cutout rendering that drops nothing on a normal break
 * (quantity 0) but allows silk touch.
 */
package flashy;

import java.util.Random;

public class BlockSimpleOre extends BlockAttachable {
   public static boolean guard;

   @Override
   public RenderType getRenderType() {
      return RenderType.CUTOUT;
   }

   @Override
   public int getQuantityDropped(Random random) {
      return (int)((long)-577166021 ^ -577166021);
   }

   @Override
   protected boolean isSilkTouchable() {
      return (int)((long)379441493 ^ 379441492) != 0;
   }

   @Override
   public boolean isOpaqueCube() {
      return (int)((long)441695924 ^ 441695924) != 0;
   }

   public BlockSimpleOre(BlockState2 material, boolean attachedTop) {
      // attachedTop goes straight to BlockAttachable, and the block is listed under the ALPHA
      // creative tab.
      super(material, attachedTop);
      this.setCreativeTab(Kind.ALPHA);
   }
}
