package flashy;

import java.lang.invoke.MethodHandles;

/**
 * Background task that walks down from the block under pos and posts a main-thread task for each
 * Blocks.INACTIVE block it finds.
 */
class FurnaceBlock$1 implements Runnable {
   private final Vector32 pos;
   private final World world;
   private static boolean disabledFlag;
   private static final long decryptedKey = CachedNode.combine(0x66C973C9E175C0EBL ^ 0xDA53A94FA675A130L, 0xA11CFA96D0A78516L ^ 0xA80BFE03490603E4L, MethodHandles.lookup().lookupClass()).findNext(0xD465365D6D9C3694L ^ 0xD465124CEDEBDBEEL);

   FurnaceBlock$1(World world, Vector32 pos) {
      this.world = world;
      this.pos = pos;
   }

   @Override
   public void run() {
      long key = decryptedKey ^ (0x5187C6B60814BD86L ^ 0x518798E2D0E7023AL);
      boolean sessionOver = Flags.checkFlagB();
      Chunk chunk = this.world.getChunk(this.pos);
      // The walk starts one block below pos, so with pos at y 64 it checks y 63 first.
      int y = this.pos.getY() - 1;
      boolean checkBounds = sessionOver;

      // Walks down the column below the block and hands matching blocks to the main thread
      while(true) {
         // The y < 0 stop is checked before every step after the first; the first step is checked
         // only when checkFlagB returned true.
         if(checkBounds) {
            if(y < 0) {
               return;
            }

            checkBounds = false;
            continue;
         }

         Vector32 below = new Vector32(this.pos.getX(), y, this.pos.getZ());
         // An unloaded position ends the walk only when checkFlagB returned true.
         if(!chunk.isLoaded(below) && sessionOver) {
            return;
         }

         BindingState state = this.world.getBlockState(below);

         try {
            if(state.getType() == Blocks.INACTIVE) {
               ((WorldServer)this.world).postToMainThread(new FurnaceBlock$1$1(this, this.world, below));
               if(disabledFlag) {
                  throw null;
               }
            }
         } catch (GameException e) {
            throw e;
         }

         --y;
         checkBounds = true;
      }
   }
}
