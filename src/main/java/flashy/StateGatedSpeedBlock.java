/*
 * Gives a tool its inherited efficiency on a fixed set of nine blocks and on chosen materials. The
 * static block fills the set before any instance exists, and the constructor passes it to StatBuff
 * with 3.0F. getMultiplier returns efficiency for the chosen materials and defers to
 * StatBuff.getMultiplier for everything else.
 */
package flashy;

import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.Set;

public class StateGatedSpeedBlock extends StatBuff
{
   private static final Set blocks;
   private static final long lookupKey;
   public static boolean assertionsDisabled;

   static {
      lookupKey = CachedNode.combine(0x62295de43b081a18L ^ 0x16f6a65b173e3ec1L, 0x14968c96b7194d72L ^ 0x9036cba784924c3bL, MethodHandles.lookup().lookupClass()).findNext(0xeb9c268c5db82b21L ^ 0xeb9ca431be596788L);
      // The array has nine slots, and each index from 0 to 8 is filled once before it is copied
      // into a hash set.
      Block[] effectiveBlocks = new Block[(int)((long)-1010979353 ^ -1010979346)];
      effectiveBlocks[(int)((long)-340769010 ^ -340769010)] = Blocks.PLANKS;
      effectiveBlocks[(int)((long)312468051 ^ 312468050)] = Blocks.BOOKSHELF;
      effectiveBlocks[(int)((long)-1358439346 ^ -1358439348)] = Blocks.LOG;
      effectiveBlocks[(int)((long)1848386061 ^ 1848386062)] = Blocks.LOG2;
      effectiveBlocks[(int)((long)1834082586 ^ 1834082590)] = Blocks.CHEST;
      effectiveBlocks[(int)((long)875303931 ^ 875303934)] = Blocks.PUMPKIN;
      effectiveBlocks[(int)((long)1444050684 ^ 1444050682)] = Blocks.LIT_PUMPKIN;
      effectiveBlocks[(int)((long)-1576082216 ^ -1576082209)] = Blocks.MELON_BLOCK;
      effectiveBlocks[(int)((long)-432849516 ^ -432849508)] = Blocks.LADDER;
      blocks = Sets.newHashSet(effectiveBlocks);
   }

   protected StateGatedSpeedBlock(KindState props) {
      // Every instance shares the same static set, with 3.0F passed alongside it.
      super(3.0F, props, blocks);
   }

   @Override
   public float getMultiplier(ItemStack2 stack, Block block) {
      long key = lookupKey ^ (0xf9ddb1a40f800f5fL ^ 0xf9ddb2e17aab67d2L);
      boolean toolFlag = Flags.isToolFlagSet();
      BlockState2 material = block.getMaterial();
      BlockState2 target = BlockState2.STATE_25;
      // Without the flag, plants and vines also break at full efficiency
      if (!toolFlag) {
         if (material == target) {
            return efficiency;
         }

         if (assertionsDisabled) {
            throw null;
         }

         // BlockState2 is re-read before each comparison so the final check sees the current pair.
         material = block.getMaterial();
         target = BlockState2.STATE_6;
         if (assertionsDisabled) {
            throw null;
         }

         if (material == target) {
            return efficiency;
         }

         if (assertionsDisabled) {
            throw null;
         }

         material = block.getMaterial();
         target = BlockState2.STATE_9;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // With the flag set, target is still STATE_25, so only that material gets efficiency.
      // Anything else falls back to the parent's multiplier.
      if (material != target) {
         float multiplier = super.getMultiplier(stack, block);
         if (assertionsDisabled) {
            throw null;
         }

         return multiplier;
      }

      return efficiency;
   }

   private static GameException unwrapError(GameException error) {
      return error;
   }
}
