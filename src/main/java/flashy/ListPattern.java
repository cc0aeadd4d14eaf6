/*
 * Matches an unordered list of tiles against every cell of a DataStore grid, ignoring position,
 * and yields a copy of the fill stack. canApply works on a copy of the tile list and removes each
 * tile as a non-empty cell claims it. collectMatching reports the remainder of each slot, and
 * getPriority ranks the pattern by tile count.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

public class ListPattern implements Resolver2 {
   private static final long KEY = CachedNode.combine(0x22959ce882dd5ff3L ^ 0x25443d84093621b9L, 0x1ace889797a084afL ^ 0x1bde28ff02079d56L, MethodHandles.lookup().lookupClass()).findNext(0x31d198200002537cL ^ 0x31d16fed4028ffaeL);
   private final List tiles;
   private final ItemStack2 fill;
   public static boolean $assertionsDisabled$;

   public ListPattern(ItemStack2 fill, List tiles) {
      this.fill = fill;
      this.tiles = tiles;
   }

   @Override
   public ItemStack2 getDefault() {
      return this.fill;
   }

   @Override
   public int getPriority() {
      // Priority equals the number of listed tiles; for example, three tiles give 3.
      return this.tiles.size();
   }

   @Override
   public ItemStack2[] collectMatching(DataStore store) {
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
   public boolean canApply(DataStore store, World world) {
      long key = KEY ^ (0x8e8e3eacd2036ecL ^ 0x8e8ed6d381892dbL);
      boolean guarded = Flags.isGuarded();
      // A working copy, so matching never changes the stored tile list.
      List remaining = Lists.newArrayList(this.tiles);
      // without the guard the bound checks of the first pass are skipped
      boolean checkRow = guarded;
      int row = 0;

      while(true) {
         int column;
         if (checkRow && row >= store.getHeight()) {
            // Success needs every tile to be claimed; leftover tiles mean some input is missing.
            boolean empty = remaining.isEmpty();
            if (guarded) {
               return empty;
            }

            column = empty ? 1 : 0;
         } else {
            column = 0;
            if ($assertionsDisabled$) {
               throw null;
            }
         }

         boolean firstColumn = !guarded;

         while(firstColumn || column < store.getWidth()) {
            firstColumn = false;
            // With the guard, cells are visited row by row across the full width and height, and
            // empty cells are skipped.
            ItemStack2 stack = store.getStackAt(column, row);
            if (stack != null) {
               boolean found = false;
               Iterator iterator = remaining.iterator();

               while(iterator.hasNext()) {
                  // without the guard the iterator is never advanced
                  if (!guarded) {
                     continue;
                  }

                  ItemStack2 candidate = (ItemStack2)iterator.next();
                  // 32767 matches any damage value
                  if (stack.getItem() == candidate.getItem() && (candidate.getDamage() == 32767 || stack.getDamage() == candidate.getDamage())) {
                     found = true;
                     remaining.remove(candidate);
                     break;
                  }
               }

               // A non-empty cell that finds no unused tile fails the whole match at once.
               if (!found) {
                  return false;
               }
            }

            ++column;
         }

         ++row;
         checkRow = true;
      }
   }

   @Override
   public ItemStack2 findCandidate(DataStore store) {
      return this.fill.copy();
   }
}
