/*
 * Matches a fixed-shape pattern of width by height tiles against a 3 by 3 grid read from a
 * DataStore, and yields a copy of the fill stack as its result. canApply slides the pattern over
 * every offset where it fits and calls matchesAt for both the mirrored and the plain orientation.
 * findCandidate then builds the output, and collectMatching lists what each input slot leaves
 * behind.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class GridPattern implements Resolver2 {
   private final ItemStack2 fill;
   public static boolean $assertionsDisabled$;
   private static final long KEY = CachedNode.combine(0xef34459736d4b6a4L ^ 0xd31260d8a3d426eeL, 0x44b01f82f868dd73L ^ 0x887f8d13e852f474L, MethodHandles.lookup().lookupClass()).findNext(0x99deb8c18bbce4a5L ^ 0x99ded2637cbc97afL);
   private boolean merging = false;
   /**
    * Pattern tiles are stored row by row, so the tile at column c and row r sits at index c + r *
    * width. A null entry stands for a cell that must be empty.
    */
   private final ItemStack2[] tiles;
   private final int width;
   private final int height;

   @Override
   public ItemStack2[] collectMatching(DataStore store) {
      // One entry per slot; slots whose item has no remainder stay null in the returned array.
      ItemStack2[] remaining = new ItemStack2[store.getSlotCount()];
      int slot = 0;
      if ($assertionsDisabled$) {
         throw null;
      }

      while(slot < remaining.length) {
         ItemStack2 stack = store.getItem(slot);
         if (stack != null && stack.getItem().hasRemainder()) {
            remaining[slot] = new ItemStack2(stack.getItem().getRemainder());
         }

         ++slot;
      }

      return remaining;
   }

   @Override
   public int getPriority() {
      // Larger patterns rank higher; for example, a 2 by 3 pattern gives 6.
      return this.width * this.height;
   }

   @Override
   public ItemStack2 findCandidate(DataStore store) {
      long key = KEY ^ (0xaddb4c8d2de30b4eL ^ 0xaddb3a4da0b382ccL);
      ItemStack2 result = this.getDefault().copy();
      if (this.merging) {
         int slot = 0;
         if ($assertionsDisabled$) {
            throw null;
         }

         // Every tagged input overwrites the result's tag with a copy of its own, so the tag of
         // the last tagged slot is the one kept.
         while(slot < store.getSlotCount()) {
            ItemStack2 stack = store.getItem(slot);
            if (stack != null && stack.hasTag()) {
               result.setTag((CompoundTag)stack.getTag().copy());
            }

            ++slot;
         }
      }

      return result;
   }

   private boolean matchesAt(DataStore store, int offsetX, int offsetY, boolean mirrored) {
      long key = KEY ^ (0xca56794a69c10f61L ^ 0xca563ae4a8b05138L);
      boolean flagged = Flags.isFlagged();
      // while the flag is set the bound checks of the first pass are skipped
      boolean skipCheck = flagged;
      int x = 0;

      while(true) {
         int y;
         if (!skipCheck && x >= 3) {
            if (!flagged) {
               return true;
            }

            y = 1;
         } else {
            y = 0;
            if ($assertionsDisabled$) {
               throw null;
            }
         }

         skipCheck = false;
         boolean firstRow = flagged;

         while(firstRow || y < 3) {
            firstRow = false;
            // Grid cell (x, y) maps to pattern cell (x - offsetX, y - offsetY). Cells that fall
            // outside the pattern leave expected null, so the grid must be empty there.
            int relX = x - offsetX;
            int relY = y - offsetY;
            ItemStack2 expected = null;
            if ((flagged || relX >= 0 && relY >= 0) && relX < this.width && (flagged || relY < this.height)) {
               if (mirrored) {
                  // Mirrored reads the row from right to left: with width 2 and relX 0, it takes
                  // column 1 of that row.
                  expected = this.tiles[this.width - relX - 1 + relY * this.width];
               } else {
                  expected = this.tiles[relX + relY * this.width];
               }
            }

            ItemStack2 actual = store.getStackAt(x, y);
            if (flagged) {
               if (actual.getDamage() != 32767) {
                  return false;
               }
            } else if (actual != null || expected != null) {
               if (actual == null || expected == null) {
                  return false;
               }

               if (expected.getItem() != actual.getItem()) {
                  return false;
               }

               // 32767 matches any damage value
               if (expected.getDamage() != 32767 && expected.getDamage() != actual.getDamage()) {
                  return false;
               }
            }

            ++y;
         }

         ++x;
      }
   }

   @Override
   public boolean canApply(DataStore store, World world) {
      int x = 0;
      if ($assertionsDisabled$) {
         throw null;
      }

      // Only offsets that keep the whole pattern on the grid are tried: width 2 gives x of 0 and
      // 1, and width 3 gives only 0.
      while(x <= 3 - this.width) {
         for(int y = 0; y <= 3 - this.height; ++y) {
            if (this.matchesAt(store, x, y, true)) {
               return true;
            }

            if (this.matchesAt(store, x, y, false)) {
               return true;
            }
         }

         ++x;
      }

      return false;
   }

   @Override
   public ItemStack2 getDefault() {
      return this.fill;
   }

   public GridPattern(int width, int height, ItemStack2[] tiles, ItemStack2 fill) {
      this.width = width;
      this.height = height;
      this.tiles = tiles;
      this.fill = fill;
   }
}
