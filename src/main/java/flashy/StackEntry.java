/*
 * Weighted loot entry made of an item template and an inclusive count range, which WeightedRandom
 * picks and whose copies go into random container slots. Both fill methods run rounds counted by
 * n2 against n. Each round picks an entry by weight and draws a count between minCount and
 * maxCount. If the template's own count covers the draw, one copy holding that count is placed;
 * otherwise single-item copies are placed one by one. Every placement chooses its slot
 * independently, so several copies can target the same slot.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class StackEntry extends WeightedItem {

    public static boolean assertionsDisabled;
    private static final long cipherKey;

    static {
        cipherKey = CachedNode.combine(0x759200d87eb24b62L ^ 0x57ba310c6061265dL, 0xadb7d0c7bcead869L ^ 0x30f415719a171643L, MethodHandles.lookup().lookupClass()).findNext(0x30f895bec7cbf66bL ^ 0x30f8c61fa35158d1L);
    }

    private int maxCount;
    private ItemStack2 stack;
    private int minCount;

    /**
     * Returns a new ArrayList holding the list's elements followed by the array's elements;
     * neither input is changed.
     */
    public static List combine(List list, StackEntry[] arrstackEntry) {
        ArrayList arrayList = Lists.newArrayList(list);
        Collections.addAll(arrayList, arrstackEntry);
        return arrayList;
    }

    /**
     * Wraps itemStack as ItemStack2(itemStack, 1, n); n4 becomes the weight stored by
     * WeightedItem.
     */
    public StackEntry(ItemStack itemStack, int n, int n2, int n3, int n4) {
        super(n4);
        this.stack = new ItemStack2(itemStack, 1, n);
        this.minCount = n2;
        this.maxCount = n3;
    }

    /**
     * Stores the given template without copying it; the fill methods only change count on copies,
     * so they leave the template as it is.
     */
    public StackEntry(ItemStack2 itemStack2, int n, int n2, int n3) {
        super(n3);
        this.stack = itemStack2;
        this.minCount = n;
        this.maxCount = n2;
    }

    public static void fillInventory(Random random, List list, ItemSlots itemContainer, int n) {
        long l = cipherKey ^ (0xa923a54a40c927b5L ^ 0xa923f3820e4024d6L);
        boolean bl = Flags.isActive();
        int n2 = 0;
        // with the flag clear the bounds are only checked after each pass
        boolean bl2 = bl;
        while (true) {
            if (bl2) {
                if (n2 >= n) {
                    return;
                }
                bl2 = false;
                continue;
            }
            // While Flags.isFlagSet is false, an empty list or weights that sum to zero make
            // pickRandom throw IllegalArgumentException.
            StackEntry stackEntry = (StackEntry) WeightedRandom.pickRandom(random, list);
            // Inclusive draw: for example, min 2 and max 5 give nextInt(4), so the count is
            // between 2 and 5; max below min makes nextInt throw IllegalArgumentException.
            int n3 = stackEntry.minCount + random.nextInt(stackEntry.maxCount - stackEntry.minCount + 1);
            int n4 = stackEntry.stack.getCount();
            placed: {
                if (bl) {
                    if (n4 >= n3) {
                        // The template already holds at least the drawn count, so one copy trimmed
                        // to n3 fills a single random slot.
                        ItemStack2 itemStack2 = stackEntry.stack.copy();
                        try {
                            itemStack2.count = n3;
                            // nextInt needs a positive slot count, so a container with zero slots
                            // throws IllegalArgumentException.
                            itemContainer.setItem(random.nextInt(itemContainer.getSlotCount()), itemStack2);
                            break placed;
                        } catch (FlashyException flashyException) {
                            throw StackEntry.rethrow(flashyException);
                        }
                    }
                    // From here on, n4 counts the single items placed so far.
                    n4 = 0;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // With the flag clear, n4 still holds the template count and one single is placed
                // before the first check; for example, template count 3 and draw 2 place exactly
                // one single.
                boolean bl3 = bl;
                while (true) {
                    if (bl3) {
                        if (n4 >= n3) {
                            break;
                        }
                        bl3 = false;
                    } else {
                        ItemStack2 itemStack2 = stackEntry.stack.copy();
                        itemStack2.count = 1;
                        itemContainer.setItem(random.nextInt(itemContainer.getSlotCount()), itemStack2);
                        ++n4;
                        bl3 = true;
                    }
                }
            }
            // Counts rounds, not items, so one round can place many copies.
            ++n2;
            bl2 = true;
        }
    }

    /**
     * Same rounds as fillInventory, but targets an ActionQueue and never consults Flags. The bound
     * is checked before every round, so n of zero or less places nothing.
     */
    public static void fillContainer(Random random, List list, ActionQueue storageBlockEntity, int n) {
        int n2 = 0;
        if (assertionsDisabled) {
            throw null;
        }
        do {
            try {
                if (n2 >= n) return;
            } catch (FlashyException flashyException) {
                throw StackEntry.rethrow(flashyException);
            }
            StackEntry stackEntry2 = (StackEntry) WeightedRandom.pickRandom(random, list);
            int n3 = stackEntry2.minCount + random.nextInt(stackEntry2.maxCount - stackEntry2.minCount + 1);
            // For example, template count 1 and draw 4 take the else branch and place four single
            // items using four separate slot draws.
            if (stackEntry2.stack.getCount() >= n3) {
                ItemStack2 itemStack2 = stackEntry2.stack.copy();
                itemStack2.count = n3;
                // Needs a positive getSlotCount, as nextInt rejects a bound of zero.
                storageBlockEntity.setItem(random.nextInt(storageBlockEntity.getSlotCount()), itemStack2);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                int n4 = 0;
                if (assertionsDisabled) {
                    throw null;
                }
                while (true) {
                    try {
                        if (n4 >= n3) break;
                    } catch (FlashyException flashyException) {
                        throw StackEntry.rethrow(flashyException);
                    }
                    ItemStack2 itemStack2 = stackEntry2.stack.copy();
                    itemStack2.count = 1;
                    storageBlockEntity.setItem(random.nextInt(storageBlockEntity.getSlotCount()), itemStack2);
                    ++n4;
                }
            }
            // One increment per round, whichever branch placed the items.
            ++n2;
        } while (!assertionsDisabled);
        throw null;
    }

    private static FlashyException rethrow(FlashyException flashyException) {
        return flashyException;
    }
}
