/*
 * Keeps per-piece lists of slot types. The full constructor copies every entry of
 * Rooms.slotTypes() into slots and every entry of Rooms.enabledSlotTypes() into enabledSlots. It
 * resets each entry's usage to zero and leaves allSlots empty.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class SlotRegistry extends Piece {
   private static final long key = CachedNode.combine(0x8a5cb6d149c25ffL ^ 0x8a47b2a3ad186939L,
         0xf9f46bf1e31188d0L ^ 0x68abff852bd8f5dfL,
         MethodHandles.lookup().lookupClass()).findNext(0xb04951e90a72ad1dL ^ 0xb0492628d2a22206L);
   public List allSlots;
   public TypeSlot slotType;
   public List slots;
   public static boolean assertionsDisabled3;
   public List enabledSlots;

   public SlotRegistry(Random r, int number, int ox) {
      super(r, number, ox);
      Flags.isVerbose();
      this.allSlots = Lists.newArrayList();
      this.slots = Lists.newArrayList();
      TypeSlot[] rt;
      int len = (rt = Rooms.slotTypes()).length;

      for (int i = 0; i < len; ++i) {
         if (assertionsDisabled3) {
            throw null;
         }

         TypeSlot slot = rt[i];
         // Usage is reset on the objects the array holds, so any count already on them starts
         // again at zero.
         slot.usage = 0;
         this.slots.add(slot);
      }

      this.enabledSlots = Lists.newArrayList();
      rt = Rooms.enabledSlotTypes();
      len = rt.length;

      for (int i = 0; i < len; ++i) {
         TypeSlot slot = rt[i];
         slot.usage = 0;
         this.enabledSlots.add(slot);
      }
   }

   /**
    * Only allSlots is created here; slots and enabledSlots stay null.
    */
   public SlotRegistry() {
      this.allSlots = Lists.newArrayList();
   }
}
