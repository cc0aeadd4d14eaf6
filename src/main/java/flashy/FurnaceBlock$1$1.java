/*
 * Main-thread task posted by the column scan for each Blocks.INACTIVE block it finds. It ticks the
 * Furnace tile at its stored position, then schedules a fresh block update for Blocks.INACTIVE at
 * the same place.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class FurnaceBlock$1$1 implements Runnable {
   private final World world;
   private final Vector32 pos;
   final FurnaceBlock$1 owner;
   private static boolean disabledFlag;
   private static final long decryptedKey = CachedNode.combine(0xB4E2801D79DA880L ^ 0x260EE4D3A157D94CL, 0xF0D84375B63ABC1CL ^ 0xD46EB5995C5C332BL, MethodHandles.lookup().lookupClass()).findNext(0x8674C5DBF93700E4L ^ 0x8674D708F5DDA07DL);

   FurnaceBlock$1$1(FurnaceBlock$1 owner, World world, Vector32 pos) {
      this.owner = owner;
      this.world = world;
      this.pos = pos;
   }

   @Override
   public void run() {
      long key = decryptedKey ^ (0x9D5C1B39171A8803L ^ 0x9D5C0AA268D99342L);
      boolean sessionOver = Flags.checkFlagB();
      TileEntity tile = this.world.getTileEntity(this.pos);
      // With checkFlagB true, a tile that is not a Furnace ends the task here. Without it, the
      // cast below is unchecked.
      if(sessionOver) {
         if(!(tile instanceof Furnace)) {
            return;
         }

         if(disabledFlag) {
            throw null;
         }
      }

      ((Furnace)tile).updateTick();
      // Re-arms an update for Blocks.INACTIVE at this position once the tick has run.
      this.world.scheduleBlockUpdate(this.pos, Blocks.INACTIVE, 1, 0);
   }
}
