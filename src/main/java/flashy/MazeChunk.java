/*
 * Lays out one chunk's pieces. A SlotRegistry starts at block offset 2 inside the chunk and builds
 * its own component first. After that, the loop takes a random entry from the registry's allSlots
 * list and expands it, repeating until the list is empty. Only then does it call initLayout and
 * placeChildren.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class MazeChunk extends Container2 {
   public static boolean flowGuard;
   private static final long seedKey = KeyDeriver.forClass(
      0x12d51c2db4515823L ^ 0xbc687d5ce61fa4adL, 0x4a7aa7bc961d5fcdL ^ 0x9c90a4630cdef7e6L, MethodHandles.lookup().lookupClass()
      )
      .derive(0x6223621adbacf31eL ^ 0x622300495b88dd64L);

   public MazeChunk(World world, Random random, int chunkX, int chunkZ) {
      super(chunkX, chunkZ);
      boolean checkFirst = Flags.checkFirst();
      long key = seedKey ^ (0x1524da4ff529fdedL ^ 0x1524a313335e3eb1L);
      // chunkX << 4 turns a chunk coordinate into a block coordinate, so chunkX 3 gives 48 + 2 =
      // 50.
      SlotRegistry start = new SlotRegistry(random, (chunkX << 4) + 2, (chunkZ << 4) + 2);
      this.children.add(start);
      start.buildComponent(start, this.children, random);
      boolean checking = checkFirst;
      List pending = start.allSlots;
      int state;
      // State 1 checks the pending list before expanding, and state 0 expands one piece.
      // checkFirst decides which of the two runs first.
      if (!checking) {
         state = 0;
      } else {
         state = 1;
      }

      // Expands pending pieces in random order until none remain.
      while (true) {
         if (state != 0) {
            if (pending.isEmpty()) {
               this.initLayout();
               this.placeChildren(world, random, 48, 70);
               return;
            }

            state = 0;
            continue;
         }

         ((ShapeFeature)pending.remove(random.nextInt(pending.size()))).buildComponent(start, this.children, random);
         state = 1;
      }
   }

   public MazeChunk() {
   }
}
