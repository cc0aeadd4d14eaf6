/*
 * Holds one page of a category's entries along with the index at which the page starts.
 * getRenderable maps a slot index to the entry in that slot. It falls back to HotbarState.empty
 * when the slot is past the end or holds null. Negative indexes map to empty only when
 * Flags.isEnabled() is false.
 */
package flashy;

import com.google.common.base.Objects;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class EntryPage {
   private final int startIndex;
   private static boolean assertionsOff;
   private final EntryCategory source;
   private static final long seedKey;
   private final List entries;

   private static FlashyException unwrapError(FlashyException e) {
      return e;
   }

   /**
    * The list is kept by reference, so later changes to it show up in getRenderable.
    */
   public EntryPage(EntryCategory source, List entries, int startIndex) {
      this.source = source;
      this.entries = entries;
      this.startIndex = startIndex;
   }

   public int getStartIndex() {
      return this.startIndex;
   }

   /**
    * With three entries, index 1 returns entries.get(1), or empty if that slot holds null, and
    * index 5 falls through to empty.
    */
   public HotbarEntry getRenderable(int index) {
      long l = seedKey ^ (0xf82e8507364aa10dL ^ 0xf82e8980e7efb9ecL);
      boolean flag = Flags.isEnabled();

      try {
         if (!flag) {
            if (index < 0) {
               return HotbarState.empty;
            }

            if (assertionsOff) {
               throw null;
            }
         }

         if (index < this.entries.size()) {
            HotbarEntry entry = (HotbarEntry)Objects.firstNonNull((HotbarEntry)this.entries.get(index), HotbarState.empty);
            if (assertionsOff) {
               throw null;
            }

            return entry;
         }
      } catch (FlashyException e) {
         throw unwrapError(e);
      }

      return HotbarState.empty;
   }

   static {
      long l = CachedNode.combine(0x4f14eeb7ec24d644L ^ 0x9dba0c079855d2bbL, 0xd545fbe7ed4fac1dL ^ 0xef329b5894f114caL, MethodHandles.lookup().lookupClass()).findNext(0x87c06a3554d70319L ^ 0x87c03c4d38ce1919L);
      seedKey = l;
   }
}
