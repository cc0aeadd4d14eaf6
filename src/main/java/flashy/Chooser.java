/*
 * Checks whether a slot store holds exactly two stacks of one enchantable item, each of count one,
 * and if so builds a single stack of that item with their remaining durability pooled plus a
 * bonus. canApply performs the check alone, and findCandidate repeats it during its scan before
 * building the result. collectMatching returns per-slot copies of copyable items.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class Chooser implements Resolver2 {
   /**
    * Computed once when the class loads, from CachedNode.combine keyed by this class and then
    * findNext.
    */
   private static final long seed = CachedNode.combine(0x787c044c011f326L ^ 0xf5afc5ad94b2bf1cL,
         0x79eeb2c55c9cff16L ^ 0x6e4071da45951048L, MethodHandles.lookup().lookupClass())
         .findNext(0x29469c23fccf7f72L ^ 0x29460d67b4dbabaeL);

   @Override
   public ItemStack2 findCandidate(DataStore store) {
      long key = seed ^ (0x83bd16a8bc8f8a87L ^ 0x83bd3006afd3a1caL);
      boolean flag = !Flags.isEnabled();
      List<ItemStack2> matches = Lists.newArrayList();
      // with the flag set the first entry is read before any bound check
      boolean checkBound = !flag;

      for (int i = 0; ; i++) {
         if (checkBound && i >= store.getSlotCount()) {
            // Zero, one or three or more non-null stacks all yield null here.
            if (matches.size() != 2) {
               return null;
            }

            ItemStack2 first = matches.get(0);
            ItemStack2 second = matches.get(1);
            if (first.getItem() != second.getItem()) {
               return null;
            }

            if (first.count != 1 || second.count != 1) {
               return null;
            }

            if (!first.getItem().isEnchantable()) {
               return null;
            }

            ItemStack item = first.getItem();
            // both remaining values combined plus a five percent bonus
            int remaining = item.getMaxDamage() - first.getDamage() + (item.getMaxDamage() - second.getDamage())
                  + item.getMaxDamage() * 5 / 100;
            int damage = item.getMaxDamage() - remaining;
            // Pooled durability above the maximum gives a negative damage, which is clamped to
            // zero; damages 10 and 20 on max 100 give 175 remaining and damage -75, so the result
            // is 0.
            if (damage < 0) {
               damage = 0;
            }

            return new ItemStack2(first.getItem(), 1, damage);
         }

         checkBound = true;
         ItemStack2 current = store.getItem(i);
         if (!flag) {
            if (current == null) {
               continue;
            }

            matches.add(current);
         }

         Object firstEntry;
         if (flag) {
            firstEntry = matches;
         } else {
            // Pairwise checks begin once a second non-null stack is seen, and every later stack is
            // compared with the first one found.
            if (matches.size() <= 1) {
               continue;
            }

            firstEntry = matches.get(0);
         }

         ItemStack2 first = (ItemStack2) firstEntry;
         if (current.getItem() != first.getItem()) {
            return null;
         }

         if (first.count != 1 || current.count != 1) {
            return null;
         }

         if (!first.getItem().isEnchantable()) {
            return null;
         }
      }
   }

   @Override
   public ItemStack2 getDefault() {
      return null;
   }

   @Override
   public int getPriority() {
      return 4;
   }

   @Override
   public boolean canApply(DataStore store, World world) {
      List<ItemStack2> matches = Lists.newArrayList();

      for (int i = 0; i < store.getSlotCount(); i++) {
         ItemStack2 current = store.getItem(i);
         if (current == null) {
            continue;
         }

         matches.add(current);
         if (matches.size() <= 1) {
            continue;
         }

         ItemStack2 first = matches.get(0);
         if (current.getItem() != first.getItem()
               || first.count != 1
               || current.count != 1
               || !first.getItem().isEnchantable()) {
            return false;
         }
      }

      // An empty store or a single stack returns false, as does a third stack that passed every
      // pairwise check.
      return matches.size() == 2;
   }

   @Override
   public ItemStack2[] collectMatching(DataStore store) {
      // Slots that are empty or hold an item that is not copyable stay null, so indices line up
      // with the store.
      ItemStack2[] result = new ItemStack2[store.getSlotCount()];

      for (int i = 0; i < result.length; i++) {
         ItemStack2 current = store.getItem(i);
         if (current != null && current.getItem().isCopyable()) {
            result[i] = new ItemStack2(current.getItem().copy());
         }
      }

      return result;
   }
}
