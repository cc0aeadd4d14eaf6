package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class BlockSupportDependent extends Block {
   public static boolean disabledFlag;
   private static final long decryptedKey = CachedNode.combine(0x3A01ADE802BF4BA8L ^ 0x6FF6A277921A024FL, 0xF809080BF58DE237L ^ 0x9322DBBD777AC3BL, MethodHandles.lookup().lookupClass()).findNext(0xB9AEC286FFFCCD04L ^ 0xB9AE4B711902343BL);

   @Override
   public RenderType getRenderType() {
      return RenderType.MODEL;
   }

   /**
    * Removes the plant and drops its items when the block below is not a support; this happens
    * only when checkFlagB is true.
    */
   protected void breakIfUnsupported(World world, Vector32 pos, BindingState state) {
      long key = decryptedKey ^ (0xAD127EBAA0C2D640L ^ 0xAD12281F37601F3BL);
      boolean sessionOver = Flags.checkFlagB();
      if(!this.checkSupport(world, pos, state) && sessionOver) {
         if(disabledFlag) {
            throw null;
         }

         // Items drop before the block becomes air, so the drop still sees the plant's state.
         this.dropItems(world, pos, state, 0);
         world.setBlockState(pos, Blocks.AIR.defaultState(), 3);
         if(disabledFlag) {
            throw null;
         }
      }

   }

   protected BlockSupportDependent(BlockState2 material, BlockType renderType) {
      super(material, renderType);
      this.setOpaqueFlag(true);
      float halfWidth = 0.2F;
      // With a half width of 0.2, the box spans 0.3 to 0.7 in x and z and rises from 0 to 0.6.
      this.setBlockBounds(0.5F - halfWidth, 0.0F, 0.5F - halfWidth, 0.5F + halfWidth, halfWidth * 3.0F, 0.5F + halfWidth);
      this.setMapColor(CreativeTabs.PLANTS);
   }

   @Override
   public boolean isOpaque() {
      return false;
   }

   /**
    * Only SOIL, STONE and SPECIAL count as support here; subclasses can widen or narrow this.
    */
   protected boolean isSupportBlock(Block block) {
      long key = decryptedKey ^ (0xA661EDF72E679DDL ^ 0xA667F7702976E2CL);

      try {
         if(block == Blocks.SOIL) {
            return true;
         }

         if(block == Blocks.STONE) {
            return true;
         }

         if(disabledFlag) {
            throw null;
         }

         if(block == Blocks.SPECIAL) {
            return true;
         }
      } catch (GameException e) {
         throw e;
      }

      if(disabledFlag) {
         throw null;
      }

      return false;
   }

   @Override
   public boolean isSolid() {
      return false;
   }

   @Override
   public boolean canPlaceAt(World world, Vector32 pos) {
      long key = decryptedKey ^ (0x980289B848519C3AL ^ 0x9802E2DA1D8FEE97L);
      boolean sessionOver = Flags.checkFlag();
      boolean canPlace = super.canPlaceAt(world, pos);
      // When checkFlag is true, only the inherited placement rule applies; otherwise the block
      // below must also be a support.
      if(sessionOver) {
         return canPlace;
      } else if(!canPlace) {
         return false;
      } else {
         try {
            if(disabledFlag) {
               throw null;
            }

            canPlace = this.isSupportBlock(world.getBlockState(pos.down()).getType());
            if(disabledFlag) {
               throw null;
            }
         } catch (GameException e) {
            throw e;
         }

         return canPlace;
      }
   }

   /**
    * Only the block directly below is considered; state is not used.
    */
   public boolean checkSupport(World world, Vector32 pos, BindingState state) {
      return this.isSupportBlock(world.getBlockState(pos.down()).getType());
   }

   @Override
   public void tick(World world, Vector32 pos, BindingState state, Random random) {
      // Every random tick re-checks support, so a plant can break without a neighbour change.
      this.breakIfUnsupported(world, pos, state);
   }

   @Override
   public BoundingBox3 getOutline(World world, Vector32 pos, BindingState state) {
      // No outline box is returned.
      return null;
   }

   protected BlockSupportDependent(BlockState2 material) {
      this(material, material.getType());
   }

   @Override
   public void onNeighborChanged(World world, Vector32 pos, BindingState state, Block block) {
      // The inherited handling runs first, then the support check, which may remove this block.
      super.onNeighborChanged(world, pos, state, block);
      this.breakIfUnsupported(world, pos, state);
   }

   protected BlockSupportDependent() {
      this(BlockState2.STATE_6);
   }
}
