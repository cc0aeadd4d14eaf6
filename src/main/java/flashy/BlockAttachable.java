/*
 * A block that is never opaque and decides whether it connects to a neighbour, answering some
 * cases itself before deferring to Block's own canConnectTo. SOURCE and TARGET get extra rules
 * that look at the block one step back against the side. Blocks built with requiresSupport false
 * refuse to connect to a neighbour of their own type.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BlockAttachable extends Block {
   public static boolean disabledFlag;
   private static final long decryptedKey = CachedNode.combine(0xD190AC45271AEE82L ^ 0x227AF2BE8AB3D91CL, 0x6BEE0285E25189A1L ^ 0xDC39726338B2D3E6L, MethodHandles.lookup().lookupClass()).findNext(0x1D04BDCDFB1DE19EL ^ 0x1D045E63E1043CA3L);
   /**
    * When false, canConnectTo returns false for a neighbour of this same block before Block's rule
    * is consulted.
    */
   private boolean requiresSupport;

   /**
    * Uses the material's own type as the render type.
    */
   protected BlockAttachable(BlockState2 material, boolean requiresSupport) {
      this(material, requiresSupport, material.getType());
   }

   protected BlockAttachable(BlockState2 material, boolean requiresSupport, BlockType renderType) {
      super(material, renderType);
      this.requiresSupport = requiresSupport;
   }

   @Override
   public boolean isOpaque() {
      return false;
   }

   @Override
   public boolean canConnectTo(BlockAccess access, Vector32 pos, Direction2 side) {
      long key = decryptedKey ^ (0x36E3687D9CA0D51BL ^ 0x36E328B4A658DBDAL);
      BindingState state = access.getBlockState(pos);
      // When checkFlag returns true, all custom rules are skipped and the Block default decides.
      boolean sessionOver = Flags.checkFlag();
      Block block = state.getType();
      if(!sessionOver) {
         if(this != Blocks.SOURCE && disabledFlag) {
            throw null;
         }

         if(this == Blocks.SOURCE || this == Blocks.TARGET) {
            try {
               // The != test compares the identity of the state objects, not their block types.
               if(access.getBlockState(pos.stepBy(side.opposite())) != state) {
                  if(disabledFlag) {
                     throw null;
                  }

                  return true;
               }

               // Reached only when the state behind matches the neighbour's, and then a same-block
               // neighbour blocks the connection.
               if(block == this) {
                  return false;
               }
            } catch (GameException e) {
               throw e;
            }
         }

         if(!this.requiresSupport) {
            if(disabledFlag) {
               throw null;
            }

            if(block == this) {
               return false;
            }
         }
      }

      return this.superCanConnectTo(access, pos, side);
   }

   private boolean superCanConnectTo(BlockAccess access, Vector32 pos, Direction2 side) {
      return super.canConnectTo(access, pos, side);
   }
}
